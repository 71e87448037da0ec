/*
 * What the presenter can do to the save-meal screen: show the food rows or report a load error.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import java.util.List;

public interface SaveMealView {
    void showFoods(List<FoodListItem> list);
    void showError();
}
