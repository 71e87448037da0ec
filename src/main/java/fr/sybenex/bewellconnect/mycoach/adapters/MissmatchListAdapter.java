/*
 * Shows a list of mismatches in a paged list view: each row puts an item's text over one formatted
 * line that pairs its profile value with its pedometer value. Rows are inflated once and then
 * reused through the view holder stored in their tag. The paging base class supplies the items.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.data.holders.MissmatchItem;

/**
 * Needs a context because the paired-values line is built from a string resource with two format
 * arguments.
 */
public class MissmatchListAdapter extends PagingBaseAdapter<MissmatchItem> {

    Context context;
    public MissmatchListAdapter(Context context){
        this.context = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        // A recycled view already carries its holder, so a new layout is inflated and a holder
        // attached only when there is nothing to reuse.
        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(parent.getContext());
            v = vi.inflate(R.layout.missmatch_list_item, parent, false);
            v.setTag(new ViewHolder(v));
        }

        MissmatchItem observation = getItem(position);

        ViewHolder holder = (ViewHolder) v.getTag();

        holder.getTextView(R.id.txt_missmatch_key).setText(observation.getText());
        // The profile value is passed as the first format argument and the pedometer value as the
        // second, so their place in the text is set by the string resource.
        holder.getTextView(R.id.txt_missmatch_values).setText(context.getString(R.string.mycoach_profile_match_holder, observation.getProfileValue(), observation.getPedometerValue()));

        return v;
    }

    /**
     * Has no body, so items stay in the order the paging base holds them.
     */
    @Override
    public void sortList() {
    }
}
