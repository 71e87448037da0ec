/*
 * A holder for one heart-rate record: a packet size and offset, the record's date, the three zone
 * thresholds with time spent in each zone, a resting value and a list of individual samples.
 * Several accessors use names that differ from their fields; getAerobicThreshold returns aerobicHR
 * and getBurnFatDuration returns fatBurningHRDuration, for example. All values are stored as
 * given, with no checks and no links between fields.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

import java.util.ArrayList;

public class PedometerVFHRData {
    /**
     * Packet size and offset are stored as given; the class never uses them to index hrItems.
     */
    private int packetSize;
    private int offset;
    /**
     * The record date is kept as three separate ints with no calendar check, so a month of 13 is
     * accepted.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Set separately from hrItems and never compared with its size, so the two can disagree.
     */
    private int hrItemSize;
    private int silenceHR;
    /**
     * Zone thresholds, read and written through the getters and setters whose names end in
     * Threshold.
     */
    private int fatBurningHR;
    private int aerobicHR;
    private int limitHR;
    /**
     * Time spent in each zone, read and written through the getters and setters whose names end in
     * Duration.
     */
    private int fatBurningHRDuration;
    private int aerobicHRDuration;
    private int limitHRDuration;
    /**
     * Null until setHrItems is called, so callers must check for null before iterating.
     */
    private ArrayList<PedometerVFHRItem> hrItems;

    public int getAerobicDuration() {
        return aerobicHRDuration;
    }

    public int getAerobicThreshold() {
        return aerobicHR;
    }

    public int getBurnFatDuration() {
        return fatBurningHRDuration;
    }

    public int getBurnFatThreshold() {
        return fatBurningHR;
    }

    public int getDay() {
        return day;
    }

    public int getHrItemSize() {
        return hrItemSize;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it show up in this record.
     */
    public ArrayList<PedometerVFHRItem> getHrItems() {
        return hrItems;
    }

    public int getLimitDuration() {
        return limitHRDuration;
    }

    public int getLimitThreshold() {
        return limitHR;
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

    public int getSilenceHR() {
        return silenceHR;
    }

    public int getYear() {
        return year;
    }

    public void setAerobicDuration(int aerobicDuration) {
        this.aerobicHRDuration = aerobicDuration;
    }

    public void setAerobicThreshold(int aerobicThreshold) {
        this.aerobicHR = aerobicThreshold;
    }

    public void setBurnFatDuration(int burnFatDuration) {
        this.fatBurningHRDuration = burnFatDuration;
    }

    public void setBurnFatThreshold(int burnFatThreshold) {
        this.fatBurningHR = burnFatThreshold;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public void setHrItemSize(int itemSize) {
        this.hrItemSize = itemSize;
    }

    /**
     * Keeps the caller's list rather than a copy, and does not update hrItemSize.
     */
    public void setHrItems(ArrayList<PedometerVFHRItem> pedometerVFHRItems) {
        this.hrItems = pedometerVFHRItems;
    }

    public void setLimitDuration(int limitDuration) {
        this.limitHRDuration = limitDuration;
    }

    public void setLimitThreshold(int limitThreshold) {
        this.limitHR = limitThreshold;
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

    public void setSilenceHR(int silenceHR) {
        this.silenceHR = silenceHR;
    }

    public void setYear(int year) {
        this.year = year;
    }
}
