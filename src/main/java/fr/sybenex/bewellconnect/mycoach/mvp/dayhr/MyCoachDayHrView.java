package fr.sybenex.bewellconnect.mycoach.mvp.dayhr;

import fr.sybenex.bewellconnect.mycoach.data.DayHRData;

import java.util.List;

/**
 * Coach day heart rate View
 */

public interface MyCoachDayHrView {
    /**
     * Called on the main thread with zero values removed, sorted by ascending timestamp.
     */
    void showMeasurements(List<DayHRData.DayHRMeasurement> list);
}
