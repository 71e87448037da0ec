/*
 * Fetches one day's heart rate samples from the server into the local store and reads them back
 * for display. syncDayHrData blocks on a network request and turns the coach module's "Heart rate"
 * entries into measurements. It drops duplicate timestamps, sorts the rest and saves the day.
 * getDayHrMeasurements then reads whatever is stored, whether or not the sync succeeded. Because
 * the sync waits up to ten seconds on a future, it must be called off the main thread, as the
 * presenter does.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.dayhr;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.DayInfoDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.ConnectionMonitor;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Coach day heart rate Repository
 */

class MyCoachDayHrRepository {

    private static final String TAG = "MyCoachDayHrRepository";

    /**
     * Used for reading a day's record; saving goes through Dao.coach() instead.
     */
    private DayInfoDao dayHrDao = DaoFactory.getFactory().getDayInfoDao();

    public List<DayHRData.DayHRMeasurement> getDayHrMeasurements(String userId, Date date) {
        // Looks up the current profile's stored record for the day. The result is a fresh mutable
        // list so callers can filter and sort it, or an empty one when nothing is stored.
        DayHRData data = dayHrDao.getHeartRate(Dao.profile().getCurrentProfile().getId(), date);
        if (data != null && data.getMeasurements() != null) {
            return new ArrayList<>(Arrays.asList(data.getMeasurements()));
        }
        return new ArrayList<>();
    }

    public void syncDayHrData(String userId, Date date) {
        // Offline, nothing is fetched and readers fall back to previously stored data.
        if (!ConnectionMonitor.isConnectedToNetwork(BWCApp.getAppContext())) {
            return;
        }
        //adjust data boundaries to start/end dates
        date = DateUtils2.getStartOfCurrentDay(date);
        // Both bounds come from the normalised date, so any time within a day queries that whole
        // day.
        Date endDate = DateUtils2.getEndOfDay(date);

        //request data from the server
        RequestManager requestManager = RequestManager.Instance;
        // Cancels any earlier request with the same tag, so only the newest heart rate fetch stays
        // in flight.
        requestManager.cancelRequestsByTag("TOKEN_GET_HR_ITEMS");
        final RequestFuture<DashboardResponseItem[]> future = RequestFuture.newFuture();
        // The dates and the module name fill the endpoint template, then the "[replace]"
        // placeholder is swapped for the user id.
        final String url = API.GET_HR_DATA.formatUrl(DateUtils2.formatDate(date), DateUtils2.formatDate(endDate),
                Module.COACH.itemName).replace("[replace]", userId);

        final GsonRequest request =
                new GsonRequest.GsonRequestBuilder(url, API.GET_HR_DATA.method)
                        .setClass(DashboardResponseItem[].class)
                        .setListener(future)
                        .setTag("TOKEN_GET_HR_ITEMS")
                        .setErrorListener(new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Logs.e("##" + TAG, "updateHRMeasurements()", error);
                                // The error is logged and the future cancelled, so the waiting get
                                // below ends in an exception, at the latest when its ten-second
                                // timeout expires.
                                future.cancel(true);
                            }
                        }).build();
        requestManager.addRequest(request, new PreProcessCallback[0]);

        //wait for the response, then process data
        try {
            DayHRData data = new DayHRData();
            data.setBeginningOfDay(date.getTime());
            List<DayHRData.DayHRMeasurement> list = new ArrayList<>();
            // Blocks this thread for up to 10 seconds; a timeout throws into the catch and leaves
            // stored data unchanged.
            DashboardResponseItem[] result = future.get(10, TimeUnit.SECONDS);
            DashboardResponseItem hrData = DashboardResponseItem.getDashboardResponseItem(result, Module.COACH);
            if (hrData != null) {
                List<Measurements> resultList = hrData.getResult();
                List<ValueUnitPair> hrList;
                // Only the first measurement group is read; an empty result gives an empty list.
                if (resultList.size() > 0) {
                    hrList = resultList.get(0).getData();
                } else {
                    hrList = new ArrayList<>();
                }
                Set<Long> hashSet = new HashSet<>();
                for (ValueUnitPair pair : hrList) {
                    // Keeps only "Heart rate" fields and the first entry for each start time, e.g.
                    // entries of 72 and 75 at the same start time keep 72. The value is truncated
                    // to an int.
                    if (pair.getFieldName().equals("Heart rate") && !hashSet.contains(pair.getStartDate().getTime())) {
                        DayHRData.DayHRMeasurement measurement = new DayHRData.DayHRMeasurement();
                        measurement.setTimestamp(pair.getStartDate().getTime());
                        measurement.setHrValue(pair.getValue().intValue());
                        list.add(measurement);
                        hashSet.add(pair.getStartDate().getTime());
                    }
                }
                Logs.d("##", " unique " + hashSet.size() + " " + hrList.size());
            }
            Collections.sort(list, new Comparator<DayHRData.DayHRMeasurement>() {
                @Override
                public int compare(DayHRData.DayHRMeasurement lhs, DayHRData.DayHRMeasurement rhs) {
                    return Long.valueOf(lhs.getTimestamp()).compareTo(rhs.getTimestamp());
                }
            });
            // Saving only a non-empty list means an empty server answer never overwrites samples
            // already stored for the day.
            if (list.size() > 0) {
                data.setMeasurements(list.toArray(new DayHRData.DayHRMeasurement[]{}));
                data.setSyncStatus(DayHRData.STATUS_SYNCED);
                Dao.coach().saveDayHRData(new Date(data.getBeginningOfDay()), data);
            }
        } catch (Exception e) {
            // Any failure, including a timeout or a null field in the response, is logged and
            // reported to Crashlytics but not rethrown, so callers go on to read the stored data.
            Logs.e("##" + TAG, "syncHRData2()", e);
            Crashlytics.logException(e);
        }

    }
}
