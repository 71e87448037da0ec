/*
 * Actions the food search screen asks of FoodListPresenter: loading each list for a search term,
 * toggling a favorite, and marking meals.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import java.util.List;

interface FoodListCallbacks {
    void loadRecents(String searchTerm);

    void loadAllFoods(String searchTerm);

    void loadMyFoods(String searchTerm);

    void loadMyMeals();

    void onFavoriteSaved(String idFood);

    void onFoodsMarked(List<FoodListItem> items);
}
