/*
 * Operations the goal-editing screen asks of its logic: setting and reading the normal and danger
 * thresholds, checking that they are valid, restoring the defaults and saving.
 */
package fr.sybenex.bewellconnect.mythermo.editgoals;

public interface EditGoalsPresenter {
    void save();

    void setNormalTemperature(double value);

    void restoreDefaults();

    void setDangerTemperature(double value);

    void refreshView();

    double getNormalTemperature();

    double[] getTemperatureRange();

    boolean isValid();

    double getDangerTemperature();
}
