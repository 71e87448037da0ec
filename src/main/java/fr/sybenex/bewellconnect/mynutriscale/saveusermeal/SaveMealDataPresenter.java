/*
 * Presenter for the save-meal screen. getData loads the meal's foods, nested meals included, as
 * list rows, shows them and keeps its own copy in foods. removeFood moves an item from foods to
 * removedFoods and shows the view a fresh copy, and saveMeal passes both lists with the name to
 * UserMealSaver. foods stays null until a load succeeds, so removeFood and saveMeal need getData
 * to have delivered first.
 */
package fr.sybenex.bewellconnect.mynutriscale.saveusermeal;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodListItem;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.List;

class SaveMealDataPresenter implements SaveMealPresenter {
    private static final String TAG = "o";

    private SaveMealView view;

    private String userId;
    private String language;
    private String mealId;

    private Disposable disposable;

    private List<FoodListItem> removedFoods;

    private List<FoodListItem> foods;

    public SaveMealDataPresenter(SaveMealView view, String userId, String language, String mealId) {
        this.view = view;
        this.userId = userId;
        this.language = language;
        this.mealId = mealId;
    }

    /**
     * Once foods is set, later loads return that same list, so removals survive a reload.
     */
    private List<FoodListItem> loadFoods() {

        // foods were already loaded
        if (foods != null) {
            return foods;
        }

        MealFoodLoader mealFoodLoader = new MealFoodLoader(mealId);
        List<FoodData> foods = mealFoodLoader.loadFoods();
        return new FoodListBuilder(foods, this.language, this.userId).getFoodList();
    }

    @Override
    public void removeFood(FoodListItem item) {
        if (removedFoods == null) {
            removedFoods = new ArrayList<>();
        }
        // List.remove matches by equals and drops only the first matching item.
        foods.remove(item);
        removedFoods.add(item);
        // The adapter keeps the list it receives, so passing foods itself would make it share the
        // presenter's list.
        view.showFoods(new ArrayList<>(foods));//it should be given a copy
    }

    @Override
    public void saveMeal(String name) {
        // removedFoods is still null if nothing was removed; UserMealSaver turns that into an
        // empty id list.
        UserMealSaver userMealSaver = new UserMealSaver(this.userId, this.mealId, this.foods, name, this.removedFoods);
        userMealSaver.save();
    }

    @Override
    public void getData() {

        // Any load still running is disposed so that only the latest result reaches the view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }

        // No scheduler is given, so loadFoods and the subscriber run synchronously on the calling
        // thread.
        disposable = Observable.fromCallable(() -> loadFoods())
                .subscribe(
                        list -> {
                            Logs.debugPrintCurrentThreadInfo("onDataReceived() TO");
                            view.showFoods(list);
                            // The view keeps list while the presenter keeps a separate copy, so
                            // later removals do not change the adapter's list behind its back.
                            foods = new ArrayList<>(list);//give me a copy
                        },
                        throwable -> {
                            Logs.debugPrintCurrentThreadInfo("getDailyInfo() TO");
                            Logs.e(TAG, "onErrorReceived()", throwable);
                            view.showError();
                        }
                );

    }

}
