package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import io.reactivex.functions.Function;

import java.util.List;

/**
 * Passes the food lists through {@link FoodListsRepository} and returns the same list.
 */
public final class FoodListPostProcessor implements Function<List, List> {
    public static final FoodListPostProcessor INSTANCE = new FoodListPostProcessor();

    private FoodListPostProcessor() {
    }

    @Override
    public final List apply(final List foodLists) {
        FoodListsRepository.processFoodLists(foodLists);
        // The same list object is emitted, so only in-place changes from processFoodLists reach
        // downstream.
        return foodLists;
    }
}
