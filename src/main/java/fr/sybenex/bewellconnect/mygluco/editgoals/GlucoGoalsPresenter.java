/*
 * Loads, validates, saves and formats glucose goals for the edit screen, which reads each goal
 * getter and getAllowedRange as a two-element {low, high} array.
 */
package fr.sybenex.bewellconnect.mygluco.editgoals;

public interface GlucoGoalsPresenter {

    double [] getHyperHypoGoals();

    double [] getPreMealGoals();

    double [] getPostMealGoals();

    double [] getEveningGoals();

    double [] getNightGoals();

    double [] getAllowedRange();

    /**
     * Each validate method returns -1 for an accepted value; any other result is treated as a
     * message string resource id.
     */
    int validateHypo(double hypo);

    int validateHyper(double hyper);

    int validatePreMeal(double from, double to);

    int validatePostMeal(double from, double to);

    int validateEvening(double from, double to);

    int validateNight(double from, double to);

    void release();

    void saveGoals();

    void load();

    void restoreDefaults();

    String formatValue(double value);
}
