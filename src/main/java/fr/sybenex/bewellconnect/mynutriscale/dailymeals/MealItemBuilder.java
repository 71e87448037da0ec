/*
 * Turns one stored meal into a MealEntry row. For user meals it resolves each food id, sizes the
 * food with the user's mass and liquid units, and adds it as a FoodItem. It also sums rounded kcal
 * and builds a comma-separated food list in the display language. The entry's description line
 * joins the total kcal and that list. DailyMealsPresenter builds one entry for each meal id listed
 * in a day's meal.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.FoodItem;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.MealEntry;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;

public class MealItemBuilder {

    private MealData meal;
    private String userId;
    private String language;

    public MealItemBuilder(String userId, String language, MealData meal) {
        this.language = language;
        this.meal = meal;
        this.userId = userId;
    }

    public MealEntry build() {
        MealEntry item = new MealEntry();
        String mealDesc = "";

        double mealCal = 0;
        StringBuilder stringBuilder = new StringBuilder();

        // Unit flags are read once per build and passed to every food's calculator.
        Integer quantityTypeInt = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT);
        boolean quantityType = quantityTypeInt == Units.MASS_G ? true : false;
        quantityTypeInt = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT);
        boolean quantityLiquids = quantityTypeInt == Units.LIQUIDS_ML ? true : false;

        List<FoodData> foodsFavorite = new ArrayList<>();
        // Only meals of type USER are expanded; any other type gets no items, 0 kcal and a
        // description of "0 Kcal - " with nothing after it.
        if(meal != null && meal.getMealType().code == MealType.USER.code) {
            for (String mealId : meal.getFoodIds()) {
                FoodData foodData = DaoManager.get().foodDao.getById(mealId);
                foodsFavorite.add(foodData);
                FoodNutritionCalculator calculator = new FoodNutritionCalculator(quantityType, quantityLiquids, foodData, foodData.getComposition());
                FoodNutritionCalculator.NutritionValues values = calculator.computeValues();

                FoodItem entryItem = new FoodItem();
                entryItem.id = foodData.getId();
                entryItem.name = foodData.getTitleEn();
                entryItem.brand = foodData.getTitleFr();
                // Building reads each food's favorite state, which creates the record on first use.
                DaoManager.get().favoriteFoodDao.isFavorite(userId, foodData);
                entryItem.servingSize = values.label;

                item.items.add(entryItem);

                // Each food adds its kcal value rounded to a whole number, so 12.4 and 7.6 give
                // 12 + 8 = 20.
                mealCal += Math.round(values.kcal);

                // Each title is followed by a comma and a space, and the last separator is cut
                // below, so Apple and Bread give "Apple, Bread".
                stringBuilder.append((language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ? foodData.getTitleFr() : foodData.getTitleEn()) + ", ");
            }

            // lastIndexOf finds the final separator; with no foods the string is empty and stays
            // that way.
            mealDesc = stringBuilder.toString();
            int i = mealDesc.lastIndexOf(", ");
            if(i != -1) {
                mealDesc = mealDesc.subSequence(0, i).toString();
            }
        }
        item.kcal = mealCal;
        // The cast only drops the fraction, which is zero because each added kcal was rounded; a
        // 20 kcal meal of Apple and Bread reads "20 Kcal - Apple, Bread".
        item.brand = ((int) mealCal) + " Kcal" + " - " + mealDesc;
        item.name = meal.getName();
        item.id = meal.getId();

        return item;
    }
}
