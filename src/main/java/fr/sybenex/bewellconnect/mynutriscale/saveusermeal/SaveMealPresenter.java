/*
 * Actions the save-meal screen asks of its presenter: load the foods, drop one, and save the
 * result under a name.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

public interface SaveMealPresenter {
    void getData();
    void removeFood(FoodListItem item);
    void saveMeal(String name);
}
