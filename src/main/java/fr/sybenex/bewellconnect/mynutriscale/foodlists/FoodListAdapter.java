/*
 * Adapts a list of FoodListItems to food rows and reuses each row's views through a cached holder.
 * Each row shows the title, with or without its calorie label, plus a favorite checkbox and a
 * delete checkbox. In selection mode the delete checkboxes are shown and the items picked are kept
 * in selectedItems, which callers read through getSelectedItems. A favorite click flips the item's
 * flag and reports the item to the registered OnFoodClickListener.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;

import java.util.ArrayList;
import java.util.List;

public class FoodListAdapter extends DeletableListAdapter<FoodListItem> {

    /**
     * Held as given: setItems swaps the reference and redraws, and no copy is made.
     */
    private List<FoodListItem> items;
    private OnFoodClickListener foodClickListener;
    /**
     * Items checked in selection mode; contains and remove here match by FoodListItem.equals, and
     * the list is cleared on entering or leaving selection mode.
     */
    private List<FoodListItem> selectedItems;

    /**
     * When mandatory is false, the user may not check every item; at least one must stay
     * unchecked.
     */
    private boolean selectionMode = false, mandatory = false;

    public FoodListAdapter(List<FoodListItem> items) {
        this.items = items;
        selectedItems = new ArrayList<>();
    }

    public void setListener(OnFoodClickListener listener) {
        this.foodClickListener = listener;
    }

    public void setItems(List<FoodListItem> items) {
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * Always starts from an empty selection, even if selection mode was already on.
     */
    public void setSelectionMode(boolean mandatory) {
        selectionMode = true;
        this.mandatory = mandatory;
        selectedItems.clear();

        notifyDataSetChanged();
    }

    /**
     * Does nothing when not in selection mode, so there is no needless redraw.
     */
    public void exitSelectionMode() {
        if (selectionMode) {
            selectionMode = false;
            mandatory = false;
            selectedItems.clear();

            notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean selectable) {

    }

    @Override
    public void sortList() {
    }

    /**
     * Returns the live list, so the caller sees later checks and unchecks.
     */
    public List<FoodListItem> getSelectedItems() {
        return selectedItems;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FoodListItem getItem(final int position) {
        return items.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final FoodListItem item = getItem(position);
        final FoodViewHolder holder;
        // A new row is inflated only when there is no recycled view; otherwise the holder stored
        // in the tag is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.nutriscale_food_list_item, parent, false);

            holder = new FoodViewHolder(convertView);

            convertView.setTag(holder);
        }
        else {
            holder = (FoodViewHolder) convertView.getTag();
        }

        // Set The Check Box Properly
        holder.deleteCheck.setOnCheckedChangeListener(null);
        // The listener was detached just above, so restoring the checked state of a recycled row
        // cannot fire a listener bound to its previous position and change selectedItems.
        holder.deleteCheck.setChecked(selectedItems.contains(items.get(position)));
        holder.deleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectedItems.add(FoodListAdapter.this.items.get(position));
                }
                else {
                    selectedItems.remove(FoodListAdapter.this.items.get(position));
                }

                // If this check selected everything while not mandatory, it is undone without
                // re-entering the listener; for example, with 3 items and 2 selected, checking the
                // third makes 3 == 3, so the box is unchecked, the item removed, and a toast
                // shown.
                if (!mandatory && selectedItems.size() == items.size()) {
                    holder.deleteCheck.setOnCheckedChangeListener(null);
                    holder.deleteCheck.setChecked(false);
                    selectedItems.remove(items.get(position));
                    // Here this is the anonymous listener itself, so the same listener is put
                    // back.
                    holder.deleteCheck.setOnCheckedChangeListener(this);

                    Toast.makeText(holder.deleteCheck.getContext(), R.string.mynutriscale_mandatory_list, Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Delete checkboxes are visible only in selection mode.
        holder.deleteCheck.setVisibility(
                selectionMode ? View.VISIBLE : View.GONE
        );

        holder.favoriteCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model flag is flipped first and the checkbox is then set to match it, so the
                // view follows the item rather than the click; only after that is the listener
                // told.
                getItem(position).isFavorite = !getItem(position).isFavorite;
                holder.favoriteCheck.setChecked(getItem(position).isFavorite);
                if(foodClickListener != null){
                    foodClickListener.onFoodClicked(getItem(position));
                }
            }
        });

        holder.favoriteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with a mealId have no favorite toggle, so a tap on the container is
                // ignored; otherwise it forwards to the checkbox and runs the click handler above.
                if (item.mealId != null) {
                    return;
                }

                holder.favoriteCheck.performClick();
            }
        });

        holder.nameView.setText(item.title);
        holder.nameView2.setText(item.title);
        holder.descView.setText(item.calories);
        holder.favoriteCheck.setChecked(item.isFavorite);

        // A non-null calorie label selects the layout with a description line; null selects the
        // title-only layout.
        if (item.calories != null) {
            holder.container.setVisibility(View.GONE);
            holder.containerWithDesc.setVisibility(View.VISIBLE);
        }
        else {
            holder.container.setVisibility(View.VISIBLE);
            holder.containerWithDesc.setVisibility(View.GONE);
        }

        holder.favoriteCheck.setVisibility(item.mealId != null ? View.GONE : View.VISIBLE);

        return convertView;
    }

    /**
     * Caches each row's looked-up views so getView does not search the layout again on reuse.
     */
    private static class FoodViewHolder {
        ViewGroup container, containerWithDesc;
        TextView nameView, nameView2, descView;
        CheckBox favoriteCheck, deleteCheck;
        FrameLayout favoriteContainer;

        FoodViewHolder(View view) {
            container = (ViewGroup) view.findViewById(R.id.ll_food_container_without_desc);

            nameView = (TextView) view.findViewById(R.id.txt_food_name1);

            favoriteContainer = (FrameLayout) view.findViewById(R.id.fl_favorite_container);
            favoriteCheck = (CheckBox) view.findViewById(R.id.ck_favorite);
            deleteCheck = (CheckBox) view.findViewById(R.id.ck_delete);

            containerWithDesc = (ViewGroup) view.findViewById(R.id.ll_food_container_with_desc);

            nameView2 = (TextView) view.findViewById(R.id.txt_food_name2);
            descView = (TextView) view.findViewById(R.id.txt_food_desc);
        }
    }

    /**
     * Called after each favorite toggle with the item whose flag was just flipped.
     */
    public interface OnFoodClickListener{
        void onFoodClicked(FoodListItem item);
    }
}
