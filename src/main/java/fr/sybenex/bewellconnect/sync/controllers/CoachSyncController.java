/*
 * Uploads coach data to the server one blocking request at a time. Each day with pedometer
 * segments is built into a JSON body, posted and waited on for up to TIMEOUT_SECONDS, and then its
 * segments are flagged as sent in storage. Pending heart-rate days follow in a single batched
 * request. Both paths wait on a RequestFuture whose get blocks the calling thread, which is why
 * sync runs from ServerSyncService's worker thread. A failed or timed-out request is logged and
 * leaves its data pending.
 */
package fr.sybenex.bewellconnect.sync.controllers;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.RequestFuture;
import com.crashlytics.android.Crashlytics;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.mycoach.data.DayHRData;
import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.mycoach.data.json.CoachDataJsonBuilder;
import fr.sybenex.bewellconnect.mycoach.data.logic.SegmentsLogic;
import fr.sybenex.bewellconnect.mytensio.data.holders.DeviceObservationReport;
import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.CrashReportingUtils;
import fr.sybenex.bewellconnect.zbase.dao.DayInfoDao;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

public class CoachSyncController implements SyncController {

    private static final String TAG = "coach_syncing";
    /**
     * Applies per request, so a sync with many pending days can block this long for each day.
     */
    private static final int TIMEOUT_SECONDS = 45;

    /**
     * Reloads the day from storage instead of saving the uploaded copy, so segments stored since
     * the upload began are kept. Only timestamps present in the uploaded copy are flagged SERVER,
     * and any missing from the fresh copy are logged and skipped. previousFlags feeds only the
     * final log line.
     */
    private void markAsSent(DayInfo dayInfo) {
        Logs.d(TAG, "markedAsSent() START");
        DayInfoDao dayInfoDao = DaoFactory.getFactory().getDayInfoDao();

        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        if (dateFormat.format(dayInfo.getDate()).equals("1/10/17")) {
            Logs.d(TAG, "markedAsSent() SUSPECT");
        }

        List<SyncFlag> previousFlags = new ArrayList<>();

        DayInfo freshDayInfo = dayInfoDao.getDayInfo(dayInfo.getProfileId(), dayInfo.getDate());
        List<Long> segmentTimestamps = new ArrayList<>(dayInfo.getPedometerData().keySet());
        for (Long segmentTimestamp : segmentTimestamps) {
            Segment freshSegment = freshDayInfo.getPedometerData().get(segmentTimestamp);
            if (freshSegment == null) {
                Logs.e(TAG, "markedAsSent() found null for " + dateFormat.format(dayInfo.getDate()) + " " + segmentTimestamp);
                continue;
            }
            previousFlags.add(freshSegment.getSyncFlag());

            freshSegment.setSyncFlag(SyncFlag.SERVER);
        }

        dayInfoDao.save(freshDayInfo);
        Logs.d(TAG, "markedAsSent() END Day: " + dateFormat.format(dayInfo.getDate())
                + ", save: " + previousFlags.size() + ": " + previousFlags);
    }

    /**
     * Packs every pending heart-rate day into one POST, taking the first element of each day's
     * device-augmented body. All of them are marked synced only once the request completes, and an
     * exception while building aborts with nothing sent.
     */
    private void syncHeartRateData(final Context context) {
        long start = System.currentTimeMillis();
        Logs.d("##" + TAG, "syncHRData() BEGIN");

        RequestManager requestManager = RequestManager.Instance;
        if (requestManager == null) {
            return;
        }

        List<DayHRData> syncedDays = Dao.coach().getDayHRDataToSync();
        if (syncedDays == null || syncedDays.isEmpty()) {
            return;
        }
        if (Dao.profile().getCurrentProfile() == null) {
            // data can be synced only with a current profile
            return;
        }

        JSONArray postArray = new JSONArray();
        try {
            for (DayHRData day : syncedDays) {
                // Uses the current profile's id, whereas the pedometer path in sync uses each
                // day's own profile id.
                CoachDataJsonBuilder dataBuilder = new CoachDataJsonBuilder(context, new Date(day.getBeginningOfDay()), Dao.profile().getCurrentProfile().getId(),
                        day.getDeviceMac());
                dataBuilder.addHRMeasurements(day);
                JSONArray postData = dataBuilder.build();
                postArray.put(AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo(postData, day.getDeviceMac(), day.getDeviceModel()).get(0));
            }
        } catch (Exception e) {
            Logs.e("##" + TAG, "syncHRData1()", e);
            return;
        }

        final RequestFuture<DeviceObservationReport[]> future = RequestFuture.newFuture();
        Logs.d(TAG, postArray.toString());
        // Drops any earlier heart-rate upload still queued under this tag before adding the new
        // one; the pedometer requests carry no tag.
        requestManager.cancelRequestsByTag("TOKEN_SEND_HR_ITEMS");
        // An absent monitoring key becomes an empty string in the URL.
        requestManager.addRequest(new GsonRequest.GsonRequestBuilder<DeviceObservationReport[]>(API.POST_DATA.buildUrl(Dao.profile().getCurrentProfile().getMonitoringKey() != null ? Dao.profile().getCurrentProfile().getMonitoringKey() : ""), API.POST_DATA.method)
                .setArrayPostParams(postArray)
                .setClass(DeviceObservationReport[].class)
                .setListener(future)
                .setTag("TOKEN_SEND_HR_ITEMS")
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Logs.e("##" + TAG, "syncHRData1()", volleyError);
                        future.cancel(true);
                    }
                }).build(), new PreProcessCallback[0]);

        try {
            // Only completion matters; the response body is not inspected.
            DeviceObservationReport[] response = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
            for (DayHRData day : syncedDays) {
                day.setSyncStatus(DayHRData.STATUS_SYNCED);
                Dao.coach().saveDayHRData(new Date(day.getBeginningOfDay()), day);
            }
        } catch (Exception e) {
            Logs.e("##" + TAG, "syncHRData2()", e);
            Crashlytics.logException(e);
        }
        Logs.d("##" + TAG, "syncHRData() END " + (System.currentTimeMillis() - start));
    }

    @Override
    public void sync(final Context context) {
        // Nothing runs, not even the heart rate sync, until the coach module has been opened once.
        if (!Dao.coach().localDao().isReady()) {
            Logs.d(TAG, "coach not opened - aborting sync");
            return;
        }
        List<DayInfo> daysToSync;
        // Without a current profile the list is empty, so no day is sent, and syncHeartRateData
        // returns early for the same reason.
        if (Dao.profile().getCurrentProfile() != null) {
            daysToSync = SegmentsLogic.getNotSyncedData(Dao.profile().getCurrentProfile().getId());
        } else {
            daysToSync = new ArrayList<>();
        }
        SegmentsLogic.getMeasurementsAsHashMap();

        Logs.d(TAG, "days to sync " + daysToSync.size());

        daysToSync.size();
        CrashReportingUtils.logDayInfo(daysToSync);

        for (DayInfo dayInfo : daysToSync) {
            // Days without segments have nothing to flag and are skipped unsent.
            if (dayInfo.getPedometerData().isEmpty()) {
                continue;
            }
            // Rechecked for each day because every upload can block for up to TIMEOUT_SECONDS.
            // Once the profile is gone, the remaining days are left for a later sync.
            if (Dao.profile().getCurrentProfile() == null) {
                // data can be synced only with a current profile
                break;
            }
            final RequestFuture<DeviceObservationReport[]> future = RequestFuture.newFuture();
            CoachDataJsonBuilder dataBuilder = new CoachDataJsonBuilder(context, dayInfo.getDate(), dayInfo.getProfileId(), dayInfo.getDeviceMac());
            dataBuilder.addDayInfo(dayInfo);
            JSONArray postData = dataBuilder.build();
            postData = AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo(postData, dayInfo.getDeviceMac(), dayInfo.getDeviceModel());
            GsonRequest request = new GsonRequest.GsonRequestBuilder<DeviceObservationReport[]>(API.POST_DATA.buildUrl(Dao.profile().getCurrentProfile().getMonitoringKey() != null ? Dao.profile().getCurrentProfile().getMonitoringKey() : ""), API.POST_DATA.method)
                    .setArrayPostParams(postData)
                    .setClass(DeviceObservationReport[].class)
                    .setListener(future)
                    .setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            future.cancel(true);
                        }
                    })
                    .build();
            RequestManager requestManager = RequestManager.Instance;
            // A missing RequestManager stops the day loop; the heart-rate sync below then returns
            // at its own null check.
            if (requestManager == null) {
                break;
            }
            requestManager.addRequest(request, new PreProcessCallback[0]);

            try {
                DeviceObservationReport[] response = future.get(TIMEOUT_SECONDS, TimeUnit.SECONDS);
                // Segments are flagged only after a completed response; a failure is logged and
                // the loop moves on to the next day.
                markAsSent(dayInfo);
            } catch (InterruptedException | ExecutionException | TimeoutException e) {
                Logs.e(e);
                Crashlytics.logException(e);
            }
        }

        // Runs whatever happened to the day uploads.
        syncHeartRateData(context);

        Logs.d(TAG, "sync finished");

    }

    /**
     * Returns null instead of throwing when the text does not start with the dd/MM/yyyy HH:mm
     * pattern. A new formatter per call avoids sharing SimpleDateFormat, which is not thread-safe.
     */
    public static Date getDate(String time) {
        SimpleDateFormat formater;
        formater = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
        Date d;
        try {
            d = formater.parse(time);
        } catch (ParseException e) {
            Logs.e(e);
            d = null;
        }
        return d;
    }
}
