/*
 * Mutable holder for one pedometer sleep record: a date (year, month, day), an end time, counts
 * and durations for awake, light and deep sleep, packet bookkeeping fields, and a list of
 * PedometerSleepItem entries. Every field starts at zero or null and is filled only through
 * setters. Nothing here derives one value from another or checks that the values agree.
 */
package prideno.fr.bleframework.data.pedometer.common;

import java.util.ArrayList;

public class PedometerSleepData {
    /**
     * Nothing ties these counts and durations to each other, or sleepItemSize to the real length
     * of sleepItems, so callers have to keep them consistent.
     */
    private int awakeCount, day, deepSleepCount, deepSleepDuration, duration,
            endHour, endMinute, lightSleepCount, lightSleepDuration, month,
            packetSize, sleepItemSize, year;
    /**
     * Null until setSleepItems is called, so readers must handle a null list.
     */
    private ArrayList<PedometerSleepItem> sleepItems;

    public int getAwakeCount() {
        return awakeCount;
    }

    public int getDay() {
        return day;
    }

    public int getDeepSleepCount() {
        return deepSleepCount;
    }

    public int getDeepSleepDuration() {
        return deepSleepDuration;
    }

    public int getDuration() {
        return duration;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public int getLightSleepCount() {
        return lightSleepCount;
    }

    public int getLightSleepDuration() {
        return lightSleepDuration;
    }

    public int getMonth() {
        return month;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public int getSleepItemSize() {
        return sleepItemSize;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public ArrayList<PedometerSleepItem> getSleepItems() {
        return sleepItems;
    }

    public int getYear() {
        return year;
    }

    public void setAwakeCount(int awakeCount) {
        this.awakeCount = awakeCount;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setDeepSleepCount(int deepSleepCount) {
        this.deepSleepCount = deepSleepCount;
    }

    public void setDeepSleepDuration(int deepSleepDuration) {
        this.deepSleepDuration = deepSleepDuration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEndHour(int endHour) {
        this.endHour = endHour;
    }

    public void setEndMinute(int endMinute) {
        this.endMinute = endMinute;
    }

    public void setLightSleepCount(int lightSleepCount) {
        this.lightSleepCount = lightSleepCount;
    }

    public void setLightSleepDuration(int lightSleepDuration) {
        this.lightSleepDuration = lightSleepDuration;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setPacketSize(int packetSize) {
        this.packetSize = packetSize;
    }

    public void setSleepItemSize(int sleepItemSize) {
        this.sleepItemSize = sleepItemSize;
    }

    /**
     * Keeps the caller's list reference rather than a copy.
     */
    public void setSleepItems(ArrayList<PedometerSleepItem> sleepItems) {
        this.sleepItems = sleepItems;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
