/*
 * Builds the nutrition summary shown for one profile on one day. createBaseInfo takes the weight
 * goal stored for that date, or falls back to GetLastWeightGoalUsecase, and turns it into a
 * calorie target and gram targets. addConsumedNutrients sums what the day's meals contain and
 * derives percentages. applyColorArcs, roundValues and buildDescriptions then refine the same
 * TodayInfo object in turn, and getTodayInfo chains all five in that fixed order, each reading
 * fields set by the steps before it.
 */
package fr.sybenex.bewellconnect.mynutriscale.summary;

import fr.sybenex.bewellconnect.mynutriscale.calculategoals.GetLastWeightGoalUsecase;
import fr.sybenex.bewellconnect.mynutriscale.dailymeals.MealsLoader;
import fr.sybenex.bewellconnect.mynutriscale.dal.DaoManager;
import fr.sybenex.bewellconnect.mynutriscale.dal.WeightGoalDao;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalData;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;
import fr.sybenex.bewellconnect.mynutriscale.foodlists.FoodNutritionCalculator;
import fr.sybenex.bewellconnect.mynutriscale.saveusermeal.MealFoodLoader;
import fr.sybenex.bewellconnect.nutrition.ColorArcHelper;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodaySummaryCalculator {
    /**
     * Both fields are fixed at construction and select the weight goal as well as the meals.
     */
    private String profileId;
    private Date date;

    public TodaySummaryCalculator(String profileId, Date date) {
        this.profileId = profileId;
        this.date = date;
    }

    /**
     * Starts the TodayInfo with targets only; the consumed fields keep their defaults for
     * addConsumedNutrients to fill. The id built from this date and profile is tried first; the
     * fallback is given only the date.
     */
    private MyNutriscaleSummaryInfoView.TodayInfo createBaseInfo() {
        MyNutriscaleSummaryInfoView.TodayInfo todayInfo = new MyNutriscaleSummaryInfoView.TodayInfo();
        String weightGoalId = WeightGoalDao.formatId(this.date, this.profileId);
        WeightGoalData match = DaoManager.get().weightGoalDao.getById(weightGoalId);
        if (match == null) {
            match = new GetLastWeightGoalUsecase().getLastWeightGoal(this.date);
        }
        // With no goal at all every target is 0, which later makes buildDescriptions show "-"
        // targets.
        if (match == null) {
            todayInfo.dailyCaloricIntake = 0.0d;
            todayInfo.carbsCalculated = 0.0d;
            todayInfo.proteinsCalculated = 0.0d;
            todayInfo.lipidsCalculated = 0.0d;
        } else {
            // grams from the calorie share: 4 kcal/g for carbs and proteins, 9 kcal/g for lipids
            todayInfo.dailyCaloricIntake = match.getTotal();
            // Example: total 2000 with carbs 0.5, proteins 0.2 and lipids 0.3 gives 250 g carbs,
            // 100 g proteins and about 66.7 g lipids.
            todayInfo.carbsCalculated = (match.getCarbs() * match.getTotal()) / 4.0f;
            todayInfo.proteinsCalculated = (match.getProteins() * match.getTotal()) / 4.0f;
            todayInfo.lipidsCalculated = (match.getLipids() * match.getTotal()) / 9.0f;
        }
        return todayInfo;
    }

    /**
     * Math.round on a double returns a long, so each field comes back as a whole number stored in
     * a double; a NaN percentage rounds to 0.
     */
    private MyNutriscaleSummaryInfoView.TodayInfo roundValues(MyNutriscaleSummaryInfoView.TodayInfo todayInfo) {
        todayInfo.dailyCaloricIntake = Math.round(todayInfo.dailyCaloricIntake);
        todayInfo.caloriesConsumedProcentRounded = Math.round(todayInfo.caloriesConsumedProcentRounded);
        todayInfo.caloriesConsumedRounded = Math.round(todayInfo.caloriesConsumedRounded);
        todayInfo.carbsConsumed = Math.round(todayInfo.carbsConsumed);
        todayInfo.carbsConsumedProcent = Math.round(todayInfo.carbsConsumedProcent);
        todayInfo.carbsCalculated = Math.round(todayInfo.carbsCalculated);
        todayInfo.proteinsConsumed = Math.round(todayInfo.proteinsConsumed);
        todayInfo.proteinsConsumedProcent = Math.round(todayInfo.proteinsConsumedProcent);
        todayInfo.proteinsCalculated = Math.round(todayInfo.proteinsCalculated);
        todayInfo.lipidsConsumed = Math.round(todayInfo.lipidsConsumed);
        todayInfo.lipidsConsumedProcent = Math.round(todayInfo.lipidsConsumedProcent);
        todayInfo.lipidsCalculated = Math.round(todayInfo.lipidsCalculated);
        return todayInfo;
    }

    /**
     * Uses the weight goal type of the current profile, not the goal matched in createBaseInfo,
     * and runs before rounding, so it sees unrounded grams. Nothing is set when the calorie target
     * is exactly 0.
     */
    private MyNutriscaleSummaryInfoView.TodayInfo applyColorArcs(MyNutriscaleSummaryInfoView.TodayInfo todayInfo) {
        WeightGoalType weightGoalType = Dao.profile().getWeightGoalType();
        if (Double.compare(todayInfo.dailyCaloricIntake, 0.0d) != 0) {
            todayInfo.caloriesConsumedColorCompletionArc = ColorArcHelper.getKcalColorConsumptionArc((int) Math.round(todayInfo.caloriesConsumedProcentRounded));
            // Scales the consumed share by the goal type's percentage: 125 g eaten of a 250 g
            // target with carbs 0.5 gives 125 times 50 / 250 = 25.
            todayInfo.carbsColorCompletionArc = ColorArcHelper.getGlucidsColorConsumptionArc(weightGoalType, (todayInfo.carbsConsumed * (weightGoalType.carbs * 100.0f)) / todayInfo.carbsCalculated);
            todayInfo.proteinsColorCompletionArc = ColorArcHelper.getProteinsColorConsumptionArc(weightGoalType, (todayInfo.proteinsConsumed * (weightGoalType.proteins * 100.0f)) / todayInfo.proteinsCalculated);
            todayInfo.lipidsColorCompletionArc = ColorArcHelper.getLipidsColorConsumptionArc(weightGoalType, (todayInfo.lipidsConsumed * (weightGoalType.lipids * 100.0f)) / todayInfo.lipidsCalculated);
        }
        return todayInfo;
    }

    /**
     * Each flag is true when the stored unit setting is grams or millilitres; both go to
     * FoodNutritionCalculator for every food.
     */
    private MyNutriscaleSummaryInfoView.TodayInfo addConsumedNutrients(MyNutriscaleSummaryInfoView.TodayInfo todayInfo, String profileId, Date createTime) {
        boolean massDefault = Dao.settings().localDao().getInt("mass", Units.MASS_DEFAULT) == Units.MASS_G;
        boolean liquidsDefault = Dao.settings().localDao().getInt("liquids", Units.LIQUIDS_DEFAULT) == Units.LIQUIDS_ML;
        for (MealData meal : collectMeals(new MealsLoader().loadDailyMeals(profileId, createTime))) {
            double mealKcal = 0.0d;
            if (meal != null) {
                for (FoodData foodData : new MealFoodLoader(meal.getId()).loadFoods()) {
                    FoodNutritionCalculator.NutritionValues nutritionValues = new FoodNutritionCalculator(massDefault, liquidsDefault, foodData, foodData.getComposition()).computeValues();
                    // Calories are rounded per food before summing while grams keep their
                    // fractions: foods of 120.4 and 80.6 kcal add up to 120 + 81 = 201.
                    mealKcal += Math.round(nutritionValues.kcal);
                    todayInfo.carbsConsumed += nutritionValues.carbs;
                    todayInfo.proteinsConsumed += nutritionValues.proteins;
                    todayInfo.lipidsConsumed += nutritionValues.lipids;
                }
                todayInfo.caloriesConsumedRounded += mealKcal;
            }
        }
        // Consumed over target times 100, so 1500 of 2000 kcal gives 75. Double division does not
        // throw: a 0 target yields NaN or infinity, which buildDescriptions resets to 0 when the
        // calorie target is not positive.
        todayInfo.caloriesConsumedProcentRounded = (todayInfo.caloriesConsumedRounded / todayInfo.dailyCaloricIntake) * 100.0d;
        todayInfo.carbsConsumedProcent = (todayInfo.carbsConsumed / todayInfo.carbsCalculated) * 100.0d;
        todayInfo.proteinsConsumedProcent = (todayInfo.proteinsConsumed / todayInfo.proteinsCalculated) * 100.0d;
        todayInfo.lipidsConsumedProcent = (todayInfo.lipidsConsumed / todayInfo.lipidsCalculated) * 100.0d;
        return todayInfo;
    }

    /**
     * Returns the non-null meals in the order breakfast, lunch, snack, dinner, or an empty list
     * when none is set.
     */
    private List<MealData> collectMeals(DailyMeals dailyMeals) {
        List<MealData> meals = new ArrayList<>();
        if (dailyMeals.getBreakfast() != null) {
            meals.add(dailyMeals.getBreakfast());
        }
        if (dailyMeals.getLunch() != null) {
            meals.add(dailyMeals.getLunch());
        }
        if (dailyMeals.getSnack() != null) {
            meals.add(dailyMeals.getSnack());
        }
        if (dailyMeals.getDinner() != null) {
            meals.add(dailyMeals.getDinner());
        }
        return meals;
    }

    /**
     * The int casts truncate, but the values are already rounded. With a positive target the
     * strings read like "1500 / 2000" and "180g / 250g". Otherwise every target and percentage is
     * forced to 0 and the target shows as "-", as in "1500 / -".
     */
    private MyNutriscaleSummaryInfoView.TodayInfo buildDescriptions(MyNutriscaleSummaryInfoView.TodayInfo todayInfo) {
        if (todayInfo.dailyCaloricIntake <= 0.0d) {
            todayInfo.dailyCaloricIntake = 0.0d;
            todayInfo.caloriesConsumedProcentRounded = 0.0d;
            todayInfo.carbsConsumedProcent = 0.0d;
            todayInfo.carbsCalculated = 0.0d;
            todayInfo.proteinsConsumedProcent = 0.0d;
            todayInfo.proteinsCalculated = 0.0d;
            todayInfo.lipidsConsumedProcent = 0.0d;
            todayInfo.lipidsCalculated = 0.0d;
            todayInfo.dailyCaloricDescription = ((int) todayInfo.caloriesConsumedRounded) + " / -";
            todayInfo.carbsDescription = ((int) todayInfo.carbsConsumed) + "g / -g";
            todayInfo.proteinsDescription = ((int) todayInfo.proteinsConsumed) + "g / -g";
            todayInfo.lipidsDescription = ((int) todayInfo.lipidsConsumed) + "g / -g";
        } else {
            todayInfo.dailyCaloricDescription = ((int) todayInfo.caloriesConsumedRounded) + " / " + ((int) todayInfo.dailyCaloricIntake);
            todayInfo.carbsDescription = ((int) todayInfo.carbsConsumed) + "g / " + ((int) todayInfo.carbsCalculated) + "g";
            todayInfo.proteinsDescription = ((int) todayInfo.proteinsConsumed) + "g / " + ((int) todayInfo.proteinsCalculated) + "g";
            todayInfo.lipidsDescription = ((int) todayInfo.lipidsConsumed) + "g / " + ((int) todayInfo.lipidsCalculated) + "g";
        }
        return todayInfo;
    }

    /**
     * Targets must exist before percentages are taken and descriptions come last so their zeroing
     * wins. Each call builds a new TodayInfo and reloads the goal and the meals.
     */
    public MyNutriscaleSummaryInfoView.TodayInfo getTodayInfo() {
        return buildDescriptions(roundValues(applyColorArcs(addConsumedNutrients(createBaseInfo(), this.profileId, this.date))));
    }
}
