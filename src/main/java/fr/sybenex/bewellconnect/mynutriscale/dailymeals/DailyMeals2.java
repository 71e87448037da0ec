/*
 * Models one day of meals for display and selection: four macro progress values and four meal
 * groups, each holding composed meal entries and standalone food items. Checking a group or an
 * entry pushes its state down to the children. updateChecked rebuilds parent states upward from
 * the items, and flattenItems turns a group into list rows.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import fr.sybenex.bewellconnect.mynutriscale.data.MealType;

import java.util.ArrayList;
import java.util.List;

public class DailyMeals2 {
    public MacroProgress kcalProgress;
    public MacroProgress carbsProgress;
    public MacroProgress proteinsProgress;
    public MacroProgress lipidsProgress;

    public MealGroup breakfast;
    public MealGroup lunch;
    public MealGroup dinner;
    public MealGroup snack;

    public static class MacroProgress {
        public double percent = 0.0;
        public String label;
        /**
         * The fragment applies a colour filter only for values other than -1, so -1 leaves the
         * bar's current tint.
         */
        public int color = -1; // -1 = default
    }

    public interface Checkable {
        boolean isChecked();
        void setChecked(boolean checked);
    }

    public static class FoodItem implements Checkable{
        public String id;
        public String name;
        public String brand;
        public String servingSize;

        private boolean checked;

        @Override public boolean isChecked() { return checked; }
        @Override public void setChecked(boolean c) { checked = c; }
    }

    public static class MealEntry implements Checkable {
        public String id;
        public String name;
        public String brand;
        public double kcal;
        private boolean checked;

        List<FoodItem> items = new ArrayList<>();

        @Override
        public boolean isChecked() { return checked; }

        @Override
        public void setChecked(boolean c) {
            checked = c;
            for (FoodItem item : items) {
                item.setChecked(c);
            }
        }
    }

    public static class MealGroup {
        public MealType mealType;   // BREAKFAST / LUNCH / DINNER / SNACK
        public String id;
        public double kcal = 0.0;

        public List<FoodItem> items = new ArrayList<>();

        public List<MealEntry> entries = new ArrayList<>();

        private boolean checked;

        /**
         * Example: two entries with three items each plus one direct item give 9 rows in selection
         * mode (entry, its three items, entry, its three items, then the direct item) and 3 rows
         * otherwise.
         */
        public List<Checkable> flattenItems(boolean selectionMode) {
            List<Checkable> out = new ArrayList<>();

            if (selectionMode) {
                // in selection mode: each entry followed by its items
                for (MealEntry e : entries) {
                    out.add(e);
                    out.addAll(e.items);
                }
            } else {
                // otherwise only the entries themselves
                out.addAll(entries);
            }

            // the group's own food items always come last
            out.addAll(items);
            return out;
        }


        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean c) {
            checked = c;
            for (FoodItem item : items) {
                item.setChecked(c);
            }
            for (MealEntry entry : entries) {
                entry.setChecked(c);
            }
        }

        /**
         * Rebuilds flags from the food items. An entry is checked only when all its items are, so
         * an entry with no items counts as checked. The group is checked only when every direct
         * item and every entry is, so an empty group ends up checked.
         */
        public void updateChecked() {
            boolean allChecked = true;

            for (FoodItem item : items) {
                if (!item.isChecked()) {
                    allChecked = item.isChecked();
                }
            }

            for (MealEntry entry : entries) {
                boolean entryAll = true;
                for (FoodItem item : entry.items) {
                    if (!item.isChecked()) {
                        entryAll = item.isChecked();
                        break;
                    }
                }
                if (!entryAll && allChecked) allChecked = entryAll;
                // Writes the field directly rather than calling setChecked, so the entry's items
                // keep their individual states.
                entry.checked = entryAll;
            }

            checked = allChecked;
        }

    }
}
