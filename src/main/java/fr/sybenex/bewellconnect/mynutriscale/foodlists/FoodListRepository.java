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

/**
 * Builds the pages for the three lists: load from the DAOs, optionally filter by title, convert to
 * list items, then pair them with the unfiltered count.
 */
class FoodListRepository {
    private Observable<List<FoodData>> jreturnAllOriginalFoods() {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetAllOriginalFoods().call() FROM");

            List<FoodData> maplist = DaoManager.get().foodDao.getDefaultQuantityFoods();

            Logs.debugPrintCurrentThreadInfo("internalGetAllOriginalFoods().call() TO");

            return maplist;
        });
    }

    private Observable<List<FoodListItem>> jjustlist(Observable<List<FoodListItem>> foodslist) {
        // The post-processor runs for all and favorite foods but not for recents.
        return foodslist.map(FoodListPostProcessor.INSTANCE);
    }

    private Observable<FoodListPage> jfoodListPage(Observable<List<FoodListItem>> maplist, Observable<Integer> integer) {
        return Observable.zip(maplist, integer, (items, count) ->
                new FoodListPage(items, count));
    }

    /**
     * string1 is a language code. Matching is a substring test that ignores case and accents.
     */
    private Observable<List<FoodData>> jstringContains(Observable<List<FoodData>> foodslist, String string1, String query) {
        return foodslist.map(list -> {
            List<FoodData> foods = new ArrayList<>();

            for (FoodData data : list) {
                // && binds tighter than ||, so the English title is tested in every language and
                // the French title only when string1 is French. A null title that gets tested
                // throws.
                if (string1.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) &&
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

    private Observable<List<FoodData>> jreturnFavoriteFoods(String profileId) {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetFavoriteFoods().call() FROM");

            List<FoodData> l = new ArrayList<>();
            // Favorites keep the order in which the DAO returns their ids.
            for (String favoriteId : DaoManager.get().favoriteFoodDao.getFavoriteFoodIds(profileId)) {
                l.add(DaoManager.get().foodDao.getById(favoriteId));
            }

            Logs.debugPrintCurrentThreadInfo("internalGetFavoriteFoods().call() TO");

            return l;
        });
    }

    private Observable<List<FoodListItem>> jlambdaList(String stringquery, String string1, Observable<List<FoodData>> foods) {
        return foods.map(data -> {
            Logs.debugPrintCurrentThreadInfo("transformWithComposition().map().apply() FROM");

            List<FoodListItem> foodsListItem = new FoodListBuilder(data, stringquery,
                    string1).getFoodList();

            Logs.debugPrintCurrentThreadInfo("transformWithComposition().map().apply() TO");

            return foodsListItem;
        });
    }

    // Sorts the items alphabetically by title
    static List<FoodListItem> sortByTitle(List<FoodListItem> list) {
        // compareTo is case-sensitive, so uppercase titles sort before lowercase ones, and a null
        // title throws. Sorts in place and returns the same list.
        Collections.sort(list, (first, second) -> first.title.compareTo(second.title));
        return list;
    }

    private Observable<List<FoodData>> jreturnFoodDataList(String profileId) {
        return Observable.fromCallable(() -> {
            Logs.debugPrintCurrentThreadInfo("internalGetRecentFoods().call() FROM");

            List<FoodData> list = new ArrayList<>();
            // A profile with no recent list yields an empty list, not an error.
            RecentFoodListData listDAta = DaoManager.get().recentFoodDao.getById(profileId);

            if (listDAta != null) {
                // Ids are collected first and then resolved, which keeps the recent-list order.
                List<String> list2 = new ArrayList<>();
                for (RecentFoodListData.RecentFoodInfoData data : listDAta.getRecentFoodInfoList()) {
                    list2.add(data.getFoodId());
                }

                for (String foodId : list2) {
                    list.add(DaoManager.get().foodDao.getById(foodId));
                }
            }

            Logs.debugPrintCurrentThreadInfo("internalGetRecentFoods().call() TO");

            return list;
        });
    }

    /**
     * stringquery is the language used for filtering and by FoodListBuilder, and query is the
     * search text. A null or empty query skips filtering.
     */
    public Observable<FoodListPage> getAllFoods(String stringquery, String query, String foodquery) {
        return this.jreturnAllOriginalFoods()
                .flatMap(data -> {
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (query != null && !query.isEmpty()) {
                        upstream = jstringContains(upstream, stringquery, query);
                    }

                    Observable<List<FoodListItem>> items = jlambdaList(stringquery, foodquery, upstream);

                    // Pair the items with the number of foods before filtering
                    return jfoodListPage(jjustlist(items), Observable.just(data.size()));
                });
    }

    public Observable<FoodListPage> getFavoriteFoods(String stringquery, String query2, String favoritequery) {
        // favoritequery selects whose favorites are loaded and is also passed to FoodListBuilder.
        return this.jreturnFavoriteFoods(favoritequery)
                .flatMap(data -> {
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (query2 != null && !query2.isEmpty()) {
                        upstream = jstringContains(upstream, stringquery, query2);
                    }

                    Observable<List<FoodListItem>> items = jlambdaList(stringquery, favoritequery, upstream);

                    // Pair the items with the number of foods before filtering
                    return jfoodListPage(jjustlist(items), Observable.just(data.size()));
                });
    }

    public Observable<FoodListPage> getRecentFoods(String stringquery, String searchq, String rquery) {
        return this.jreturnFoodDataList(rquery)
                .flatMap(data -> {
                    Observable<List<FoodData>> upstream = Observable.just(data);

                    // Filter search terms if requested
                    if (searchq != null && !searchq.isEmpty()) {
                        upstream = jstringContains(upstream, stringquery, searchq);
                    }

                    // Recents skip the post-processor, so items keep the builder's order.
                    Observable<List<FoodListItem>> items = jlambdaList(stringquery, rquery, upstream);

                    // Pair the items with the number of foods before filtering
                    return jfoodListPage(items, Observable.just(data.size()));
                });
    }
}
