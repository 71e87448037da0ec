/*
 * Collects every food of a meal, nested meals included. The meal's own food ids are looked up
 * first, then each child meal id is loaded recursively and its foods are appended. An id with no
 * stored meal adds nothing at whatever depth it appears.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;

import java.util.ArrayList;
import java.util.List;

public class MealFoodLoader {

    private String mealId;

    public MealFoodLoader(String mealId) {
        this.mealId = mealId;
    }

    private List<FoodData> collectFoods(String mealId) {
        List<FoodData> data = new ArrayList<>();

        MealData mealData = DaoManager.get().mealDao.getById(mealId);
        if (mealData == null) {
            return data;
        }

        for (String foodId : mealData.getFoodIds()) {
            // Ids are not de-duplicated, so a food listed twice, or reachable through two child
            // meals, appears twice.
            data.add(DaoManager.get().foodDao.getById(foodId));
        }

        for (String childMealId : mealData.getMealIds()) {
            data.addAll(collectFoods(childMealId));
        }
        return data;
    }

    public List<FoodData> loadFoods() {
        return collectFoods(this.mealId);
    }
}
