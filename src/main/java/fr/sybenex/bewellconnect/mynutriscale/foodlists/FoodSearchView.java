/*
 * Screen callbacks that FoodListPresenter drives; where a show method takes a boolean, the
 * presenter derives it from the page's unfiltered total count.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import java.util.List;

interface FoodSearchView {

    void showAllFoods(boolean show, List<FoodListItem> items);

    void showRecents(boolean show, List<FoodListItem> items);

    void showMyFoods(boolean show, List<FoodListItem> items);

    void showFoodsToAdd(List<FoodListItem> items);

    void hideLoading();

    void showMealsEmpty();

    void showRecentsError();

    void showAllError();
}
