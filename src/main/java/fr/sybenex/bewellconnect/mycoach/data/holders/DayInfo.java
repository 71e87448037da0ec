/*
 * Holds one day of pedometer data as Segments keyed by start time in milliseconds, built from
 * Measurements and turned back into Measurements. Dashboard measurements are grouped by calendar
 * day. Segments with an equal timestamp are combined through addPedometerSegment, and later
 * measurements of the same day go through merge. merge and mergeFromServer decide per timestamp
 * whether an incoming segment replaces a local one, merge using the existing segment's SyncFlag.
 * mergedSegments and toMeasurementsList walk the map in HashMap order, so their output order is
 * unspecified.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mycoach.data.logic.CoachLogic;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DayInfo implements Serializable {
    public static final String TAG = DayInfo.class.getSimpleName();
    private String deviceMac;
    private String deviceModel;
    private String profileId;
    /**
     * Keyed by Segment.getDate().getTime(), so there is at most one Segment per millisecond; a
     * segment added at a taken key absorbs the old one.
     */
    private Map<Long, Segment> pedometerData = new HashMap<>();
    private int type;
    private Date date;


    public DayInfo() {
    }

    public DayInfo(Date date) {
        this.date = date;
    }

    /**
     * Returns null for null input. A pair becomes a SERVER-flagged segment only when the
     * measurements come from a connected device; otherwise the day gets a date but no segments.
     * The step total feeds only the debug log and is not stored.
     */
    public static DayInfo from(Measurements measurements) {
        if (measurements == null) {
            return null;
        }
        final DayInfo dayInfo = new DayInfo();
        dayInfo.setDate(measurements.getDate());
        int steps = 0;
        if (measurements.getData() != null) {
            List<ValueUnitPair> pairList = measurements.getData();
            for (ValueUnitPair pair : pairList) {
                if (measurements.isConnectedDeviceData()) {
                    Segment segment = Segment.from(pair, SyncFlag.SERVER);
                    dayInfo.addPedometerSegment(segment);
                }

                if (pair.getFieldName().equals("Number of steps in unspecified time Pedometer")) {
                    steps += pair.getFloatValue(0f);
                }
            }
        }
        Logs.d(TAG, "steps=" + steps);
        return dayInfo;
    }

    /**
     * Days are keyed by dd/MM/yyyy in the default time zone. Measurements at 08:00 and 21:00 on
     * the same date end in one DayInfo: the first is stored and the second merged into it. Returns
     * null when the item or its list is null.
     */
    public static List<DayInfo> from(DashboardResponseItem dashboardResponseItem) {
        if (dashboardResponseItem == null || dashboardResponseItem.getMeasurements() == null) {
            return null;
        }
        Map<String, DayInfo> day = new HashMap<>();
        List<Measurements> measurementsList = dashboardResponseItem.getMeasurements();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        for (Measurements measurements : measurementsList) {
            DayInfo dayInfo = DayInfo.from(measurements);
            String key = simpleDateFormat.format(measurements.getDate());
            if (day.containsKey(key)) {
                DayInfo temp = day.get(key);
                temp.merge(dayInfo);
            } else {
                day.put(key, dayInfo);
            }
        }
        List<DayInfo> dayInfoList = new ArrayList<>();
        for (String key : day.keySet()) {
            dayInfoList.add(day.get(key));
        }
        return dayInfoList;
    }

    /**
     * At a taken timestamp the incoming segment absorbs the stored one. Its calories are first
     * recomputed by CoachLogic from its own steps, when positive. Then steps and running steps are
     * summed, and distance too while a current profile exists. Stored 300 steps plus incoming 200
     * gives 500. The incoming object always becomes the map entry.
     */
    public void addPedometerSegment(Segment segment) {
        if (pedometerData.containsKey(segment.getDate().getTime())) {
            Segment segment1 = pedometerData.get(segment.getDate().getTime());
            if (segment.getSteps() > 0) {
                segment.setCalories(CoachLogic.computeKcalFromSteps(segment.getSteps()));
            }
            segment.setSteps(segment.getSteps() + segment1.getSteps());
            if (Dao.profile().getCurrentProfile() != null) {
                segment.setDistance(segment.getDistance() + segment1.getDistance());
            }
            segment.setRunningSteps(segment.getRunningSteps() + segment1.getRunningSteps());
        }
        pedometerData.put(segment.getDate().getTime(), segment);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || DayInfo.class != obj.getClass()) {
            return false;
        }
        DayInfo dayInfo = (DayInfo) obj;
        // Only type, segments and date take part; device MAC, model and profile id are ignored.
        if (type != dayInfo.type) {
            return false;
        }
        if (!pedometerData.equals(dayInfo.pedometerData)) {
            return false;
        }
        return date.equals(dayInfo.date);
    }

    public Date getDate() {
        return this.date;
    }

    public String getDeviceMac() {
        return this.deviceMac;
    }

    public String getDeviceModel() {
        return this.deviceModel;
    }

    public void getManualDataInInterval(long segmentDate, Segment segment) {
        List<Segment> manualData = new ArrayList<>();
        for (Segment s : manualData) {
            segment.merge(s);
        }
    }

    public Map<Long, Segment> getPedometerData() {
        return this.pedometerData;
    }

    public String getProfileId() {
        return this.profileId;
    }

    public int getType() {
        return this.type;
    }

    @Override
    public int hashCode() {
        // Built from the same three fields as equals, so equal days hash alike.
        return (((this.pedometerData.hashCode() * 31) + this.type) * 31) + this.date.hashCode();
    }

    /**
     * Timestamps missing here are added. At a shared timestamp the incoming segment replaces the
     * local one only when the local flag is PEDOMETER_DO_NOT_SYNC. SERVER, PEDOMETER_SERVER,
     * PEDOMETER_LOCAL and any other flag keep the local segment; the first three branches only
     * log.
     */
    public void merge(DayInfo dayInfo) {
        Logs.d(TAG, "*****************************************************");
        for (Long time : dayInfo.pedometerData.keySet()) {
            if (this.pedometerData.containsKey(time)) {
                Segment segment = this.pedometerData.get(time);
                SyncFlag flag = segment.getSyncFlag();
                if (flag == SyncFlag.SERVER || flag == SyncFlag.PEDOMETER_SERVER) {
                    Logs.d(TAG, "2 merge() SERVER local=" + segment);
                    Logs.d(TAG, "2 merge() SERVER server=" + dayInfo.pedometerData.get(time));
                } else if (flag == SyncFlag.PEDOMETER_LOCAL) {
                    Logs.d(TAG, "3 merge() PEDOMETER_LOCAL local=" + segment);
                    Logs.d(TAG, "3 merge() PEDOMETER_LOCAL server=" + dayInfo.pedometerData.get(time));
                } else if (flag == SyncFlag.PEDOMETER_DO_NOT_SYNC) {
                    Logs.d(TAG, "4 merge() PEDOMETER_DO_NOT_SYNC local=" + segment);
                    Logs.d(TAG, "4 merge() PEDOMETER_DO_NOT_SYNC server=" + dayInfo.pedometerData.get(time));
                    this.pedometerData.put(time, dayInfo.pedometerData.get(time));
                }
            } else {
                Logs.d(TAG, "0 merge() add " + dayInfo.pedometerData.get(time));
                this.pedometerData.put(time, dayInfo.pedometerData.get(time));
            }
        }
    }

    /**
     * Unlike merge, every incoming segment overwrites the local one at its timestamp whatever its
     * flag; timestamps present only here stay.
     */
    public void mergeFromServer(DayInfo dayInfo) {
        for (Long time : dayInfo.pedometerData.keySet()) {
            this.pedometerData.put(time, dayInfo.pedometerData.get(time));
        }
    }

    /**
     * The list holds the map's own Segment objects, so changing them changes this day.
     */
    public List<Segment> mergedSegments() {
        List<Segment> segment = new ArrayList<>();
        for (Long time : pedometerData.keySet()) {
            Segment merged = pedometerData.get(time);
            getManualDataInInterval(time, merged);
            segment.add(merged);
        }
        return segment;
    }

    public void setDate(Date date) {
        this.date = date;
    }


    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }


    /**
     * Keeps the given map reference, so later changes made through either side are shared.
     */
    public void setPedometerData(Map<Long, Segment> pedometerData) {
        this.pedometerData = pedometerData;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public void setType(int type) {
        this.type = type;
    }


    /**
     * Each segment becomes its own Measurements marked with measure mode Connected Device;
     * segments are not combined.
     */
    public List<Measurements> toMeasurementsList() {
        List<Measurements> measurementsList = new ArrayList<>();
        for (Long time : pedometerData.keySet()) {
            Segment merged = pedometerData.get(time);
            getManualDataInInterval(time, merged);
            Measurements m = merged.toMeasurements();
            m.setMeasureMode("Connected Device");
            measurementsList.add(m);

        }
        return measurementsList;
    }

    @Override
    public String toString() {
        StringBuilder pedometer = new StringBuilder();
        StringBuilder manual = new StringBuilder();
        int index = 0;
        for (Long time : pedometerData.keySet()) {
            Segment segment = pedometerData.get(time);
            pedometer.append("segment: ").append(index).append(' ').append(segment.toString()).append("\n");
            index++;
        }

        return "DayInfo{" +
                "pedometerData=" + pedometer.toString() +
                "manualData=" + manual.toString() +
                "size=" + pedometerData.keySet().size() +
                ", type=" + type +
                ", date=" + date +
                '}';
    }
}
