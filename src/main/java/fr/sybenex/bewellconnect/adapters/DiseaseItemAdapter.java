/*
 * Shows each DiseaseItem of the given array as one row of the medical history item layout, where
 * the item's label is the only view that gets bound; the row position plays no part.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;

import com.dralerio.adapters.CustomArrayAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;

public class DiseaseItemAdapter extends CustomArrayAdapter<DiseaseItem> {
    public DiseaseItemAdapter(Context context, DiseaseItem[] data) {
        super(context, data, R.layout.profile_medical_history_v2_item);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, DiseaseItem myclass, int position) {
        viewHolder.getTextView(R.id.txt_label).setText(myclass.getLabel());
    }
}
