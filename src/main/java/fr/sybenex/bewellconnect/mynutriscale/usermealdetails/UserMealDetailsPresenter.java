/*
 * Loads a meal's foods into list items for MealDetailsView and keeps its own copy of them for
 * deletions. getData runs MealFoodLoader and FoodListBuilder through Observable.fromCallable; with
 * no scheduler set, the load and both callbacks run on the calling thread during subscribe.
 * removeFoods edits that copy, rebuilds the meal with MealBuilder and reloads, so getData must
 * have succeeded once before any removal.
 */
package fr.sybenex.bewellconnect.mynutriscale.usermealdetails;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FavoriteSaver;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.FoodListBuilder;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.MealBuilder;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.MealFoodLoader;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

class UserMealDetailsPresenter implements MealDetailsPresenter {

    private static final String TAG = "g";
    private MealDetailsView view;
    private String language, profileId;
    private MealData meal;
    private Disposable disposable;
    /**
     * Null until the first successful getData, then replaced on every load.
     */
    private List<FoodListItem> foodItems;

    UserMealDetailsPresenter(MealDetailsView view, String language, String profileId, MealData meal) {
        this.view = view;
        this.language = language;
        this.profileId = profileId;
        this.meal = meal;
    }

    private List<FoodListItem> buildFoodList() {
        List<FoodData> foods = new MealFoodLoader(meal.getId()).loadFoods();
        return new FoodListBuilder(foods, language, profileId).getFoodList();
    }

    @Override
    public void importMeal(String foodId) {
        FavoriteSaver saver = new FavoriteSaver(profileId, foodId);
        saver.save();
    }

    @Override
    public void removeFoods(List<FoodListItem> foods) {

        for (FoodListItem f : foods) {
            // Matching uses FoodListItem equality; an item not in the list gives index -1, and
            // remove then throws IndexOutOfBoundsException.
            foodItems.remove(foodItems.indexOf(f));
        }
        MealBuilder mealBuilder = new MealBuilder(profileId, meal, foodItems);
        // The rebuilt meal replaces the held one and reaches the view on the reload below.
        meal = mealBuilder.buildMeal();
        getData();
    }

    @Override
    public void getData() {
        // An earlier subscription still running is disposed so that only the latest load reaches
        // the view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
        disposable = Observable.fromCallable(() -> buildFoodList())
                .subscribe((foods) -> {
                    Logs.debugPrintCurrentThreadInfo("onDataReceived() TO");
                    view.showMealFoods(meal, foods);
                    foodItems = new ArrayList<>(foods);
                }, (err) -> {
                    Logs.debugPrintCurrentThreadInfo("getDailyInfo() TO");
                    Logs.e(TAG, "onErrorReceived()", err);
                    view.showLoadError();
                });
    }
}
