/*
 * Callbacks through which the presenter hands the screen a meal with its food list, or reports
 * that loading failed.
 */
package fr.sybenex.bewellconnect.mynutriscale.usermealdetails;

import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import java.util.List;

public interface MealDetailsView {

    void showMealFoods(MealData meal, List<FoodListItem> foods);

    void showLoadError();
}
