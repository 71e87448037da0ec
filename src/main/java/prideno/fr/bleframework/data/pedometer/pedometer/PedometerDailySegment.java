/*
 * Holds one time slice of a pedometer day: activity totals in day mode 0, or sleep index values in
 * night mode 1, with a date and a timeScale counted in 15-minute units. toString picks its layout
 * from mode and turns timeScale into hours and minutes.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

public class PedometerDailySegment {
    /**
     * These are the values of mode, matching the literals 0 and 1 that toString compares against.
     */
    public static final int DAILY_SEGMENT_DAY_MODE = 0;
    public static final int DAILY_SEGMENT_NIGHT_MODE = 1;
    int aerobicStep,
            calorie,
            distance,
            mode,
            step, timeScale;

    /**
     * Read only in night mode, where toString reads indexes 0 to 7, so it must hold at least eight
     * entries when mode is 1.
     */
    Integer[] sleepIndex;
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

    public int getMode() {
        return mode;
    }

    public int getMonth() {
        return month;
    }

    public Integer[] getSleepIndex() {
        return sleepIndex;
    }

    public int getStep() {
        return step;
    }

    public int getTimeScale() {
        return timeScale;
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

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    /**
     * Stores the caller's array reference, so later edits to that array change what toString
     * prints.
     */
    public void setSleepIndex(Integer[] sleepIndex) {
        this.sleepIndex = sleepIndex;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTimeScale(int timeScale) {
        this.timeScale = timeScale;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String toString() {
        StringBuilder stringBuilder;
        if (this.mode == 0) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(day);
            stringBuilder.append("/");
            stringBuilder.append(month);
            stringBuilder.append("/");
            stringBuilder.append(year);
            stringBuilder.append(" ");
            // timeScale 38 gives 570 minutes, printed as 9h30. Minutes are not zero-padded, so 37
            // prints 9h15 and 36 prints 9h0.
            stringBuilder.append((timeScale * 15) / 60);
            stringBuilder.append("h");
            stringBuilder.append((timeScale * 15) % 60);
            stringBuilder.append(" calorie ");
            // Calorie and distance are divided by 100 for display, so calorie 250 prints as 2.5
            // kcal.
            stringBuilder.append(((float) calorie) / 100.0f);
            stringBuilder.append(" kcal step ");
            stringBuilder.append(step);
            stringBuilder.append(" distance ");
            stringBuilder.append(((float) distance) / 100.0f);
            stringBuilder.append(" km aerobic step ");
            stringBuilder.append(aerobicStep);
        } else if (this.mode == 1) {
            stringBuilder = new StringBuilder();
            stringBuilder.append(day);
            stringBuilder.append("/");
            stringBuilder.append(month);
            stringBuilder.append("/");
            stringBuilder.append(year);
            stringBuilder.append(" ");
            stringBuilder.append((timeScale * 15) / 60);
            stringBuilder.append("h");
            stringBuilder.append((timeScale * 15) % 60);
            stringBuilder.append(" [");
            // Each element goes through StringBuilder.append(Object), so a null element prints as
            // "null" rather than throwing.
            stringBuilder.append(sleepIndex[0]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[1]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[2]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[3]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[4]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[5]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[6]);
            stringBuilder.append(",");
            stringBuilder.append(sleepIndex[7]);
            stringBuilder.append(",]");
        } else {
            // Any other mode falls back to Object.toString, which gives the class name and hash
            // code.
            return super.toString();
        }
        return stringBuilder.toString();
    }
}
