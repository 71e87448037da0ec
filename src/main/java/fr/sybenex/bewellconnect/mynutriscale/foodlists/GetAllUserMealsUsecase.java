/*
 * Produces a single page of the profile's saved meals for the meals tab. execute wraps the
 * database read in fromCallable, so nothing loads until a subscriber arrives, and then maps the
 * list through transformMealsWithComposition. That step builds each meal's composition and turns
 * it into a row with its name and a rounded kcal label. loadLatestUniqueMeals collapses each meal
 * and its edited copies to the newest one, sorts newest first and then drops deleted meals.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.MealItemBuilder;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

class GetAllUserMealsUsecase {

	private String profileId;
	private String language;

	public GetAllUserMealsUsecase(String language, String profileId) {
		this.language = language;
		this.profileId = profileId;
	}

	public Observable<FoodListPage> execute() {

		// The load runs when subscribed, on whatever thread the subscriber arranges, and runs
		// again for each new subscription.
		Observable<List<MealData>> meals = Observable.fromCallable(new Callable<List<MealData>>() {
			@Override
			public List<MealData> call() throws Exception {
				Logs.debugPrintCurrentThreadInfo("GetAllUserMealsUsecase.execute() FROM");
				List<MealData> mds = loadLatestUniqueMeals(profileId);
				Logs.debugPrintCurrentThreadInfo("GetAllUserMealsUsecase.execute() TO");
				return mds;
			}
		});

		Observable<FoodListPage> observable = transformMealsWithComposition(language, meals);

		return observable;
	}

	private Observable<FoodListPage> transformMealsWithComposition(final String language, Observable<List<MealData>> mealsSource) {
		return mealsSource.map(new Function<List<MealData>, FoodListPage>() {

			@Override
			public FoodListPage apply(List<MealData> mds) throws Exception {
				Logs.debugPrintCurrentThreadInfo("GetAllUserMealsUsecase.transformMealsWithComposition().map().apply() FROM");
				List<FoodListItem> filtered = new ArrayList<>();
				for (MealData md : mds) {
					// MealItemBuilder computes the meal's nutrient totals; only the kcal total is
					// used for the row.
					DailyMeals2.MealEntry mealEntry = new MealItemBuilder(profileId, language, md).build();
					FoodListItem item = new FoodListItem();
					item.mealId = md.getId();
					item.title = md.getName();
					// Math.round gives the nearest whole number, e.g. 412.6 kcal becomes "413
					// Kcal"; foodId stays null, which the activity reads as "open as a meal".
					item.calories = Math.round(mealEntry.kcal) + " Kcal";
					filtered.add(item);
				}
				Logs.debugPrintCurrentThreadInfo("GetAllUserMealsUsecase.transformMealsWithComposition().map().apply() TO");
				// There is no paging: the total is just the size of this one list.
				return new FoodListPage(filtered, filtered.size());
			}
		});
	}

	private List<MealData> loadLatestUniqueMeals(String profileId) {
		List<MealData> latestUniqueMeals = new ArrayList<>();

		List<MealData> all = DaoManager.get().mealDao.getUserMeals(profileId);
		// Keyed by the original meal id. An edit stores it in sourceEditMealId and an original
		// uses its own id, so an original and all its edits compete for one slot.
		Map<String, MealData> latestByOrigin = new HashMap<>();
		for (MealData mealData : all) {
			if (mealData.getSourceEditMealId() != null) {
				// Replace only when strictly newer; with equal create times the meal seen first
				// stays.
				if (!latestByOrigin.containsKey(mealData.getSourceEditMealId()) || latestByOrigin.get(mealData.getSourceEditMealId()).getCreateTime().getTime() < mealData.getCreateTime().getTime()) {
					latestByOrigin.put(mealData.getSourceEditMealId(), mealData);
				}
			} else {
				if (!latestByOrigin.containsKey(mealData.getId()) || latestByOrigin.get(mealData.getId()).getCreateTime().getTime() < mealData.getCreateTime().getTime()) {
					latestByOrigin.put(mealData.getId(), mealData);
				}
			}

		}
		latestUniqueMeals.addAll(latestByOrigin.values());
		// Negating compareTo sorts by create time descending, newest first.
		Collections.sort(latestUniqueMeals, (md1, md2) -> md1.getCreateTime().compareTo(md2.getCreateTime()) * -1);

		// The deleted filter runs after deduplication, so if the newest version is deleted the
		// whole meal disappears instead of an older version showing.
		List<MealData> copy = new ArrayList<>(latestUniqueMeals);
		latestUniqueMeals = new ArrayList<MealData>();
		for (MealData mealData : copy) {
			if (!mealData.isDeleted()) {
				latestUniqueMeals.add(mealData);
			}
		}

		return latestUniqueMeals;
	}

}
