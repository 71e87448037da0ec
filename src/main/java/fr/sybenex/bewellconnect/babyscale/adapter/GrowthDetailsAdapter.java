/*
 * Shows growth entries as label and value rows in a RecyclerView. onCreateViewHolder inflates a
 * row, and GrowthViewHolder caches its two text views once. onBindViewHolder then hides both views
 * when the value is zero, or else fills in the name and a length text with no decimals plus the
 * unit label. The list is held by reference, and getItemCount follows its size.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.Growth;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.util.List;

public class GrowthDetailsAdapter extends RecyclerView.Adapter<GrowthDetailsAdapter.GrowthViewHolder> {

    private List<Growth> growths;

    public GrowthDetailsAdapter(Context context, List<Growth> growths) {
        this.growths = growths;
    }

    @Override
    public void onBindViewHolder(GrowthViewHolder holder, int position) {
        Growth growth = growths.get(position);
        // Both views are set to visible or gone on every bind, because a recycled holder may have
        // been hidden for an earlier zero entry.
        if(growth.getValue()==0){
            holder.labelView.setVisibility(View.GONE);
            holder.valueView.setVisibility(View.GONE);
        }else{
            holder.labelView.setVisibility(View.VISIBLE);
            holder.valueView.setVisibility(View.VISIBLE);
            holder.labelView.setText(growth.getName());
            UnitValue u = Units.length();
            // The value goes in through setRawValue, not setFromDefaultUnit, and
            // formatWithDigits(0) produces a whole-number text.
            u.setRawValue(growth.getValue());
            u.formatWithDigits(0);
            u.appendLabel();
            holder.valueView.setText(u.getText());
        }
    }

    @Override
    public int getItemCount() {
        return growths.size();
    }

    @Override
    public GrowthViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.growth_details_list_item, parent, false);
        return new GrowthViewHolder(v);
    }


    /**
     * Static, so it holds no reference to the adapter; findViewById runs once per inflated row
     * rather than on every bind.
     */
    static class GrowthViewHolder extends RecyclerView.ViewHolder {
        TextView labelView;
        TextView valueView;

        GrowthViewHolder(View v) {
            super(v);
            labelView = (TextView) v.findViewById(R.id.txt_label);
            valueView = (TextView) v.findViewById(R.id.txt_value);
        }
    }
}
