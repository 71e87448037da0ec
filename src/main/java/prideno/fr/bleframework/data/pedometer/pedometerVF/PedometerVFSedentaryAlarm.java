package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.Locale;

/**
 * Description des alarme de sédentarité (alarm qui conseille de bouger lorsque l'utilisateur reste trop longtemps inactif)
 */
public class PedometerVFSedentaryAlarm {

    /**
     * heure de début de validité de l'alarm sédentaire
     */
    private int startHour;
    /**
     * minute de début de validité de l'alarm sédentaire
     */
    private int startMinute;
    /**
     * heure de fin de validité de l'alarm sédentaire
     */
    private int endHour;
    /**
     * minutes de fin de validité de l'alarm sédentaire
     */
    private int endMinute;
    /**
     * intervalle de temps maximale entre deux mouvements do prenometre avant de declencache l'alarm sédentaire
     */
    private int interval;
    /**
     * représente le status d'activation l'alarm (true activé, false desactivé)
     */
    private boolean alarmEnable;
    /**
     * representation du jour lundi ou pas (true oui, false non)
     */
    private boolean mondayRepetition;
    /**
     * representation du jour mardi ou pas (true oui, false non)
     */
    private boolean tuesdayRepetition;
    /**
     * representation du jour mercredi ou pas (true oui, false non)
     */
    private boolean wednesdayRepetition;
    /**
     * representation du jour jeudi ou pas (true oui, false non)
     */
    private boolean thursdayRepetition;
    /**
     * representation du jour vendredi ou pas (true oui, false non)
     */
    private boolean fridayRepetition;
    /**
     * representation du jour samedi ou pas (true oui, false non)
     */
    private boolean saturdayRepetition;
    /**
     * representation du jour dimanche ou pas (true oui, false non)
     */
    private boolean sundayRepetition;

    /**
     * retourne la valeur de l'heure de fin de validité de l'alarm sédentaire
     *
     * @return une valeur d'heure
     */
    public int getEndHour() {
        return endHour;
    }

    /**
     * retourne la valeur des minutes de fin de validité de l'alarm sédentaire
     *
     * @return une valeur de minute
     */
    public int getEndMinute() {
        return endMinute;
    }

    /**
     * retourne la valeur de l'intervalle de temps maximale entre deux mouvements do prenometre avant de declencache l'alarm sédentaire
     *
     * @return une valeur d’intervalle
     */
    public int getInterval() {
        return interval;
    }

    /**
     * retourne la valeur de l'heure de début de validité de l'alarm sédentaire
     *
     * @return une valeur d'heure
     */
    public int getStartHour() {
        // Every int field starts at 0 and every flag at false. An instance that was never set
        // reads as 0:0 to 0:0, interval 0, disabled, with no days.
        return startHour;
    }

    /**
     * retourne la valeur des minutes de début de validité de l'alarm sédentaire
     *
     * @return une valeur de minute
     */
    public int getStartMinute() {
        return startMinute;
    }

    /**
     * représente le status d'activation l'alarm (true activé, false desactivé)
     *
     * @return une valeur booléenne
     */
    public boolean isAlarmEnable() {
        return alarmEnable;
    }

    /**
     * representation du jour vendredi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isFridayRepetition() {
        return fridayRepetition;
    }

    /**
     * representation du jour lundi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isMondayRepetition() {
        return mondayRepetition;
    }

    /**
     * representation du jour samedi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isSaturdayRepetition() {
        return saturdayRepetition;
    }

    /**
     * representation du jour dimanche ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isSundayRepetition() {
        return sundayRepetition;
    }

    /**
     * representation du jour jeudi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isThursdayRepetition() {
        return thursdayRepetition;
    }

    /**
     * representation du jour mardi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isTuesdayRepetition() {
        return tuesdayRepetition;
    }

    /**
     * representation du jour mercredi ou pas (true oui, false non)
     *
     * @return une valeur booléenne
     */
    public boolean isWednesdayRepetition() {
        return wednesdayRepetition;
    }

    /**
     * représente le status d'activation l'alarm (true activé, false desactivé)
     *
     * @param alarmEnable valeur à attribuer
     */
    public void setAlarmEnable(boolean alarmEnable) {
        // The enable flag is independent of the day flags. An enabled alarm with no day set can be
        // represented, and disabling it keeps the days as they were.
        this.alarmEnable = alarmEnable;
    }

    /**
     * attribue une heure de fin de validité de l'alarm sédentaire
     *
     * @param endHour valeur de l'heure à attribuer
     */
    public void setEndHour(int endHour) {
        // Stored as given, with no check against 0-23 or against the start time. An end earlier
        // than the start is accepted unchanged.
        this.endHour = endHour;
    }

    /**
     * attribue les minutes de fin de validité de l'alarm sédentaire
     *
     * @param endMinute valeur des minutes à attribuer
     */
    public void setEndMinute(int endMinute) {
        // Stored as given, with no 0-59 check.
        this.endMinute = endMinute;
    }

    /**
     * representation du jour vendredi ou pas (true oui, false non)
     *
     * @param fridayRepetition valeur à attribuer
     */
    public void setFridayRepetition(boolean fridayRepetition) {
        this.fridayRepetition = fridayRepetition;
    }

    /**
     * intervalle de temps maximale entre deux mouvements du perometre avant de declencache l'alarm sédentaire
     *
     * @param interval valeur à attribuer
     */
    public void setInterval(int interval) {
        // Stored as given. Zero or negative values are not rejected, and this class fixes no unit
        // for the interval.
        this.interval = interval;
    }

    /**
     * representation du jour lundi ou pas (true oui, false non)
     *
     * @param mondayRepetition valeur à attribuer
     */
    public void setMondayRepetition(boolean mondayRepetition) {
        // The seven day flags are independent of each other. Setting one never clears or sets
        // another.
        this.mondayRepetition = mondayRepetition;
    }

    /**
     * representation du jour samedi ou pas (true oui, false non)
     *
     * @param saturdayRepetition valeur à attribuer
     */
    public void setSaturdayRepetition(boolean saturdayRepetition) {
        this.saturdayRepetition = saturdayRepetition;
    }

    /**
     * heure de début de validité de l'alarm sédentaire
     *
     * @param startHour valeur à attribuer
     */
    public void setStartHour(int startHour) {
        // Stored as given, with no check against 0-23. Start and end are kept as four separate
        // fields, never combined or compared here.
        this.startHour = startHour;
    }

    /**
     * minute de début de validité de l'alarm sédentaire
     *
     * @param startMinute valeur à attribuer
     */
    public void setStartMinute(int startMinute) {
        // Stored as given, with no 0-59 check.
        this.startMinute = startMinute;
    }

    /**
     * representation du jour dimanche ou pas (true oui, false non)
     *
     * @param sundayRepetition valeur à attribuer
     */
    public void setSundayRepetition(boolean sundayRepetition) {
        this.sundayRepetition = sundayRepetition;
    }

    /**
     * representation du jour jeudi ou pas (true oui, false non)
     *
     * @param thursdayRepetition valeur à attribuer
     */
    public void setThursdayRepetition(boolean thursdayRepetition) {
        this.thursdayRepetition = thursdayRepetition;
    }

    /**
     * representation du jour mardi ou pas (true oui, false non)
     *
     * @param tuesdayRepetition valeur à attribuer
     */
    public void setTuesdayRepetition(boolean tuesdayRepetition) {
        this.tuesdayRepetition = tuesdayRepetition;
    }

    /**
     * representation du jour mercredi ou pas (true oui, false non)
     *
     * @param wednesdayRepetition valeur à attribuer
     */
    public void setWednesdayRepetition(boolean wednesdayRepetition) {
        this.wednesdayRepetition = wednesdayRepetition;
    }

    /**
     * %d is formatted with the default locale's digits, so the text can differ between devices.
     * Treat it as display output, not a format to parse back.
     */
    @Override
    public String toString() {
        // Start 8:05, end 18:30, interval 60, enabled, Monday and Friday gives "[8:5]->[18:30]: 60
        // [true](true false false false true false false)". Times are not zero-padded, and the
        // days always run Monday first to Sunday last, matching field order.
        return String.format(Locale.getDefault(), "[%d:%d]->[%d:%d]: %d [%s](%s %s %s %s %s %s %s)",
                startHour,
                startMinute,
                endHour,
                endMinute,
                interval,
                alarmEnable ? "true" : "false",
                mondayRepetition ? "true" : "false",
                tuesdayRepetition ? "true" : "false",
                wednesdayRepetition ? "true" : "false",
                thursdayRepetition ? "true" : "false",
                fridayRepetition ? "true" : "false",
                saturdayRepetition ? "true" : "false",
                sundayRepetition ? "true" : "false"
        );
    }

}
