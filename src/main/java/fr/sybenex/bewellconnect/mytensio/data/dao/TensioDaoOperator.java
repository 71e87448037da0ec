/*
 * Wraps the tensio module's network calls and its local store. Each request method builds an API
 * URL, wraps it in a GsonRequest and hands it to the inherited service queue. In all but the
 * dashboard request, the listeners forward the parsed body to onDataSuccess and the VolleyError to
 * onDataError. Four of the request methods fill the user slot in the URL from the current profile,
 * read at call time; requestTensioData and saveTensioMeasurementWS take the profile id as an
 * argument instead. requestTensioData moves onto the executor before building its request, and
 * setDashboardResponseItem is the only method that writes to TensioLocalDao.
 */
package fr.sybenex.bewellconnect.mytensio.data.dao;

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
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.mytensio.data.IndividualMeasurements;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurementWS;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurementWSResponse;
import fr.sybenex.bewellconnect.mytensio.data.holders.IHBNumberResponse;
import fr.sybenex.bewellconnect.mytensio.data.holders.LastIHBDetectedResponse;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.util2.DateUtils2;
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

public class TensioDaoOperator extends BaseDaoOperator<TensioLocalDao> {

    /**
     * In-memory copy of the item last passed to setDashboardResponseItem; it stays null until that
     * method is called.
     */
    private DashboardResponseItem lastTensioItem;

    public TensioDaoOperator(Context context, ExecutorService threadPool) {
        // Each operator gets its own TensioLocalDao, passed to BaseDaoOperator together with the
        // executor; requestTensioData later runs its work on the inherited threadPool.
        super(context, new TensioLocalDao(context), threadPool);
    }

    // Builds and sends the dashboard request; runs on the executor (see requestTensioData)
    private void requestTensioDataWT(final String tag,
                                     final String profileId,
                                     final Date startDate,
                                     final Date endDate,
                                     final int page,
                                     final int limit,
                                     final DataOperationListener<DashboardResponseItem, Exception> listener) {

        // The URL is filled with both dates formatted by the inherited formatDate, the profile id
        // and the TENSIO module's item name, and the response body is parsed as an array of
        // DashboardResponseItem.
        GsonRequest<DashboardResponseItem[]> request = new GsonRequest<>(

                API.DASHBOARD_ITEM.buildUrl(formatDate(startDate),
                                            formatDate(endDate),
                                            profileId,
                                            Module.TENSIO.itemName),
                Request.Method.GET,
                DashboardResponseItem[].class,

                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] dashboardResponses) {
                        // The whole array goes to getDashboardResponseItem along with
                        // Module.TENSIO, and only the single item it returns reaches the listener.
                        DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(dashboardResponses, Module.TENSIO);
                        listener.onDataSuccess(dashboardResponseItem);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Logs.e(error);
                        // A failed request is logged and then reported through onDataSuccess with
                        // null, not through onDataError, so callers of requestTensioData must
                        // treat a null item as the failure case.
                        listener.onDataSuccess(null);
                    }
                });
        // The caller's tag marks this request in the queue, whereas saveTensioMeasurementWS tags
        // its requests by endpoint name.
        request.setTag(tag);
        service.addRequest(request, new PreProcessCallback[0]);
    }

    public void deleteMeasurement(String id, final DataOperationListener listener) {
        // The current profile is read when the call is made, so one must already be selected; its
        // id replaces the [replace] placeholder in the URL that buildUrl returns.
        String userId = Dao.profile().getCurrentProfile().getId();

        String url = API.DELETE_DATA.buildUrl(id)
                .replace("[replace]", userId);

        // No response class is set, so the Void response is passed straight to onDataSuccess.
        GsonRequest request = new GsonRequest.GsonRequestBuilder(url, API.DELETE_DATA.method)
                .setListener(new Response.Listener<Void>() {
                    @Override
                    public void onResponse(Void response) {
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

    public void getDefaultGoals(final DataOperationListener<Goal[], Exception> listener) {
        // The goal type used to build the URL is the module constant DEFAULT_GOAL_VALUES_MYTENSIO,
        // and the body is parsed as an array of Goal.
        String url = API.GET_DEFAULT_GOAL.buildUrl(DEFAULT_GOAL_VALUES_MYTENSIO);
        GsonRequest request = new GsonRequest.GsonRequestBuilder(url, API.GET_DEFAULT_GOAL.method)
                .setClass(Goal[].class)
                .setListener(new Response.Listener<Goal[]>() {
                    @Override
                    public void onResponse(Goal[] response) {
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

    public void getDefaultPulseGoal(final DataOperationListener<Goal, Exception> listener) {
        String userId = Dao.profile().getCurrentProfile().getId();

        // Here the URL built for the Heart Rate goal type is used as a format string, so userId
        // fills its format specifier rather than a [replace] placeholder.
        String url = String.format(
                API.GET_DEFAULT_GOALS.buildUrl("Heart Rate"),
                userId);
        // The body is parsed as a single Goal, whereas getDefaultGoals parses an array.
        GsonRequest request = new GsonRequest.GsonRequestBuilder(url, API.GET_DEFAULT_GOALS.method)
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

    public void getLastIHB(final DataOperationListener<LastIHBDetectedResponse,Exception> listener) {
        String userId = Dao.profile().getCurrentProfile().getId();

        // buildUrl takes no arguments here, so the only variable part of the URL is the current
        // profile id that replaces [replace].
        String url = API.GET_LAST_IHB.buildUrl()
                .replace("[replace]",userId);

        GsonRequest request = new GsonRequest.GsonRequestBuilder(url, API.GET_LAST_IHB.method)
                .setClass(LastIHBDetectedResponse.class)
                .setListener(new Response.Listener<LastIHBDetectedResponse>() {
                    @Override
                    public void onResponse(LastIHBDetectedResponse response) {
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

    public void getLastIHBNumber(final Date startDate,
                                 final Date endDate,
                                 final DataOperationListener<IHBNumberResponse,Exception> listener) {
        String userId = Dao.profile().getCurrentProfile().getId();

        // Both dates go through DateUtils2.formatDate rather than the inherited formatDate used
        // for the dashboard, and the current profile id then replaces [replace]; the count comes
        // back as an IHBNumberResponse.
        String url = API.GET_IHB_NUMBER.buildUrl(DateUtils2.formatDate(startDate),DateUtils2.formatDate(endDate))
                 .replace("[replace]",userId);

        GsonRequest request = new GsonRequest.GsonRequestBuilder(url, API.GET_IHB_NUMBER.method)
                .setClass(IHBNumberResponse.class)
                .setListener(new Response.Listener<IHBNumberResponse>() {
                    @Override
                    public void onResponse(IHBNumberResponse response) {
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

    public void requestTensioData(final String tag,
                                  final String profileId,
                                  final Date startDate,
                                  final Date endDate,
                                  final int page,
                                  final int limit,
                                  final DataOperationListener<DashboardResponseItem, Exception> listener) {
        // the url is built off the calling thread
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                // requestTensioData returns at once, and the listener is called only after the
                // executor has run this task and the queued request has finished or failed.
                requestTensioDataWT(tag, profileId, startDate, endDate, page, limit, listener);
            }
        });
    }

    public void saveTensioMeasurementWS(String profileId,
                                        String deviceId,
                                        IndividualMeasurements[] measurements,
                                        @MeasureMode.Values String measureMode,
                                        String deviceUuid,
                                        String lotNumber,
                                        String modelNumber,
                                        final DataOperationListener<TensioMeasurementWSResponse,Exception> listener) {

        // A mode equal to Manual Data gets a body of measurements alone, so deviceUuid, lotNumber
        // and modelNumber are ignored; every other mode adds all three. measureMode must be
        // non-null, because equals is called on it.
        TensioMeasurementWS body = measureMode.equals("Manual Data") ?
                new TensioMeasurementWS(measurements) :
                new TensioMeasurementWS(deviceUuid, measurements, lotNumber, modelNumber);

        Map<String,String> headers = new HashMap<>();
        // The JSON content type is set as an explicit request header next to the body.
        headers.put("Content-Type","application/json");

        // A null deviceId is passed to buildUrl as an empty string, so buildUrl never receives
        // null. The profile id comes from the argument, not from the current profile.
        Request request = new GsonRequest<>(

                API.TENSIO_SEND_MEASUREMENT.buildUrl(profileId, deviceId==null ? "" : deviceId ),
                API.TENSIO_SEND_MEASUREMENT.method,
                body,
                headers,

                TensioMeasurementWSResponse.class,

                new Response.Listener<TensioMeasurementWSResponse>() {
                    @Override
                    public void onResponse(TensioMeasurementWSResponse tensioMeasurementWSResponse) {
                        listener.onDataSuccess(tensioMeasurementWSResponse);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                });
        // Every send shares the endpoint name as its tag. Earlier pending sends are kept, so each
        // measurement is queued.
        request.setTag(API.TENSIO_SEND_MEASUREMENT.name());

        service.addRequest(request, new PreProcessCallback[0]);
    }

    public void setDashboardResponseItem(DashboardResponseItem lastTensioItem) {
        // The item is cached in the field and also written through putTensioData, which saves it
        // to disk under KEY_LAST_TENSIO_DATA.
        this.lastTensioItem = lastTensioItem;
        dao.putTensioData(lastTensioItem);
    }

    public List<TensioMeasurement> wrapMeassurement( List<Measurements> measurements ){
        // One TensioMeasurement is made for each Measurements entry, in input order. An empty list
        // gives an empty list, and a null list throws a NullPointerException when the loop starts.
        List<TensioMeasurement> tensioMeasurements = new ArrayList<>();
        for( Measurements item : measurements )
            tensioMeasurements.add(new TensioMeasurement(item));
        return tensioMeasurements;
    }

    // Module specific strings

    private static final String DEFAULT_GOAL_VALUES_MYTENSIO = "Blood Pressure Record";
}
