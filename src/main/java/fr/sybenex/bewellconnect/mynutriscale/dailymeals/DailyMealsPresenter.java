/*
 * Builds the daily meals view model for one user and date, and writes meal edits back.
 * loadDailyInfo runs createDailyInfo through an RxJava Observable. That method fills the macro
 * summary from TodaySummaryCalculator, loads the four meal slots with MealsLoader, and turns each
 * found meal into a MealGroup of loose foods and saved meal entries built by MealItemBuilder. The
 * result or the failure goes to the DailyMealsCallback. saveMealChanges takes the three selection
 * maps the adapter builds, edits each stored meal's food and meal id lists, saves it, then calls
 * onMealsSaved.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.FoodItem;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.MacroProgress;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.DailyMeals2.MealEntry;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.mynutriscale.summary.DailyMeals;
import fr.sybenex.bewellconnect.mynutriscale.summary.MyNutriscaleSummaryInfoView;
import fr.sybenex.bewellconnect.mynutriscale.summary.TodaySummaryCalculator;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class DailyMealsPresenter implements DailyMealsContract {

    private static final String TAG = "i";
    private DailyMealsCallback view;
    private MealsLoader loader;
    /**
     * Holds the latest load, so a new loadDailyInfo call can dispose the previous one before it
     * starts.
     */
    private Disposable subscription;
    private String userId;
    private String language;

    public DailyMealsPresenter(DailyMealsCallback view, String userId, String language) {
        this.view = view;
        loader = new MealsLoader();
        this.userId = userId;
        this.language = language;
    }

    /**
     * Copies percent, label and arc color for calories, carbs, proteins and lipids from the
     * TodayInfo computed for this user and date into new MacroProgress objects on the passed
     * model, then returns that same model.
     */
    private DailyMeals2 fillSummary(DailyMeals2 view, String userId, Date date) {
        // complete fields of summary
        TodaySummaryCalculator summaryCalculator = new TodaySummaryCalculator(userId, date);
        MyNutriscaleSummaryInfoView.TodayInfo todayInfo = summaryCalculator.getTodayInfo();

        view.kcalProgress = new MacroProgress();
        double kcalGoal = todayInfo.dailyCaloricIntake;
        double kcalProgress = todayInfo.caloriesConsumedRounded;
        // Calories take the rounded percent field, while the three macros below take their percent
        // fields as they are.
        view.kcalProgress.percent = todayInfo.caloriesConsumedProcentRounded;
        view.kcalProgress.label = todayInfo.dailyCaloricDescription;
        view.kcalProgress.color = todayInfo.caloriesConsumedColorCompletionArc;

        view.carbsProgress = new MacroProgress();
        double carbsGoal = todayInfo.carbsCalculated;
        view.carbsProgress.percent = todayInfo.carbsConsumedProcent;
        double carbsProgress = todayInfo.carbsConsumed;
        view.carbsProgress.label = todayInfo.carbsDescription;
        view.carbsProgress.color = todayInfo.carbsColorCompletionArc;

        view.proteinsProgress = new MacroProgress();
        double proteinsGoal = todayInfo.proteinsCalculated;
        view.proteinsProgress.percent = todayInfo.proteinsConsumedProcent;
        double proteinsProgress = todayInfo.proteinsConsumed;
        view.proteinsProgress.label = todayInfo.proteinsDescription;
        view.proteinsProgress.color = todayInfo.proteinsColorCompletionArc;


        view.lipidsProgress = new MacroProgress();
        double lipidsGoal = todayInfo.lipidsCalculated;
        view.lipidsProgress.percent = todayInfo.lipidsConsumedProcent;
        double lipidsProgress = todayInfo.lipidsConsumed;
        view.lipidsProgress.label = todayInfo.lipidsDescription;
        view.lipidsProgress.color = todayInfo.lipidsColorCompletionArc;

        return view;
    }

    /**
     * Builds the whole model for one date: the summary first, then one MealGroup for each meal the
     * loader found.
     */
    private DailyMeals2 createDailyInfo(String userId, Date date){
        DailyMeals2 view = new DailyMeals2();

        fillSummary(view, userId, date);

        // create view elements for each meal and for each meal food item
        final DailyMeals meals = loader.loadDailyMeals(userId, date);

        // A slot with no stored meal leaves its group field unset on the model.
        MealData associatedMeal = meals.getBreakfast();
        if(associatedMeal != null) {
            DailyMeals2.MealGroup breakfast = new DailyMeals2.MealGroup();
            view.breakfast = breakfast;
            // The group's type comes from the slot it fills, passed in here, not from the stored
            // meal.
            fillMealGroup(associatedMeal, breakfast, MealType.BREAKFAST);
        }
        associatedMeal = meals.getLunch();
        if(associatedMeal != null) {
            DailyMeals2.MealGroup lunch = new DailyMeals2.MealGroup();
            view.lunch = lunch;
            fillMealGroup(associatedMeal, lunch, MealType.LUNCH);
        }
        associatedMeal = meals.getDinner();
        if(associatedMeal != null) {
            DailyMeals2.MealGroup dinner = new DailyMeals2.MealGroup();
            view.dinner = dinner;
            fillMealGroup(associatedMeal, dinner, MealType.DINNER);
        }
        associatedMeal = meals.getSnack();
        if(associatedMeal != null) {
            DailyMeals2.MealGroup  snack = new DailyMeals2.MealGroup();
            view.snack = snack;
            fillMealGroup(associatedMeal, snack, MealType.SNACK);
        }

        Logs.d(TAG, "internalCreateDailyInfoView() " + meals.toString());
        return view;
    }



    /**
     * Builds one MealEntry for each id in the meal's meal id list. Each referenced meal is looked
     * up by id and passed to MealItemBuilder with this presenter's user id and language.
     */
    private List<MealEntry> createMealItems(MealData meals) {
        List<MealEntry> meal = new ArrayList<>();
        for(String mealId : meals.getMealIds()) {
            MealData mealData = DaoManager.get().mealDao.getById(mealId);
            meal.add(new MealItemBuilder(userId, language, mealData).build());
        }
        return meal;
    }

    /**
     * Fills a group with its saved meal entries and its loose foods, then sets the group's id and
     * total kcal. Foods are resolved by id through the food DAO and sized with the user's unit
     * settings.
     */
    private  void fillMealGroup(MealData meal, DailyMeals2.MealGroup mealGroup, MealType mealType) {
        // create list of food items associated with a specific meal
        double mealCal = 0;

        // Unit settings are read once per group. A flag is true when the stored value equals the
        // gram or milliliter constant, and both flags go to every FoodNutritionCalculator below.
        Integer quantityTypeInt = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT);
        boolean quantityType = quantityTypeInt == Units.MASS_G ? true : false;
        quantityTypeInt = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT);
        boolean quantityLiquids = quantityTypeInt == Units.LIQUIDS_ML ? true : false;

        mealGroup.mealType = mealType;
        // Entries come from MealItemBuilder, and their kcal values are added to the total after
        // the loose foods.
        mealGroup.entries.addAll(createMealItems(meal));
        for(String foodId : meal.getFoodIds()) {
            FoodData foodData = DaoManager.get().foodDao.getById(foodId);
            Logs.d(TAG, "createMealInfoView() " + foodData.toString());
            FoodItem foodItem = new FoodItem();
            foodItem.id = foodData.getId();
            FoodNutritionCalculator calculator = new FoodNutritionCalculator(quantityType, quantityLiquids, foodData, foodData.getComposition());
            FoodNutritionCalculator.NutritionValues values = calculator.computeValues();
            // The English title goes into name and the French title into brand; the adapter shows
            // brand when the display language is French.
            foodItem.name = foodData.getTitleEn();
            foodItem.brand = foodData.getTitleFr();
            DaoManager.get().favoriteFoodDao.isFavorite(userId, foodData);
            foodItem.servingSize = values.label;

            mealGroup.items.add(foodItem);

            // Each loose food adds its kcal rounded to a whole number, while entry kcal values are
            // added as stored. Foods of 99.6 and 50.2 kcal with one 250 kcal entry give 100 + 50 +
            // 250 = 400.
            mealCal += Math.round(values.kcal);
        }
        for(MealEntry entry : mealGroup.entries) {
            mealCal +=entry.kcal;
        }

        mealGroup.id = meal.getId();
        mealGroup.kcal = mealCal;
    }

    @Override
    public void loadDailyInfo(Date date) {
        // Disposing an earlier, still active subscription keeps its result from reaching the view
        // after this newer request.
        if(subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
            subscription = null;
        }
        // No scheduler is set, so createDailyInfo runs, and the view callback fires, on the
        // calling thread before subscribe returns. Any exception thrown while building goes to the
        // error handler, which logs it and calls onLoadError.
        subscription = Observable.fromCallable(() -> createDailyInfo(userId, date))
                .subscribe(dailyMeals -> {
                    Logs.debugPrintCurrentThreadInfo("getDailyInfo() TO");
                    view.onDailyInfoLoaded(dailyMeals);
                }, error -> {
                    Logs.debugPrintCurrentThreadInfo("getDailyInfo() TO");
                    Logs.e(TAG, "onErrorDailyInfo()", error);
                    view.onLoadError();
                });

    }

    /**
     * Applies the adapter's selection, keyed by meal id. selectedFoods lists loose foods to
     * remove, unselectedFoods lists foods of partly checked entries to keep as loose foods, and
     * selectedMeals lists entry ids to remove. Every key of selectedFoods must also be present in
     * the other two maps, which buildSelectionMaps provides.
     */
    @Override
    public void saveMealChanges(Map<String, List<String>> selectedFoods,
                                Map<String, List<String>> unselectedFoods,
                                Map<String, List<String>> selectedMeals) {

        // Only meal ids present in selectedFoods are visited, and ids with no stored meal are
        // skipped.
        for(Map.Entry<String, List<String>> entry : selectedFoods.entrySet()) {
            MealData mealData = DaoManager.get().mealDao.getById(entry.getKey());
            if(mealData != null) {
                List<String> foodIds = mealData.getFoodIds();
                // Worked case: a meal has foods [a, b] and entry E holding [x, y], and a and y are
                // checked. It arrives as selected [a], unselected [x] and meals [E]. The foods
                // become [a, b, x], then [b, x] once a is removed, and E is dropped from the meal
                // ids, so x stays as a loose food.
                foodIds.addAll(unselectedFoods.get(entry.getKey()));
                for(String foodId : selectedFoods.get(mealData.getId())) {
                    // Each selected id removes only its first occurrence, so a food listed twice
                    // in the meal keeps one copy.
                    int index = foodIds.indexOf(foodId);
                    foodIds.remove(index);
                }
                mealData.setFoodIds(foodIds);
                List<String> mealIds = mealData.getMealIds();
                for(String mealId : selectedMeals.get(mealData.getId())) {
                    int index = mealIds.indexOf(mealId);
                    mealIds.remove(index);
                }
                mealData.setMealIds(mealIds);
                // Both edited lists are set on the meal before it is saved, so both changes go out
                // in one save.
                DaoManager.get().mealDao.save(mealData);
            }
        }
        // The view is notified after the loop whether or not any meal was found.
        view.onMealsSaved();
    }
}
