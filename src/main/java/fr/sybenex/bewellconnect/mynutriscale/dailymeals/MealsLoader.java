package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

import fr.sybenex.bewellconnect.mynutriscale.dal.MealDao;
import fr.sybenex.bewellconnect.mynutriscale.summary.DailyMeals;

import java.util.Date;

public class MealsLoader {

    /**
     * Fills the day's four meal slots for the user, with one lookup per meal type.
     */
    public DailyMeals loadDailyMeals(String userId, Date date) {
        DailyMeals dailyMeals = new DailyMeals();
        dailyMeals.setBreakfast(MealDao.findBreakfastMeal(date, userId));
        dailyMeals.setLunch(MealDao.findLunchfastMeal(date, userId));
        dailyMeals.setDinner(MealDao.findDinnerfastMeal(date, userId));
        dailyMeals.setSnack(MealDao.findSnackfastMeal(date, userId));

        return dailyMeals;
    }
}
