/*
 * Queries MealDao once per slot for the given user and date and collects the breakfast, lunch,
 * dinner and snack meals into one DailyMeals. A slot whose lookup returns null stays null, and the
 * presenter then builds no group for it.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.summary.DailyMeals;

import java.util.Date;

public class MealsLoader {

    public DailyMeals loadDailyMeals(String userId, Date date) {
        DailyMeals dailyMeals = new DailyMeals();
        dailyMeals.setBreakfast(MealDao.findBreakfastMeal(date, userId));
        dailyMeals.setLunch(MealDao.findLunchMeal(date, userId));
        dailyMeals.setDinner(MealDao.findDinnerMeal(date, userId));
        dailyMeals.setSnack(MealDao.findSnackMeal(date, userId));

        return dailyMeals;
    }
}
