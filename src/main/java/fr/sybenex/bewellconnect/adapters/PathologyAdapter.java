/*
 * Flattens disease categories into a single list for a pinned-section list view. Each category
 * becomes a header row of type 1, followed by its diseases as rows of type 0, and each disease is
 * tagged with its category's code. Headers are pinned, bold and have no checkbox. Disease rows are
 * indented and carry a checkbox that both reflects and edits the shared selectedItems list.
 * Tapping a disease label clicks its checkbox, so both input paths reach the same checked-change
 * listener, which sets the item's selected flag and updates the list.
 */
package fr.sybenex.bewellconnect.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;

import java.util.ArrayList;
import java.util.List;

public class PathologyAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter{

    ViewGroup.MarginLayoutParams layoutParams;
    /**
     * The constructor replaces this with the caller's list, so additions and removals are visible
     * to the caller. It must be non-null because getView calls contains on it.
     */
    protected ArrayList<DiseaseItem> selectedItems = new ArrayList<>();
    /**
     * Holds headers and diseases in display order, and positions index this list directly. For
     * example, categories A{d1,d2} and B{d3} give [A, d1, d2, B, d3].
     */
    protected List<DiseaseItem> items = new ArrayList<>();

    public PathologyAdapter(Context context, List<DiseaseCategoryItem> categories, ArrayList<DiseaseItem> selectedDisease) {
        LayoutInflater.from(context);
        this.selectedItems = selectedDisease;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        for (DiseaseCategoryItem category : categories) {
            // A category without a code gets "OTHER" before its diseases copy the code, so no
            // disease is tagged with a null category.
            if(category.getCode() == null) {
                category.setCode("OTHER");
            }
            // The type values double as view types, so they must stay within 0 to
            // getViewTypeCount() minus 1, that is 0 or 1.
            category.setType(1);
            items.add(category);
            for (DiseaseItem disease : category.getDiseases()) {
                disease.setCategory(category.getCode());
                disease.setType(0);
                items.add(disease);
            }
        }
    }

    public ArrayList<DiseaseItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public int getCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    @Override
    public DiseaseItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class PathologyViewHolder {
        public ViewHolder holder;
        public PathologyViewHolder(View row) {
            holder = new ViewHolder(row);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type that the constructor stored on the item.
        return getItem(position).getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final int type = getItemViewType(position);
        PathologyViewHolder holder;

        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pathology_list_item, parent, false);
            holder = new PathologyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder =(PathologyViewHolder) convertView.getTag();
        }
        final TextView txt_name = holder.holder.getTextView(R.id.txt_name);
        final CheckBox checkBox = holder.holder.getCheckBox(R.id.cb_selected);
        // The old listener is cleared before setChecked so that rebinding a recycled checkbox does
        // not fire the previous row's listener and change its selection.
        checkBox.setOnCheckedChangeListener(null);
        final DiseaseItem item = getItem(position);


        txt_name.setText(getItem(position).getLabel());
        if(type == 1) { //Category
            txt_name.setTypeface(null, Typeface.BOLD);
            // The margins are edited on the view's own layout params. Both branches set them, so a
            // recycled row never keeps the previous row's indent; the disease indent is 60 pixels.
            layoutParams = (ViewGroup.MarginLayoutParams) txt_name.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            txt_name.requestLayout();
            checkBox.setVisibility(View.GONE);
        } else {
            txt_name.setTypeface(null, Typeface.NORMAL);
            layoutParams = (ViewGroup.MarginLayoutParams) txt_name.getLayoutParams();
            layoutParams.setMargins(60, 0, 0, 0);
            txt_name.requestLayout();
            checkBox.setVisibility(View.VISIBLE);
            // Whether the box starts checked depends on contains, which uses DiseaseItem equality.
            checkBox.setChecked(selectedItems.contains(item));
        }
        // Tapping a disease label toggles the checkbox, which fires the listener below.
        txt_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on a header label do nothing.
                if (type == 0) {
                    checkBox.performClick();
                }
            }
        });
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                item.setSelected(isChecked);
                // Checking a box appends the item, and unchecking removes the first matching
                // entry.
                if(isChecked) {
                    selectedItems.add(item);
                } else {
                    if(selectedItems.contains(item))
                        selectedItems.remove(item);
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        // Only category headers stay pinned at the top while the list scrolls.
        return viewType == 1;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the type values 0 and 1 set in the constructor.
        return 2;
    }
}
