/*
 * Connects the food search screen to its data. Each load method starts one RxJava chain on the io
 * scheduler and delivers the page to FoodSearchView on the main thread; an error is logged and
 * sent to one of the view's error or hide methods. All four loads share one Disposable, so
 * starting a load cancels any load still running. Favorite toggles and meal deletions run directly
 * on the calling thread through FavoriteSaver and the meal DAO.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class FoodListPresenter implements FoodListCallbacks {
    private static final String TAG = "n0";
    private FoodListRepository repository;
    private FoodSearchView view;
    private String language, profileId;

    /**
     * The one in-flight load; replacing it on each load keeps a slower earlier result from
     * reaching the view after a newer one.
     */
    private Disposable subscription;

    public FoodListPresenter(String profileId, String language, FoodSearchView view) {
        this.view = view;
        this.repository = new FoodListRepository();
        this.language = language;
        this.profileId = profileId;
    }

    @Override
    public void loadRecents(String searchTerm) {
        Logs.debugPrintCurrentThreadInfo("getRecents() FROM");
        // Dispose the running load before starting another, so only the latest result is shown.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // DAO reads run on the io scheduler, and the view is called back on the main thread.
        subscription = repository.getRecentFoods(language,searchTerm,profileId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                page -> {
                                    Logs.debugPrintCurrentThreadInfo("onGetRecents() TO");
                                    // totalCount is the count before search filtering, so a
                                    // non-empty recents list is still shown when the search
                                    // matches none of its foods.
                                    view.showRecents(page.totalCount != 0, page.items);
                                }, error -> {
                                    Logs.debugPrintCurrentThreadInfo("onGetRecentsError() TO");
                                    Logs.e(TAG,"onGetRecentsError()", error);
                                    view.showAllError();
                                }
                        );


    }

    @Override
    public void loadAllFoods(String searchTerm) {
        Logs.debugPrintCurrentThreadInfo("getAll() FROM");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        subscription = repository.getAllFoods(language,searchTerm,profileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    Logs.debugPrintCurrentThreadInfo("onGetAll() TO");
                    // All foods are shown whatever the count.
                    view.showFoodsToAdd(page.items);
                }, error -> {
                    Logs.debugPrintCurrentThreadInfo("onGetAllError() TO");
                    Logs.e(TAG,"onGetAllError()", error);
                    view.hideLoading();
                });
    }

    @Override
    public void loadMyFoods(String searchTerm) {
        Logs.debugPrintCurrentThreadInfo("getMyFoods() FROM");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        subscription = repository.getFavoriteFoods(language,searchTerm,profileId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    Logs.debugPrintCurrentThreadInfo("onGetMyFoods() TO");
                    view.showMyFoods(page.totalCount != 0, page.items);
                }, error -> {
                    Logs.debugPrintCurrentThreadInfo("onGetMyFoodsError() TO");
                    Logs.e(TAG,"onGetMyFoodsError()", error);
                    view.showRecentsError();
                });
    }

    @Override
    public void loadMyMeals() {
        Logs.debugPrintCurrentThreadInfo("getMyMeals() FROM");
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // Meals come from GetAllUserMealsUsecase rather than from the repository, but they share
        // the same Disposable.
        subscription = new GetAllUserMealsUsecase(language, profileId).execute()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(page -> {
                    Logs.debugPrintCurrentThreadInfo("onGetMyMeals() TO");
                    // Meals are shown only when the page's totalCount is above zero.
                    view.showAllFoods(page.totalCount > 0, page.items);
                }, error -> {
                    Logs.e(TAG,"onGetMyMealsError()", error);
                    view.showMealsEmpty();
                });
    }

    @Override
    public void onFavoriteSaved(String idFood) {
        // Runs synchronously on the caller's thread, outside any Rx chain.
        new FavoriteSaver(profileId, idFood).save();
    }

    @Override
    public void onFoodsMarked(List<FoodListItem> items) {
        MealDao mealDao = DaoManager.get().mealDao;

        for (FoodListItem item : items) {
            MealData meal = mealDao.getById(item.mealId);
            meal.setDeleted(true);

            mealDao.save(meal);
        }
    }
}
