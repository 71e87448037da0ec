/*
 * Shows the day's meal groups in an expandable list. Each group's children are the loose foods and
 * saved meal entries returned by its flattenItems for the current mode. In normal mode, taps and
 * buttons go to a MealsListener: add or save a meal, open an entry, and keep a single group
 * expanded. setSelectionMode switches to selection mode, where checkboxes write checked state into
 * the model's Checkable objects. buildSelectionMaps then turns that state into three maps, ordered
 * like saveMealChanges' parameters. Group positions index the meals array directly and serve as
 * group ids.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.dralerio.view.FTextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.Checkable;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.FoodItem;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.MealEntry;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.MealGroup;
import fr.sybenex.bewellconnect.settings.Language;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class ExpandableMealsAdapter extends BaseExpandableListAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Position of the group to reopen when selection mode ends; -1 means none.
     */
    private int expandedGroup = - 1;
    /**
     * Must be set before setSelectionMode or onGroupExpanded runs, since both call it directly;
     * the click handlers check it for null.
     */
    private MealsListener listener;
    /**
     * Decides which children flattenItems returns, whether checkboxes show and whether child taps
     * reach the listener.
     */
    private boolean selectionMode;

    /**
     * One MealGroup per list group, indexed by group position. setSelectionMode touches positions
     * 0 to 3, so the array needs at least four groups.
     */
    private MealGroup[] meals;
    private String languageCode;

    public ExpandableMealsAdapter(Context context, MealGroup[] meals, String languageCode) {
        this.context = context;
        this.meals = meals;
        this.languageCode = languageCode;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Marks the child at the same index getChild uses and calls the group's updateChecked. It then
     * redraws so the child and group checkboxes are rebound.
     */
    private void setChildChecked(int childPos,
                                 final int parentPos, boolean checked) {
        Checkable c = meals[parentPos].flattenItems(selectionMode).get(childPos);
        c.setChecked(checked);
        meals[parentPos].updateChecked();
        notifyDataSetChanged();
    }

    /**
     * Marks the whole group through MealGroup.setChecked, then redraws so every row is rebound.
     */
    private void setGroupChecked(final int parentPos, boolean checked) {
        MealGroup c = meals[parentPos];
        c.setChecked(checked);

        notifyDataSetChanged();
    }

    /**
     * Binds a food row in black text, with the arrow hidden but still taking its space.
     */
    private void bindFoodItem(View view, int groupPos, int childPos, FoodItem foodItem) {


        view.findViewById(R.id.ic_arrow_thin).setVisibility(View.INVISIBLE);

        // A food that is not one of the group's own loose items is indented by the checkbox
        // margin; loose foods get no indent.
        if (!meals[groupPos].items.contains(foodItem)) {
            view.findViewById(R.id.checkbox_margin).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.checkbox_margin).setVisibility(View.GONE);


        }

        ((FTextView)view.findViewById(R.id.txt_food_name)).setTextColor(ContextCompat.getColor(context, R.color.black));
        // French display uses brand, which the presenter fills with the French title; any other
        // language uses name.
        String foodName = languageCode.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage())
                ? foodItem.brand
                : foodItem.name;
        ((FTextView)view.findViewById(R.id.txt_food_name)).setText(foodName);
        ((FTextView)view.findViewById(R.id.txt_food_desc)).setText(foodItem.servingSize);
    }

    private void bindMealItem(View view, int groupPos, int childPos, MealEntry entry) {
        view.findViewById(R.id.checkbox_margin).setVisibility(View.GONE);
        // The entry row shows its name in the nutri_scale color and its kcal and food summary line
        // as the description; the arrow shows only outside selection mode.
        view.findViewById(R.id.ic_arrow_thin).setVisibility(selectionMode ? View.GONE : View.VISIBLE);
        ((FTextView)view.findViewById(R.id.txt_food_name)).setTextColor(ContextCompat.getColor(context, R.color.nutri_scale));

        ((FTextView)view.findViewById(R.id.txt_food_name)).setText(entry.name);
        ((FTextView)view.findViewById(R.id.txt_food_desc)).setText(entry.brand);
    }

    /**
     * The group checkbox shows only in selection mode, and only when that mode's child list is
     * non-empty.
     */
    private boolean hasSelectableChildren(final int groupPos) {
        return selectionMode && getChildrenCount(groupPos) > 0;
    }

    private boolean isChildChecked(int childPos, final int parentPos) {
        Checkable c = meals[parentPos].flattenItems(selectionMode).get(childPos);
        return c.isChecked();
    }

    private boolean isGroupChecked(final int parentPos) {
        MealGroup c = meals[parentPos];
        return c.isChecked();
    }

    // Returns, keyed by meal id: the checked foods, the unchecked foods of partly checked entries and the checked entries
    public List<Map<String, List<String>>> buildSelectionMaps() {
        // All three maps get an entry for every group id, even when the list is empty;
        // saveMealChanges relies on this when it reads the other two maps.
        Map<String, List<String>> selectedFoods = new HashMap<>();
        Map<String, List<String>> unselectedFoods = new HashMap<>();
        Map<String, List<String>> selectedEntries = new HashMap<>();
        for(int i = 0; i < getGroupCount(); i++) {
            List<String> foodItems = new ArrayList<>();
            List<String> entries = new ArrayList<>();
            for(MealEntry entry : meals[i].entries) {
                // A checked entry is removed whole, so none of its foods need to be listed.
                if(entry.isChecked()) {
                    entries.add(entry.id);
                    continue;
                }
                // For an unchecked entry, collect the ids of its unchecked foods.
                List<String> entryItems = new ArrayList<>();
                boolean hasCheckedItem = false;
                for(FoodItem item : entry.items) {
                    if(!item.isChecked()) {
                        entryItems.add(item.id);
                        continue;
                    }
                    hasCheckedItem = true;
                }

                // If any of its foods is checked, the entry is still removed and its unchecked
                // foods are kept to come back as loose foods. Foods x checked and y unchecked in
                // entry E give entries [E] and foods [y]. An entry with nothing checked is left
                // alone.
                if(hasCheckedItem) {
                    entries.add(entry.id);
                    foodItems.addAll(entryItems);
                }
            }


            // When the whole group is checked, no foods are kept back, so even unchecked foods of
            // partly checked entries are dropped.
            if(!meals[i].isChecked()) {
                unselectedFoods.put(meals[i].id, foodItems);
            } else {
                unselectedFoods.put(meals[i].id, new ArrayList<>());
            }
            selectedEntries.put(meals[i].id, entries);
            List<String> foods = new ArrayList<>();
            // Selected loose foods come only from the group's own items, not from entry foods.
            for(FoodItem item : meals[i].items) {
                if(item.isChecked()) {
                    foods.add(item.id);
                }
            }
            selectedFoods.put(meals[i].id, foods);
        }
        // Order matters: selected foods, unselected foods, then selected entries, matching
        // saveMealChanges' parameter order.
        List<Map<String, List<String>>> selection = new ArrayList<>();
        selection.add(selectedFoods);
        selection.add(unselectedFoods);
        selection.add(selectedEntries);

        return selection;
    }

    public void setListener(MealsListener listener) {
        this.listener = listener;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;

        // Leaving selection mode clears checks in the first four groups, so the next selection
        // starts empty.
        if(!selectionMode) {
            meals[0].setChecked(false);
            meals[1].setChecked(false);
            meals[2].setChecked(false);
            meals[3].setChecked(false);
        }
        // Reset first, so a group is remembered only if the listener reports one in the loop
        // below.
        if(selectionMode) {
            expandedGroup = -1;

        }

        int pos = 0;
        for (MealGroup meal : meals) {

            if(selectionMode) {
                // Entering selection mode records the last position the listener reports as
                // expandable; if groups 0 and 2 are reported, expandedGroup ends as 2.
                if (listener.isGroupExpandable(pos)) {
                    expandedGroup = pos;
                }
                // Every non-empty group is expanded, so all of its children can be checked.
                if(!meal.items.isEmpty() || !meal.entries.isEmpty()) {
                    listener.onGroupExpanded(pos);
                }
            } else {
                // Leaving collapses every group except the remembered one, which is reopened; with
                // expandedGroup at -1, all groups collapse.
                if(pos != expandedGroup) {
                    listener.onGroupCollapsed(pos);
                } else {
                    listener.onGroupExpanded(pos);
                }
            }

            pos++;
        }

        // Redraw last, so rows pick up the new mode, checkbox visibility and mode-specific child
        // lists.
        notifyDataSetChanged();
    }

    /**
     * Replaces the groups without resetting selection mode or expandedGroup.
     */
    public void setMeals(MealGroup[] meals) {
        this.meals = meals;
        notifyDataSetChanged();
    }

    /**
     * Children come from flattenItems for the current mode, so the same position can name a
     * different child after the mode changes.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return meals[groupPosition].flattenItems(selectionMode).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final Object child = getChild(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nutriscale_meals_child_item, parent, false);
        }

        // The divider separates rows, so the first child has none.
        View divider = convertView.findViewById(R.id.divider);
        if(childPosition == 0) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
        checkbox.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before setChecked because a recycled view keeps the listener
        // of the row it showed before. Setting the state would otherwise write it into that other
        // child.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(isChildChecked(childPosition, groupPosition));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setChildChecked(childPosition, groupPosition, isChecked);
            }
        });
        if(child instanceof FoodItem) {
            FoodItem foodItem = (FoodItem) child;
            bindFoodItem(convertView, groupPosition, childPosition, foodItem);
        } else if(child instanceof MealEntry) {
            MealEntry entry = (MealEntry) child;
            bindMealItem(convertView, groupPosition, childPosition, entry);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps are ignored in selection mode. Otherwise, an entry tap passes the entry id
                // to onFoodClicked, and a food tap does nothing.
                if(selectionMode) {
                    return;
                }
                if(child instanceof FoodItem) {
                } else if(child instanceof MealEntry) {
                    MealEntry entry = (MealEntry) child;
                    if(listener != null) {
                        listener.onFoodClicked(entry.id);
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return meals[groupPosition].flattenItems(selectionMode).size();
    }

    @Override
    public MealGroup getGroup(int groupPosition) {
        return meals[groupPosition];
    }

    @Override
    public int getGroupCount() {
        return meals.length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, ViewGroup parent) {
        final MealGroup group = getGroup(groupPosition);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.nutriscale_meals_group_item,
                    parent, false);
        }

        CheckBox checkbox = (CheckBox) convertView
                .findViewById(R.id.group_checkbox);
        checkbox.setVisibility(hasSelectableChildren(groupPosition) ? View.VISIBLE : View.GONE);
        // Same listener reset as for child rows, so rebinding a recycled group view doesn't change
        // another group's checked state.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(isGroupChecked(groupPosition));
        checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                setGroupChecked(groupPosition, isChecked);
            }
        });


        // The add button shows only outside selection mode and passes the bound group to
        // onAddMealClicked.
        convertView.findViewById(R.id.group_add).setVisibility(selectionMode ? View.GONE : View.VISIBLE);

        convertView.findViewById(R.id.group_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onAddMealClicked(getGroup(groupPosition));
                }
            }
        });
        convertView.findViewById(R.id.ic_save_meal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) {
                    listener.onSaveMealClicked(getGroup(groupPosition));
                }
            }
        });
        ((FTextView)convertView.findViewById(R.id.group_title)).setText(context.getString(group.mealType.textResId));
        // The kcal total shows only for groups with foods or entries, rounded to a whole number,
        // so 349.6 reads 350 Kcal.
        if(group.items.isEmpty() && group.entries.isEmpty()) {
            convertView.findViewById(R.id.group_total_calories).setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.group_total_calories).setVisibility(View.VISIBLE);
            ((FTextView)convertView.findViewById(R.id.group_total_calories)).setText((int) Math.round(group.kcal) + " Kcal");
        }
        int list = group.items.size();
        int items = group.entries.size();

        // Outside selection mode, the save meal button shows when the group has at least one loose
        // food or at least two entries; a single entry alone hides it. INVISIBLE keeps its layout
        // space.
        if(list > 0 || items > 1 ) {
            if(!selectionMode) {
                convertView.findViewById(R.id.ic_save_meal).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.ic_save_meal).setVisibility(View.INVISIBLE);
            }
        } else {
            convertView.findViewById(R.id.ic_save_meal).setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Only non-empty groups pass the expansion to the base adapter. Outside selection mode, the
     * listener is then told to collapse every other group, so one group is open at a time.
     */
    @Override
    public void onGroupExpanded(int groupPosition) {
        if(!meals[groupPosition].items.isEmpty() || !meals[groupPosition].entries.isEmpty()) {
            super.onGroupExpanded(groupPosition);
            if (!selectionMode) {
                for (int i = 0; i < getGroupCount(); i++) {
                    if (i != groupPosition) {
                        listener.onGroupCollapsed(i);
                    }
                }
            }
        }
    }

    /**
     * Callbacks from the adapter to its host; onFoodClicked receives a meal entry id.
     */
    interface MealsListener {
        boolean isGroupExpandable(int i);

        void onGroupExpanded(int i);

        void onGroupCollapsed(int i);

        void onSaveMealClicked(MealGroup group);

        void onAddMealClicked(MealGroup group);

        void onFoodClicked(String mealId);
    }
}
