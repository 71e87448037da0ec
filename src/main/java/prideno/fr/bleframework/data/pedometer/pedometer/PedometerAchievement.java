/*
 * Plain holder for a dated pedometer achievement record with speed, ex and achievement values, all
 * ints set through setters and printed by toString.
 */
package prideno.fr.bleframework.data.pedometer.pedometer;

public class PedometerAchievement {
    private int achievement;
    private int day;
    private int ex;
    private int month;
    private int speed;
    private int year;

    public int getAchievement() {
        return achievement;
    }

    public int getDay() {
        return day;
    }

    public int getEx() {
        return ex;
    }

    public int getMonth() {
        return month;
    }

    public int getSpeed() {
        return speed;
    }

    public int getYear() {
        return year;
    }

    public void setAchievement(int achievement) {
        this.achievement = achievement;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setEx(int ex) {
        this.ex = ex;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setYear(int year) {
        this.year = year;
    }

    /**
     * Prints the date day first: day 5, month 3, year 20 with speed 4, ex 0 and achievement 90
     * gives "5/3/20 speed 4 ex 0 achievement 90", with no padding or range check.
     */
    public String toString() {
        return "" + day + "/" + month + "/" + year + " speed " + speed + " ex " + ex + " achievement " + achievement;
    }
}
