/*
 * Computes the seven-day food statistics of the summary: average daily calories and
 * macronutrients, plus the most and least caloric food eaten. load runs computeAverages, which
 * gets the week's meals from loadWeekMeals, asks FoodNutritionCalculator for each food's values
 * and folds them into instance fields. loadWeekMeals walks back day by day and calls loadMeals for
 * each meal slot. Those fields accumulate and are never reset, so each loader serves a single
 * load() call, and SummaryDataSource builds a new one every time.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodCompositionData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

class FoodSummaryLoader {
    private static final int LAST_7_DAYS = 7;

    private String language;
    private String userId;
    private Date date;

    /**
     * Counts the days, among the seven scanned, that had at least one meal record, even one
     * without foods. It is the divisor of every average, so three days totalling 4500 kcal give
     * 1500, not 643.
     */
    private int daysWithMeals = 0;
    private double averageKcal = 0;
    private double averageCarbs = 0;
    private double averageProteins = 0;
    private double averageLipids = 0;

    private MyNutriscaleSummaryInfoView.FoodSummary foodSummary = new MyNutriscaleSummaryInfoView.FoodSummary();

    /**
     * The extremes start at the int limits so the first food read sets both. The matching food
     * record and the text before its label's first hyphen are kept with each.
     */
    private FoodData lowestFood = null;
    private double lowestKcal = Integer.MAX_VALUE;
    private String lowestFoodName = "";
    private FoodData highestFood = null;
    private double highestKcal = Integer.MIN_VALUE;
    private String highestFoodName = "";


    public FoodSummaryLoader(String language, String userId, Date date) {
        this.language = language;
        this.userId = userId;
        this.date = date;
    }

    /**
     * Returns the meal stored under mealId followed by every meal listed in its meal ids, looked
     * up one by one. An unknown mealId gives an empty list.
     */
    private List<MealData> loadMeals(String mealId) {
        List<MealData> mealDataList = new ArrayList<>();

        MealData meal = DaoManager.get().mealDao.getById(mealId);
        if (meal != null) {
            mealDataList.add(meal);
            if (!meal.getMealIds().isEmpty()) {
                for (String id : meal.getMealIds()) {
                    MealData mealData = DaoManager.get().mealDao.getById(id);
                    mealDataList.add(mealData);
                }
            }
        }

        return mealDataList;
    }

    private List<MealData> loadWeekMeals(String userId, Date date) {

        List<MealData> weekMeals = new ArrayList<>();

        for (int i = 0; i < LAST_7_DAYS; i++) {
            List<MealData> meals = new ArrayList<>();

            List<MealData> breakfast = loadMeals(MealDao.formatId(date, userId, MealType.BREAKFAST));
            List<MealData> lunch = loadMeals(MealDao.formatId(date, userId, MealType.LUNCH));
            List<MealData> dinner = loadMeals(MealDao.formatId(date, userId, MealType.DINNER));
            List<MealData> snack = loadMeals(MealDao.formatId(date, userId, MealType.SNACK));

            meals.addAll(breakfast);
            meals.addAll(lunch);
            meals.addAll(dinner);
            meals.addAll(snack);

            weekMeals.addAll(meals);

            if (!meals.isEmpty()) {
                daysWithMeals++;
            }

            // Steps back to the start of the previous day. Only the first pass uses the given
            // instant itself, so today is scanned first and the six days before it follow.
            date = DateUtils2.getStartOfPreviousDay(date);
        }
        return weekMeals;
    }

    private void computeAverages(String userId, Date today) {
        double kcal = 0;
        double carbs = 0;
        double proteins = 0;
        double lipids = 0;

        // Unit settings are read once per load and handed to every FoodNutritionCalculator. The
        // flags are true only when mass is set to grams and liquids to millilitres.
        boolean roundGrams = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT) == Units.MASS_G;
        boolean liquids = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT) == Units.LIQUIDS_ML;

        List<MealData> weekMeals = loadWeekMeals(userId, today);

        for (MealData meal : weekMeals) {
            List<String> foodIds = meal.getFoodIds();
            for (String foodId : foodIds) {
                FoodData foodData = DaoManager.get().foodDao.getById(foodId);
                FoodCompositionData composition = foodData.getComposition();

                FoodNutritionCalculator.NutritionValues nutritionValues = new FoodNutritionCalculator(roundGrams, liquids, foodData, composition).computeValues();
                // Calories are rounded per food before summing while macronutrients are summed
                // raw, so three foods of 100.4 kcal total 300, not 301.
                kcal += Math.round(nutritionValues.kcal);
                carbs += nutritionValues.carbs;
                proteins += nutritionValues.proteins;
                lipids += nutritionValues.lipids;

                // The >= and <= comparisons let a later food win a tie. The walk runs from today
                // back through older days, breakfast to snack within a day, so the tying food met
                // last is kept.
                if (nutritionValues.kcal >= highestKcal) {
                    highestKcal = nutritionValues.kcal;
                    highestFood = foodData;
                    // Only the part before the first hyphen is kept, trimmed: a label "abc - def"
                    // becomes "abc", later shown in parentheses as the units text.
                    highestFoodName = nutritionValues.label.split("-")[0].trim();
                }
                if (nutritionValues.kcal <= lowestKcal) {
                    lowestKcal = nutritionValues.kcal;
                    lowestFood = foodData;
                    lowestFoodName = nutritionValues.label.split("-")[0].trim();
                }
            }

        }
        // With no day holding meals, the division is skipped and the averages keep their initial
        // 0.
        if (daysWithMeals != 0) {
            averageKcal = (int) Math.round(kcal / daysWithMeals);
            averageCarbs = (int) Math.round(carbs / daysWithMeals);
            averageProteins = (int) Math.round(proteins / daysWithMeals);
            averageLipids = (int) Math.round(lipids / daysWithMeals);
        }
        foodSummary.averageKcal = (int) averageKcal;
        foodSummary.averageCarbs = (int) averageCarbs;
        foodSummary.averageProteins = (int) averageProteins;
        foodSummary.averageLipids = (int) averageLipids;

        if (lowestFood != null) {
            // The title is French when the UI language matches the French locale's language code,
            // ignoring case, and English for any other language.
            foodSummary.lowestFoodName = language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ? lowestFood.getTitleFr() : lowestFood.getTitleEn();
            foodSummary.lowestFoodKcal = (int) Math.round(lowestKcal);
            foodSummary.lowestFoodUnits = " (" + lowestFoodName + ")";
        }

        if (highestFood != null) {
            foodSummary.highestFoodName = language.equalsIgnoreCase(Language.FRENCH.getLocale().getLanguage()) ? highestFood.getTitleFr() : highestFood.getTitleEn();
            foodSummary.highestFoodKcal = (int) Math.round(highestKcal);
            foodSummary.highestFoodUnits = " (" + highestFoodName + ")";
        }
    }

    public MyNutriscaleSummaryInfoView.FoodSummary load() {
        computeAverages(userId, date);

        return foodSummary;
    }
}
