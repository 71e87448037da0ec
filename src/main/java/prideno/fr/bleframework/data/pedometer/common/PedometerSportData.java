/*
 * Mutable holder for one pedometer activity record: a date, totals for steps, calories, distance
 * and duration, offset, time span and packet fields, plus a list of PedometerSportItem entries.
 * Fields are set only through setters and default to zero or null. Nothing derives one value from
 * another.
 */
package prideno.fr.bleframework.data.pedometer.common;

import java.util.ArrayList;

public class PedometerSportData {
    /**
     * sportItemSize is not tied to sportItems.size(), and nothing updates one when the other
     * changes.
     */
    private int calorie, day, distance, duration, month, offset, packetSize, sportItemSize, step, timeSpan, year;
    /**
     * Package-private, unlike the other fields, so classes in this package can read or replace the
     * list directly; it stays null until set.
     */
    ArrayList<PedometerSportItem> sportItems;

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

    public int getOffset() {
        return offset;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getSportItemSize() {
        return sportItemSize;
    }

    /**
     * Hands back the stored list, not a copy, and setSportItems keeps the caller's reference in
     * the same way.
     */
    public ArrayList<PedometerSportItem> getSportItems() {
        return sportItems;
    }

    public int getStep() {
        return step;
    }

    public int getTimeSpan() {
        return timeSpan;
    }

    public int getYear() {
        return year;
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

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setSportItemSize(int sportItemSize) {
        this.sportItemSize = sportItemSize;
    }

    public void setSportItems(ArrayList<PedometerSportItem> sportItems) {
        this.sportItems = sportItems;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTimeSpan(int timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
