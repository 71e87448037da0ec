/*
 * Builds food list pages for three sources: all default-quantity foods, a profile's favorites and
 * its recent foods. Each is an RxJava Observable that reads the DAOs only when subscribed. Every
 * public method runs the same chain: load a FoodData list, filter it by title when a query is
 * given, turn it into FoodListItems with FoodListBuilder, and zip the items with the unfiltered
 * food count into a FoodListPage. The caller chooses the threads; FoodListPresenter subscribes on
 * io.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.RecentFoodListData;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.FoodListBuilder;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.util2.StringUtils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class FoodListRepository {
    /**
     * fromCallable defers the DAO read until subscription, so it runs on the subscriber's
     * scheduler.
     */
    private Observable<List<FoodData>> internalGetAllOriginalFoods() {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetAllOriginalFoods().call() FROM");

            List<FoodData> maplist = DaoManager.get().foodDao.getDefaultQuantityFoods();

            Logs.debugPrintCurrentThreadInfo("internalGetAllOriginalFoods().call() TO");

            return maplist;
        });
    }

    /**
     * Applies FoodListPostProcessor.INSTANCE to each emitted item list.
     */
    private Observable<List<FoodListItem>> postProcess(Observable<List<FoodListItem>> foodslist) {
        return foodslist.map(FoodListPostProcessor.INSTANCE);
    }

    /**
     * Each input emits a single value, so zip produces exactly one page that pairs the item list
     * with the count.
     */
    private Observable<FoodListPage> toFoodListPage(Observable<List<FoodListItem>> maplist, Observable<Integer> integer) {
        return Observable.zip(maplist, integer, (items, count) ->
                new FoodListPage(items, count));
    }

    /**
     * Matching is a substring test that ignores case and accents.
     */
    private Observable<List<FoodData>> filterByTitle(Observable<List<FoodData>> foodslist, String language, String query) {
        // Builds a new list and keeps the matching foods in their original order.
        return foodslist.map(list -> {
            List<FoodData> foods = new ArrayList<>();

            for (FoodData data : list) {
                // && binds tighter than ||, so the English title is tested in every language and
                // the French title only when language is French. A null title that gets tested
                // throws.
                if (language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) &&
                        StringUtils.removeAccents(data.getTitleFr().toLowerCase()).contains(
                                StringUtils.removeAccents(query.toLowerCase()))
                        || StringUtils.removeAccents(data.getTitleEn().toLowerCase()).contains(
                        StringUtils.removeAccents(query.toLowerCase()))) {
                    foods.add(data);
                }
            }

            return foods;
        });
    }

    /**
     * Looks up each favorite id of the profile and adds whatever foodDao.getById returns, in the
     * order the ids come back.
     */
    private Observable<List<FoodData>> internalGetFavoriteFoods(String profileId) {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetFavoriteFoods().call() FROM");

            List<FoodData> l = new ArrayList<>();
            for (String favoriteId : DaoManager.get().favoriteFoodDao.getFavoriteFoodIds(profileId)) {
                l.add(DaoManager.get().foodDao.getById(favoriteId));
            }

            Logs.debugPrintCurrentThreadInfo("internalGetFavoriteFoods().call() TO");

            return l;
        });
    }

    /**
     * FoodListBuilder does the FoodData to FoodListItem conversion, using the language and profile
     * id.
     */
    private Observable<List<FoodListItem>> transformWithComposition(String language, String profileId, Observable<List<FoodData>> foods) {
        return foods.map(data -> {
            Logs.debugPrintCurrentThreadInfo("transformWithComposition().map().apply() FROM");

            List<FoodListItem> foodsListItem = new FoodListBuilder(data, language,
                    profileId).getFoodList();

            Logs.debugPrintCurrentThreadInfo("transformWithComposition().map().apply() TO");

            return foodsListItem;
        });
    }

    // Sorts the items alphabetically by title
    static List<FoodListItem> sortByTitle(List<FoodListItem> list) {
        // Sorts in place and returns the same list; String.compareTo is case-sensitive, so
        // "Zucchini" sorts before "apple", and a null title throws.
        Collections.sort(list, (first, second) -> first.title.compareTo(second.title));
        return list;
    }

    /**
     * With no recent list for the profile the result is empty; otherwise ids are collected in
     * stored order, each is looked up in turn, and repeated ids give repeated entries.
     */
    private Observable<List<FoodData>> internalGetRecentFoods(String profileId) {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetRecentFoods().call() FROM");

            List<FoodData> list = new ArrayList<>();
            RecentFoodListData recentList = DaoManager.get().recentFoodDao.getById(profileId);

            if (recentList != null) {
                List<String> foodIds = new ArrayList<>();
                for (RecentFoodListData.RecentFoodInfoData data : recentList.getRecentFoodInfoList()) {
                    foodIds.add(data.getFoodId());
                }

                for (String foodId : foodIds) {
                    list.add(DaoManager.get().foodDao.getById(foodId));
                }
            }

            Logs.debugPrintCurrentThreadInfo("internalGetRecentFoods().call() TO");

            return list;
        });
    }

    /**
     * language is used for filtering and by FoodListBuilder, and query is the
     * search text. A null or empty query skips filtering.
     */
    public Observable<FoodListPage> getAllFoods(String language, String query, String profileId) {
        return this.internalGetAllOriginalFoods()
                .flatMap(data -> {
                    // The loaded list is re-wrapped so the optional filter and the transform can
                    // be chained as Observables inside the flatMap.
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (query != null && !query.isEmpty()) {
                        upstream = filterByTitle(upstream, language, query);
                    }

                    // The count passed to the page is data.size(), taken before filtering: for 120
                    // foods where 3 match the query, the page holds 3 items and a count of 120.
                    Observable<List<FoodListItem>> items = transformWithComposition(language, profileId, upstream);

                    // Pair the items with the number of foods before filtering
                    return toFoodListPage(postProcess(items), Observable.just(data.size()));
                });
    }

    public Observable<FoodListPage> getFavoriteFoods(String language, String query, String profileId) {
        // profileId selects whose favorites are loaded and is also passed to FoodListBuilder.
        return this.internalGetFavoriteFoods(profileId)
                .flatMap(data -> {
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (query != null && !query.isEmpty()) {
                        // Same title filter as getAllFoods, applied only to the profile's
                        // favorites.
                        upstream = filterByTitle(upstream, language, query);
                    }

                    Observable<List<FoodListItem>> items = transformWithComposition(language, profileId, upstream);

                    // Pair the items with the number of foods before filtering
                    return toFoodListPage(postProcess(items), Observable.just(data.size()));
                });
    }

    public Observable<FoodListPage> getRecentFoods(String language, String query, String profileId) {
        return this.internalGetRecentFoods(profileId)
                .flatMap(data -> {
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (query != null && !query.isEmpty()) {
                        upstream = filterByTitle(upstream, language, query);
                    }

                    // Unlike the other two sources, recent items go into the page without the
                    // postProcess step.
                    Observable<List<FoodListItem>> items = transformWithComposition(language, profileId, upstream);

                    // Pair the items with the number of foods before filtering
                    return toFoodListPage(items, Observable.just(data.size()));
                });
    }
}
