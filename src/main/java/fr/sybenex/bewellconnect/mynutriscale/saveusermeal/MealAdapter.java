/*
 * List adapter for the foods of a meal being saved. Each row shows a food's title and calories
 * next to a delete button that reports the row's position and item to the listener. The adapter
 * only displays items: the listener's owner removes them and hands a new list back through
 * setItems, which refreshes the view.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import java.util.List;

class MealAdapter extends DeletableListAdapter<FoodListItem> {

    /**
     * setItems replaces this reference without copying, so the adapter shows whatever list object
     * it was given.
     */
    private List<FoodListItem> items;

    interface OnItemDeleteListener {
        void onItemDelete(int pos, FoodListItem item);
    }

    public MealAdapter(List<FoodListItem> items) {
        this.items = items;
    }

    private OnItemDeleteListener itemListener;

    public void setListener(OnItemDeleteListener listener) {
        this.itemListener = listener;
    }


    public void setItems(List<FoodListItem> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public void sortList() {

    }

    @Override
    public FoodListItem getItem(int i) {
        return items.get(i);
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated once and then recycled, with its ViewHolder kept in the tag to avoid
        // repeated findViewById calls.
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.save_user_meal_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final FoodListItem item = getItem(pos);

        // The click listener is set again on every bind because a recycled row would otherwise
        // report the position and item it showed before. itemListener is read at click time, so a
        // listener set after binding still takes effect.
        holder.deleteButton.setOnClickListener(view -> {
            if (itemListener != null) {
                itemListener.onItemDelete(pos, item);
            }
        });

        holder.nameView.setText(item.title);
        holder.descView.setText(item.calories);

        return convertView;
    }

    private static class ViewHolder {
        ImageView deleteButton;
        TextView nameView;
        TextView descView;

        ViewHolder(View v) {
            deleteButton = v.findViewById(R.id.img_delete);
            nameView = v.findViewById(R.id.txt_food_name);
            descView = v.findViewById(R.id.txt_food_desc);
        }
    }
}
