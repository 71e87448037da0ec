/*
 * Issues the oximetry network calls. These delete a measurement, fetch the default oxygen goal,
 * load oxygen dashboard data over a date range through two URL styles, and send new readings. Each
 * method builds a Gson-backed Volley request, passes the outcome to the caller's
 * DataOperationListener, and queues the request on the shared service with no preprocessing
 * callbacks. wrap turns raw dashboard measurements into OxyMeasurement wrappers for the screens
 * that read them.
 */
package fr.sybenex.bewellconnect.myoxy.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.myoxy.data.Measurements;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurementWS;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurementWSResponse;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class OxyDaoOperator extends BaseDaoOperator<LocalDao> {
    public OxyDaoOperator(Context context, ExecutorService service) {
        // The base operator gets a LocalDao built from the same context.
        super(context, new LocalDao(context), service);
    }

    public void deleteMeasurement(String measurementId, final DataOperationListener<Object, Exception> listener) {
        // The profile id comes from the current profile, so a profile must be selected before
        // calling. The measurement id fills the URL template first, then the profile id replaces
        // the literal "[replace]" marker.
        String profileId = Dao.profile().getCurrentProfile().getId();
        String url = API.DELETE_DATA.buildUrl(measurementId)
                .replace("[replace]", profileId);
        // Method references forward the raw response and the Volley error straight to the
        // listener.
        GsonRequest request = new GsonRequest.GsonRequestBuilder<>(url, API.DELETE_DATA.method)
                .setListener(listener::onDataSuccess)
                .setErrorListener(listener::onDataError)
                .build();
        service.addRequest(request, new PreProcessCallback[0]);
    }

    public void getDefaultOxygenGoal(final DataOperationListener<Goal, Exception> listener) {
        String profileId = Dao.profile().getCurrentProfile().getId();
        // The goal category name fills the URL template, then String.format inserts the current
        // profile's id into the built URL.
        String url = String.format(API.GET_DEFAULT_GOALS.buildUrl("Oxygen saturation"), profileId);
        // The response body is parsed directly into a Goal and handed on unchanged. Failures reach
        // onDataError as the Volley error.
        Request request = new GsonRequest.GsonRequestBuilder<>(url, API.GET_DEFAULT_GOALS.method)
                .setClass(Goal.class)
                .setListener(new Response.Listener<Goal>() {
                    @Override
                    public void onResponse(Goal response) {
                        listener.onDataSuccess(response);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                })
                .build();
        service.addRequest(request, new PreProcessCallback[0]);
    }


    public void getOxyData(String profileId, Date startDate, Date endDate, int startIndex, int page, DataOperationListener listener) {
        // Both dates are formatted by the base operator. The last two template arguments are
        // passed as null.
        String item = API.DASHBOARD_ITEM.buildUrl(formatDate(startDate),
                formatDate(endDate),
                profileId,
                Module.OXY.itemName,
                null,
                null);

        // The response is parsed as an array of dashboard items covering every module.
        Request request = new GsonRequest(item, Request.Method.GET,
                DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] responseItems) {
                        // Picks the oxygen module's entry out of all the returned items.
                        DashboardResponseItem container = DashboardResponseItem.getDashboardResponseItem(responseItems, Module.OXY);
                        listener.onDataSuccess(container);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors are only logged and then reported as a success with null. Callers of this
                // method must expect a null container instead of an onDataError call.
                Logs.e(volleyError);
                listener.onDataSuccess(null);
            }
        });
        service.addRequest(request, new PreProcessCallback[0]);
    }

    public void getOxyDataWithNewRequest(String profileId, Date startDate, Date endDate, int startIndex, int page, DataOperationListener listener) {
        // Profile id and module name fill the path, then the two formatted dates go into query
        // parameters, with the remaining two passed as null.
        String item = API.DASHBOARD_ITEM_NEW.formatUrl(new Object[]{profileId, Module.OXY.itemName});
        String urlItem = API.DASHBOARD_ITEM_NEW.appendQueryParams(item, new Object[]{formatDate(startDate), formatDate(endDate), null, null});
        final String TAG = "getOxyDataWithNewRequest";
        // Cancelling every request under this tag before queueing drops any earlier pending load
        // from this method, so only the most recent date range delivers a result.
        service.cancelRequestsByTag(TAG);
        Request request = new GsonRequest(urlItem, Request.Method.GET,
                DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] responseItems) {
                        DashboardResponseItem container = DashboardResponseItem.getDashboardResponseItem(responseItems, Module.OXY);
                        listener.onDataSuccess(container);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Unlike getOxyData, failures here reach onDataError.
                listener.onDataError(volleyError);
            }
        }).setTag(TAG);
        service.addRequest(request, new PreProcessCallback[0]);
    }

     public void saveOxyMeasurementWS(String profileId, String deviceId,
                                      Date effectiveDate,
                                      Measurements[] measurements,
                                      @MeasureMode.Values String mode,
                                      String modelID, String typeCode, final DataOperationListener<OxyMeasurementWSResponse, Throwable> listener) {
        OxyMeasurementWS oxyMeasurement;
        // Only the exact string "Manual Data" selects the manual body with the caller's effective
        // date. Any other mode is sent as connected-device data stamped with the current time, and
        // effectiveDate is then ignored.
        if("Manual Data".equals(mode)){
            oxyMeasurement = new OxyMeasurementWS(effectiveDate.getTime(), measurements);
        }else {
            oxyMeasurement = new OxyMeasurementWS(measurements, modelID, typeCode);
        }
        Request request;
        Map<String, String> params = new HashMap<>();
        // The JSON content type goes to the request in a header map, alongside the body object
        // that Gson serializes.
        params.put("Content-Type", "application/json");
        // A null deviceId is placed in the URL as an empty string.
        request = new GsonRequest(API.OXY_SEND_MEASUREMENT.buildUrl(profileId, deviceId != null ? deviceId : ""),
                API.OXY_SEND_MEASUREMENT.method, oxyMeasurement, params, OxyMeasurementWSResponse.class, new Response.Listener<OxyMeasurementWSResponse>() {
            @Override
            public void onResponse(OxyMeasurementWSResponse response) {
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                listener.onDataError(volleyError);
            }
        });

        // The tag is the endpoint constant's name, so every send from this method shares one tag.
        String TAG_SEND_MEASUREMENT = API.OXY_SEND_MEASUREMENT.name();

        request.setTag(TAG_SEND_MEASUREMENT);
        // Earlier pending sends are kept, so each measurement is queued and reaches its listener.
        service.addRequest(request, new PreProcessCallback[0]);
    }

    /**
     * Creates one wrapper per entry, keeping the input order. A null list throws a
     * NullPointerException, and an empty list gives an empty result.
     */
    public List<OxyMeasurement> wrap(List<fr.sybenex.bewellconnect.dashboard.data.holders.Measurements> measurementsList) {
        List<OxyMeasurement> list = new ArrayList<>();
        for (fr.sybenex.bewellconnect.dashboard.data.holders.Measurements measurement : measurementsList) {
            list.add(new OxyMeasurement(measurement));
        }
        return list;
    }
}
