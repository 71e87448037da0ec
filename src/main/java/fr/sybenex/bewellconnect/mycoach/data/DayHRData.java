/*
 * Holds one day of heart-rate measurements and builds it from a pedometer's per-day record. from()
 * anchors the day at local midnight through getBeginningOfDate and turns each item's minute offset
 * into an absolute timestamp, marking the result not synced. The other members are plain
 * accessors. from() does not set device MAC and model, so they stay null unless set later.
 */
package fr.sybenex.bewellconnect.mycoach.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRData;
import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFHRItem;

public class DayHRData implements Serializable {
    private long beginningOfDay;
    private String deviceMac;
    private String deviceModel;

    private DayHRMeasurement[] measurements;
    private int syncStatus;

    /**
     * Values stored in syncStatus; from() always starts a day at STATUS_NOT_SYNCED.
     */
    public static int STATUS_SYNCED = 1;
    public static int STATUS_NOT_SYNCED = 2;

    /**
     * Shared instance with every field at its default: null array and strings, zero time and
     * status 0.
     */
    public static DayHRData EMPTY = new DayHRData();


    public static DayHRData from(PedometerVFHRData pedometerData) {

        DayHRData result = new DayHRData();
        Date date = getBeginningOfDate(pedometerData);

        // An empty item list yields an empty array, not null.
        DayHRData.DayHRMeasurement[] measurements = new DayHRData.DayHRMeasurement[pedometerData.getHrItems().size()];

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Offsets are deltas from the previous item, so their running sum is added to midnight.
        // Offsets 10, 5 and 30 give 00:10, 00:15 and 00:45.
        int cumulativeOffset = 0;
        for (int i = 0; i < pedometerData.getHrItems().size(); i++) {
            PedometerVFHRItem item = pedometerData.getHrItems().get(i);
            measurements[i] = new DayHRData.DayHRMeasurement();
            String dateString = date + "| " + item.getOffset() + "&" + item.getHr() + " -> ";
            // Resetting to midnight before adding the running total keeps earlier offsets from
            // being counted twice.
            calendar.setTime(date);
            cumulativeOffset += item.getOffset();
            calendar.add(Calendar.MINUTE, cumulativeOffset);
            measurements[i].setHrValue(item.getHr());
            measurements[i].setTimestamp(calendar.getTime().getTime());

        }

        result.setSyncStatus(DayHRData.STATUS_NOT_SYNCED);
        result.setMeasurements(measurements);
        result.setBeginningOfDay(date.getTime());
        return result;
    }


    public static class DayHRMeasurement implements Serializable {

        private int hrValue;
        private long timestamp;

        public int getHrValue() {
            return hrValue;
        }

        public long getTimestamp() {
            return timestamp;
        }

        public void setHrValue(int hrValue) {
            this.hrValue = hrValue;
        }

        public void setTimestamp(long timestamp) {
            this.timestamp = timestamp;
        }
    }

    /**
     * Starts from the current time, sets the record's year, month and day, then removes the time
     * of day.
     */
    public static Date getBeginningOfDate(PedometerVFHRData pedometerData) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, pedometerData.getYear());
        // Calendar months count from 0, so a device month of 3 becomes index 2.
        calendar.set(Calendar.MONTH, pedometerData.getMonth() - 1);
        calendar.set(Calendar.DAY_OF_MONTH, pedometerData.getDay());

        int[] pickedFields = new int[]{
                Calendar.HOUR_OF_DAY,
                Calendar.MINUTE,
                Calendar.SECOND,
                Calendar.MILLISECOND};
        // Clears the time fields left over from the current time.
        for (int i = 0; i < pickedFields.length; ++i)
            calendar.clear(pickedFields[i]);

        // Clearing HOUR_OF_DAY leaves HOUR and AM_PM set, so an afternoon current time could still
        // resolve to 12 or later. Setting the hour to its minimum, 0, pins the result to midnight.
        calendar.set(Calendar.HOUR_OF_DAY, calendar.getActualMinimum(Calendar.HOUR_OF_DAY));

        return calendar.getTime();
    }

    public long getBeginningOfDay() {
        return beginningOfDay;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public DayHRMeasurement[] getMeasurements() {
        return measurements;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setBeginningOfDay(long beginningOfDay) {
        this.beginningOfDay = beginningOfDay;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setMeasurements(DayHRMeasurement[] measurements) {
        this.measurements = measurements;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }
}
