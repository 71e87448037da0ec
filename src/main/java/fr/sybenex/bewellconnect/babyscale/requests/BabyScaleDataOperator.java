/*
 * Builds Volley requests for baby scale data and queues them on the service inherited from
 * BaseDaoOperator. It can upload one measurement, or fetch a history page, chart points, or the
 * dashboard item for a date range. Results and Volley errors are passed to a
 * DataOperationListener. Fetch requests carry a caller tag; Volley uses tags to cancel queued
 * requests as a group. wrap converts raw Measurements into BabyScaleMeasurement objects.
 */
package fr.sybenex.bewellconnect.babyscale.requests;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.babyscale.upload.BabyScaleUploadBuilder;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleChartData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleHistoryDataRequestHolder;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.UnitConversions;
import fr.sybenex.bewellconnect.util2.AssetJsonUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;

public class BabyScaleDataOperator extends BaseDaoOperator<LocalDao> {

    public BabyScaleDataOperator(Context context, ExecutorService executorService) {
        super(context, new LocalDao(context), executorService);
    }

    /**
     * BabyScaleUploadBuilder assembles the JSON body from the date, profile, measurement, feeding
     * info and behaviour keys. The body is then extended with the scale's MAC and model. A null
     * monitoring key becomes "" in the URL. Only this method checks dataListener for null; the
     * fetch methods call it directly, so they need a non-null listener.
     */
    public void postMeasurement(Context context, Date date, BabyScaleData measurement, FeedingInfo feedingInfo, List<String> behaviour, String measureMode, final ProfileListResponse profile, final DataOperationListener dataListener) {
        BabyScaleUploadBuilder uploadBuilder = new BabyScaleUploadBuilder(context, date, profile, measurement, feedingInfo, behaviour);
        uploadBuilder.setMeasureMode(measureMode);

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        JSONArray realBody = AssetJsonUtils.updatePOSTRequestBodyWithDeviceInfo(uploadBuilder.build(), measurement.getDeviceMac(), measurement.getDeviceModel());

        service.addRequest(new GsonRequest<>(API.POST_DATA.buildUrl((profile.getMonitoringKey() != null) ? profile.getMonitoringKey() : ""), API.POST_DATA.method, realBody, headers, DashboardResponseItem[].class, new Response.Listener<DashboardResponseItem[]>() {
            @Override
            public void onResponse(DashboardResponseItem[] response) {
                if (dataListener != null) {
                    dataListener.onDataSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (dataListener != null) {
                    dataListener.onDataError(error);
                }
            }
        }));
    }

    public void fetchHistory(BabyScaleHistoryDataRequestHolder filter, final DataOperationListener<DashboardResponseItem, Exception> dataListener) {
        // Dates are formatted with DateUtils2.formatDate. Any "[replace]" placeholder left in the
        // built URL is then filled with the profile id.
        String url = API.BABY_SCALE_DATA.buildUrl(filter.getProfileId(), DateUtils2.formatDate(filter.getStartDate()), DateUtils2.formatDate(filter.getEndDate()), filter.getPage(), filter.getLimit(), filter.getFilter()).replace("[replace]", filter.getProfileId());
        GsonRequest.GsonRequestBuilder<DashboardResponseItem> builder = new GsonRequest.GsonRequestBuilder<>(url, Request.Method.GET);
        builder.addBasicHeaders()
                .setClass(DashboardResponseItem.class)
                .setListener(new Response.Listener<DashboardResponseItem>() {
                    @Override
                    public void onResponse(DashboardResponseItem response) {
                        dataListener.onDataSuccess(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataListener.onDataError(error);
                    }
                });
        builder.setTag(filter.getRequestTag());
        service.addRequest(builder.build());
    }

    public void fetchChart(String chartPeriod, String requestTag, final DataOperationListener<ArrayList<BabyScaleChartData>, Exception> dataListener) {
        // Needs a current profile in Dao, whose id replaces "[replace]" in the chart URL.
        String profileId = Dao.profile().getCurrentProfile().getId();
        String url = API.CHART_BABYSCALE.buildUrl(chartPeriod).replace("[replace]", profileId);

        GsonRequest.GsonRequestBuilder<BabyScaleChartData[]> request = new GsonRequest.GsonRequestBuilder<>(url, API.CHART_BABYSCALE.method);
        request.addBasicHeaders()
                .setClass(BabyScaleChartData[].class)
                .setListener(new Response.Listener<BabyScaleChartData[]>() {
                    @Override
                    public void onResponse(BabyScaleChartData[] response) {
                        // Arrays.asList gives a fixed-size view, so it is copied into an ArrayList
                        // that the listener can modify.
                        dataListener.onDataSuccess(new ArrayList<>(Arrays.asList(response)));
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        dataListener.onDataError(error);
                    }
                });

        request.setTag(requestTag);
        service.addRequest(request.build());
    }

    /**
     * Keeps the input order, one wrapper per element; an empty list gives an empty list, and a
     * null list throws NullPointerException in the loop.
     */
    public List<BabyScaleMeasurement> wrap(List<Measurements> origin) {
        List<BabyScaleMeasurement> measurements = new ArrayList<>();
        for (Measurements i : origin) {
            measurements.add(new BabyScaleMeasurement(i));
        }

        return measurements;
    }


    public void fetchDashboardItem(String profileId, Date from, Date to, String requestTag, final DataOperationListener<DashboardResponseItem, Exception> dataListener){

        // The last two URL arguments are passed as null. The module name restricts results to the
        // baby scale.
        String url = API.DASHBOARD_ITEM.buildUrl(
                formatDate(from),
                formatDate(to),
                profileId,
                Module.BABYSCALE.itemName,
                null,
                null
                );

        Request<?> request = new GsonRequest.GsonRequestBuilder<DashboardResponseItem[]>(url, Request.Method.GET)
            .setClass(DashboardResponseItem[].class)
            .setListener(new Response.Listener<DashboardResponseItem[]>() {
                @Override
                public void onResponse(DashboardResponseItem[] response) {
                    // The response is an array of module items, and getDashboardResponseItem picks
                    // out the BABYSCALE one for the listener.
                    DashboardResponseItem item = DashboardResponseItem.getDashboardResponseItem(response,Module.BABYSCALE);
                    dataListener.onDataSuccess(item);
                }
            })
            .setErrorListener(new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logs.e(error);
                    dataListener.onDataError(error);
                }
            })
            .build();
        request.setTag(requestTag);
        // Unlike the other requests here, this one is queued together with
        // UnitConversions.UNITS_PREPROCESS_CALLBACK.
        service.addRequest(request, UnitConversions.UNITS_PREPROCESS_CALLBACK);


    }

}
