/*
 * Callbacks that deliver a loaded day of meals, a finished save or a load failure.
 */
package fr.sybenex.bewellconnect.mynutriscale.dailymeals;

interface DailyMealsCallback {

    void onDailyInfoLoaded(DailyMeals2 dailyInfo);

    void onMealsSaved();

    void onLoadError();

}
