/*
 * Drives a RecyclerView over a caller-supplied list of DiseaseItem. Each row shows the item's
 * label, or a "no diseases" string for a placeholder item whose code is "no value", plus a delete
 * button that appears only in editable mode. Tapping delete removes the item from the list,
 * refreshes every row and then passes the position to the DeleteListener. setItems replaces the
 * list's contents in place, and removeItem removes one entry with an animated removal notice.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;

import java.util.List;

public class DiseaseListAdapter extends RecyclerView.Adapter<DiseaseListAdapter.DiseaseViewHolder>{

    /**
     * This is the caller's own list object, not a copy. Deletions and setItems change it in place,
     * so the caller sees every change.
     */
    private List<DiseaseItem> items;
    private boolean editable;
    private DeleteListener listener;

    public DiseaseListAdapter(Context context, List<DiseaseItem> items, boolean editable, DeleteListener listener){
        this.items = items;
        this.editable = editable;
        this.listener = listener;
    }

    static class DiseaseViewHolder extends  RecyclerView.ViewHolder{
        TextView label;
        ImageButton deleteButton;

        DiseaseViewHolder(View itemView){
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.txt_name);
            deleteButton = (ImageButton) itemView.findViewById(R.id.ib_delete);
        }
    }
    public interface DeleteListener{
        void onItemDelete(int position);
    }

    @Override
    public void onBindViewHolder(DiseaseViewHolder holder, final int position) {
        DiseaseItem item = items.get(position);
        // Each item needs a non-null code, because equals is called on it.
        if(item.getCode().equals("no value")){
            holder.label.setText(R.string.profile_no_diseases);
        }else {
            holder.label.setText(item.getLabel());
        }
        holder.deleteButton.setVisibility(editable ? View.VISIBLE : View.GONE);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The entry is removed and the rows refreshed before the listener runs, so the
                // listener already sees the shorter list.
                items.remove(position);
                notifyDataSetChanged();
                listener.onItemDelete(position);
            }
        });

    }

    /**
     * Clears and refills the same list object, so the reference the caller holds stays valid.
     */
    public void setItems(List<DiseaseItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }
    @Override
    public int getItemCount() {
        // A null list is shown as zero rows.
        if(items == null){
            return 0;
        }
        return items.size();
    }

    @Override
    public DiseaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DiseaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.medical_adapter_item, parent, false));
    }


}
