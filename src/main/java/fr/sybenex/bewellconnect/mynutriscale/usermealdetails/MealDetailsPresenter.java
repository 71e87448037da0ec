/*
 * Actions the meal details screen asks for: load a meal's foods, remove selected foods, save a
 * food as favorite.
 */
package fr.sybenex.bewellconnect.mynutriscale.usermealdetails;

import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import java.util.List;

public interface MealDetailsPresenter {
    void importMeal(String foodId);
    void removeFoods(List<FoodListItem> foods);
    void getData();
}
