/*
 * Holds one day of pedometer totals (steps, aerobic steps, calories, distance and duration) with
 * its date, and formats them for reading in toString.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

public class PedometerDailyInfo {
    /**
     * Package-private fields, so other classes in this package can write them without the setters.
     */
    int aerobicStep,
            calorie,
            distance,
            duration,
            step;
    int day, month, year;

    public int getAerobicStep() {
        return aerobicStep;
    }

    public int getCalorie() {
        return calorie;
    }

    public int getDay() {
        return day;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public int getMonth() {
        return month;
    }

    public int getStep() {
        return step;
    }

    public int getYear() {
        return year;
    }

    public void setAerobicStep(int aerobicStep) {
        this.aerobicStep = aerobicStep;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String toString() {
        // Calorie and distance are divided by 100 for display, so calorie 12345 prints as 123.45
        // kcal and distance 250 as 2.5 km. Duration is printed as is, and the date fields are not
        // shown.
        return "step " + this.step + " aerobic step " + this.aerobicStep + " calorie " + ((float) this.calorie) / 100.0f + " kcal distance " + (((float) this.distance) / 100.0f) + " km duration " + this.duration + "min";
    }
}
