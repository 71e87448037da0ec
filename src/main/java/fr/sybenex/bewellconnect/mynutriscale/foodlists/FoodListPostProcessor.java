package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the food lists through {@link FoodListRepository} and returns the same list.
 */
public final class FoodListPostProcessor implements Function<List<FoodListItem>, List<FoodListItem>> {
    public static final FoodListPostProcessor INSTANCE = new FoodListPostProcessor();

    private FoodListPostProcessor() {
    }

    @Override
    public final List<FoodListItem> apply(final List<FoodListItem> foodLists) {
        FoodListRepository.sortByTitle(foodLists);
        // The same list object is emitted, so only in-place changes from sortByTitle reach
        // downstream.
        return foodLists;
    }
}
