/*
 * Loads one day's heart rate samples for the current profile off the main thread and hands them to
 * the attached view. loadDayHr first asks the repository to refresh the local copy from the
 * server. It then reads the stored samples, drops zero readings, orders them by time and posts the
 * list back through a main-looper handler. setView must be called before a load finishes, since
 * the view field is read only when the posted task runs.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.dayhr;

import android.os.Handler;
import android.os.Looper;

import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Coach day heart rate Presenter
 */

public class MyCoachDayHrPresenter implements MyCoachDayHrPresenterContract{

    private MyCoachDayHrRepository repository = new MyCoachDayHrRepository();
    private MyCoachDayHrView view;
    /**
     * Bound to the main looper so showMeasurements runs on the UI thread, even though the loading
     * happens on a worker thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void setView(MyCoachDayHrView view) {
        this.view = view;
    }

    @Override
    public void loadDayHr(final Date date) {
        // Each call starts its own thread, which the repository's blocking network wait requires.
        new Thread(new Runnable() {
            @Override
            public void run() {
                repository.syncDayHrData(Dao.profile().getCurrentProfile().getId(), date);
                final List<DayHRData.DayHRMeasurement> list = repository.getDayHrMeasurements(Dao.profile().getCurrentProfile().getId(), date);
                List<DayHRData.DayHRMeasurement> listToDel = new ArrayList<>();
                for (DayHRData.DayHRMeasurement m: list) {
                    // A value of 0 counts as no reading and is dropped; collecting first and
                    // removing afterwards avoids changing the list while iterating it.
                    if (m.getHrValue() == 0) {
                        listToDel.add(m);
                    }
                }
                list.removeAll(listToDel);
                // Ascending by timestamp, e.g. samples at 1000 and 500 end up as 500, 1000.
                Collections.sort(list, new Comparator<DayHRData.DayHRMeasurement>() {
                    @Override
                    public int compare(DayHRData.DayHRMeasurement lhs, DayHRData.DayHRMeasurement rhs) {
                        return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        view.showMeasurements(list);
                    }
                });
            }
        }).start();
    }
}
