/*
 * Builds and queues the ECG web requests: fetching a measurement's PDF, uploading a measurement,
 * loading history between two dates, and deleting a measurement on the server. Each method hands
 * the parsed response, or the VolleyError, to the given DataOperationListener and returns nothing.
 * None of them reads or writes the EcgDao passed to the base class. fetchPdf queues on the shared
 * RequestManager, while the other three use the service field inherited from BaseDaoOperator.
 */
package fr.sybenex.bewellconnect.myecg.data.operator;

import android.content.Context;

import com.android.volleyV2.DefaultRetryPolicy;
import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myecg.data.EcgMeasurementWS;
import fr.sybenex.bewellconnect.myecg.data.EcgMeasurementWSResponse;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponse;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;

public class EcgDataOperator extends BaseDaoOperator<EcgDao> {


    public static final String CONTENT_TYPE = "application/octet-stream",
            NOTE_JSON_ATRIBUTE = "comments";
    private static final String ISSUED_DATE = "issuedDate";
    private static final String TAG = "a";


    /**
     * The DAO comes from DaoFactory, so callers supply only the context and the executor.
     */
    public EcgDataOperator(Context context, ExecutorService service) {
        super(context, DaoFactory.getFactory().getEcgDao(), service);
    }

    /**
     * The id is appended right after the base PDF URL, with no separator added here. The response
     * body is parsed as a String and given to listener unchanged.
     */
    public void fetchPdf(final String id, final DataOperationListener<String, Exception> listener) {

        GsonRequest.GsonRequestBuilder<String> builder;
        builder = new GsonRequest.GsonRequestBuilder<>(API.ECG_GET_PDF_URL.buildUrl() + id, API.ECG_GET_PDF_URL.method);

        builder.setListener(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                listener.onDataSuccess(response);
            }
        });

        builder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });
        GsonRequest<String> request = builder.setClass(String.class).build();

        RequestManager.Instance.addRequest(request, new PreProcessCallback[0]);
    }

    /**
     * A null end becomes an empty string in the URL, so only start is required. The measurement
     * goes to the GsonRequest constructor as the body, together with a JSON Content-Type header.
     */
    public void sendMeasurement(String start, String end, EcgMeasurementWS object, final DataOperationListener<EcgMeasurementWSResponse, Exception> listener) {
        String url = API.ECG_SEND_MEASUREMENT.buildUrl(start, end == null ? "" : end);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");

        Response.Listener<EcgMeasurementWSResponse> dataListener = new Response.Listener<EcgMeasurementWSResponse>() {
            @Override
            public void onResponse(EcgMeasurementWSResponse response) {
                listener.onDataSuccess(response);
            }
        };
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        };

        GsonRequest<EcgMeasurementWSResponse> request;
        request = new GsonRequest<>(url, API.ECG_SEND_MEASUREMENT.method,
                object, headers, EcgMeasurementWSResponse.class, dataListener, errorListener);

        String name = API.ECG_SEND_MEASUREMENT.name();
        // pending requests tagged with this API's name are cancelled before the new one is queued
        request.setTag(name);
        service.cancelRequestsByTag(name);
        // Queuing only after the cancel keeps the new request out of that cancellation.
        service.addRequest(request, new PreProcessCallback[0]);
    }

    /**
     * buildUrl receives to before from, then id, the ECG module name and two nulls, so the
     * argument order must match the URL template.
     */
    public void fetchHistory(String id, final Date to, final Date from,
                             final DataOperationListener<EcgResponse, Exception> listener) {

        String url = API.ECG_GET_HISTORY.buildUrl(
                DateUtils2.formatDate(to), DateUtils2.formatDate(from), id, Module.ECG.itemName, null, null);
        
       // Besides being passed to buildUrl, id also fills any "[replace]" placeholder left in the
       // built URL.
       final String fUrl=url.replace("[replace]",id);

        GsonRequest.GsonRequestBuilder<EcgResponse> builder;
        // The history request is a GET. It is the only request in this class that adds basic
        // headers through its builder.
        builder = new GsonRequest.GsonRequestBuilder<>(fUrl, Request.Method.GET);
        builder.addBasicHeaders();

        builder.setListener(new Response.Listener<EcgResponse>() {
            @Override
            public void onResponse(EcgResponse response) {
                // A null body is still reported as success, so listener must accept a null
                // EcgResponse.
                if (response != null)
                    Logs.d("request ", response.toString());
                else Logs.d("request ", "null response");
                listener.onDataSuccess(response);
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.d("request", "error: " + error.toString());
                listener.onDataError(error);
            }
        }).setClass(EcgResponse.class);

        Request<EcgResponse> request = builder.build();
        // The timeout is 10000 ms, with 0 retries and a backoff multiplier of 1.0. A slow history
        // call therefore fails once after ten seconds instead of being repeated.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0F));
        service.addRequest(request, new PreProcessCallback[0]);
    }

    /**
     * A current profile must exist before this is called, since its id is read unconditionally and
     * replaces "[replace]" in the delete URL built from measurementId.
     */
    public void deleteMeasurement(final String measurementId, final DataOperationListener listener) {
        //delete ecg details from server.

        final String patientId = Dao.profile().getCurrentProfile().getId();
        String url = API.DELETE_DATA.buildUrl(measurementId);

        url = url.replace("[replace]", patientId);
        GsonRequest.GsonRequestBuilder<Void> builder;
        // Unlike the other requests, no response class is set. On success listener receives a
        // Void, which can only be null.
        builder = new GsonRequest.GsonRequestBuilder<>(url, API.DELETE_DATA.method);

        Request<Void> request;
        request = builder.setListener(new Response.Listener<Void>() {
            @Override
            public void onResponse(Void response) {
                listener.onDataSuccess(response);
            }
        }).setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        }).build();

        service.addRequest(request, new PreProcessCallback[0]);
    }

}
