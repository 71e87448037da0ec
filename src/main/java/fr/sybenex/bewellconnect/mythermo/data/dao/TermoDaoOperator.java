/*
 * Sends the thermometer module's network requests: deleting a measurement, reading and saving
 * temperature goals, fetching dashboard data for a date range and posting a new measurement. Each
 * request method builds a URL from an API entry, wraps the caller's DataOperationListener in
 * Volley response and error listeners, and passes the request to the service inherited from
 * BaseDaoOperator, so results arrive asynchronously through the listener. deleteMeasurement,
 * getDefaultGoals and saveGoals take the profile id from Dao.profile()'s current profile rather
 * than from a parameter, so a current profile must exist before they are called. wrapMeassurement
 * is a local helper that turns raw Measurements into TermoMeasurement objects.
 */
package fr.sybenex.bewellconnect.mythermo.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurementWS;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurementWSResponse;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.settings.UnitConversions;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dao operator for the Thermometer.
 */
public class TermoDaoOperator extends BaseDaoOperator<TermoLocalDao> {

    /**
     * Creates its own TermoLocalDao for the context and hands it to the base operator with the
     * executor; the service field used by every request method is inherited from BaseDaoOperator.
     */
    public TermoDaoOperator(Context context, ExecutorService service) {
        super(context, new TermoLocalDao(context), service);
    }

    public void deleteMeasurement(final String measurementId,
                                  final DataOperationListener listener) {
        final String profileId = Dao.profile().getCurrentProfile().getId();
        // buildUrl places the measurement id, and then any "[replace]" placeholder in the result
        // is replaced with the current profile's id.
        final String url = API.DELETE_DATA.buildUrl(measurementId).replace("[replace]", profileId);

        // On success the listener gets the Void response, and on failure it gets the VolleyError;
        // neither is changed here.
        final GsonRequest gsonRequest = new GsonRequest.GsonRequestBuilder<>(url, API.DELETE_DATA.method)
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
                }).build();

        service.addRequest(gsonRequest);
    }

    public void getDefaultGoals(final DataOperationListener<Goal, Exception> listener) {
        final String profileId = Dao.profile().getCurrentProfile().getId();
        // buildUrl receives the goal type "Temperature", and String.format then fills the profile
        // id into the returned pattern, so the id only appears if the pattern has a format
        // specifier for it.
        final String url = String.format(API.GET_DEFAULT_GOALS.buildUrl("Temperature"), profileId);
        final GsonRequest request = new GsonRequest.GsonRequestBuilder<>(url, API.GET_DEFAULT_GOALS.method)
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
        service.addRequest(request);
    }

    public void requestTermoData(final String profileId, Date startDate, Date endDate, int page,
                                 int limit, final String tag,
                                 final DataOperationListener<DashboardResponseItem, Exception> listener) {


        // The URL targets the TERMO module's dashboard item for this profile, and both dates go
        // through formatDate before being added as query parameters.
        String url = API.DASHBOARD_ITEM_NEW.formatUrl(profileId, Module.TERMO.itemName);
        url = API.DASHBOARD_ITEM_NEW.appendQueryParams(url, formatDate(startDate), formatDate(endDate));

        // The server answers with an array of dashboard items, and getDashboardResponseItem picks
        // the one for Module.TERMO before it reaches the listener.
        final Request<DashboardResponseItem[]> request = new GsonRequest<>(url, Request.Method.GET, DashboardResponseItem[].class,
                new Response.Listener<DashboardResponseItem[]>() {
                    @Override
                    public void onResponse(DashboardResponseItem[] response) {
                        DashboardResponseItem dashboardResponseItem = DashboardResponseItem.getDashboardResponseItem(response, Module.TERMO);

                        listener.onDataSuccess(dashboardResponseItem);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and then reported as a success with a null item, so
                // onDataError is never called from this method and listeners must treat null as no
                // data.
                Logs.e(error);

                listener.onDataSuccess(null);
            }
        });

        // The caller's tag is attached so the request can be found by that tag later, for instance
        // to cancel it.
        request.setTag(tag);
        // This is the only request in this class whose addRequest call also passes
        // UnitConversions.UNITS_PREPROCESS_CALLBACK.
        service.addRequest(request, UnitConversions.UNITS_PREPROCESS_CALLBACK);
    }

    public void saveGoals(Goal goal, final DataOperationListener<Goal, Exception> listener) {
        final String profileId = Dao.profile().getCurrentProfile().getId();

        final String url = API.GOAL.buildUrl(profileId);
        // The goal is serialized with the inherited gson and reparsed into a JSONObject, then sent
        // as a one-element JSON array; if parsing fails, the error is only logged and the array is
        // sent empty.
        final JSONArray goalsArray = new JSONArray();
        try {
            goalsArray.put(new JSONObject(gson.toJson(goal)));
        } catch (JSONException e) {
            Logs.e(e);
        }

        GsonRequest gsonRequest = new GsonRequest.GsonRequestBuilder<>(url, API.GOAL.method)
                .setArrayPostParams(goalsArray)
                .setClass(Goal[].class)
                .setListener(new Response.Listener<Goal[]>() {
                    @Override
                    public void onResponse(Goal[] response) {
                        // The reply is parsed as a Goal array, and only its first element is
                        // forwarded to the listener.
                        listener.onDataSuccess(response[0]);
                    }
                })
                .setErrorListener(new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                }).build();

        service.addRequest(gsonRequest);
    }

    public void saveTemperatureWS(String profileId, String alias, Date measurementDate, double value,
                                  @MeasureMode.Values String mode, String note, String measurementSource,
                                  final DataOperationListener<TermoMeasurementWSResponse, Throwable> listener) {
        // The color is judged against the current profile's temperature goals, not those of
        // profileId, and it is sent as the enum constant's name in lower case.
        MeasurementColor color = new TemperatureGoal(Dao.profile().getCurrentProfile()).colorForTemperature((float) value);
        TermoMeasurementWS measurementWS;
        // Only the exact mode string "Manual Data" sends the measurement date, as milliseconds
        // from getTime(); any other mode sends the note and source instead, with no date.
        if ("Manual Data".equals(mode)) {
            measurementWS = new TermoMeasurementWS(measurementDate.getTime(), value, color.name().toLowerCase());
        } else {
            measurementWS = new TermoMeasurementWS(value, color.name().toLowerCase(), note, measurementSource);
        }

        Request<TermoMeasurementWSResponse> request;
        HashMap<String, String> params = new HashMap<>();
        // This map is passed to the GsonRequest constructor together with the measurementWS body
        // object.
        params.put("Content-Type", "application/json");

        // A null alias becomes an empty string before it goes into the URL, so buildUrl never
        // receives null for it.
        request = new GsonRequest<>(API.THERMO_SEND_MEASUREMENT.buildUrl(profileId, alias == null ? "" : alias),
                API.THERMO_SEND_MEASUREMENT.method, measurementWS, params, TermoMeasurementWSResponse.class, new Response.Listener<TermoMeasurementWSResponse>() {
            @Override
            public void onResponse(TermoMeasurementWSResponse response) {
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });
        // All sends share one tag. Earlier pending sends are kept, so each measurement is queued.
        String tag = API.THERMO_SEND_MEASUREMENT.name();
        request.setTag(tag);
        service.addRequest(request);
    }

    public List<TermoMeasurement> wrapMeassurement(List<Measurements> measurements) {
        List<TermoMeasurement> termoMeasurements = new ArrayList<>();
        // A null input yields an empty list rather than null; otherwise each Measurements becomes
        // one TermoMeasurement, in the same order.
        if (measurements == null) {
            return termoMeasurements;
        }

        for (Measurements measurement : measurements) {
            TermoMeasurement termoMeasurement = new TermoMeasurement(measurement);
            termoMeasurements.add(termoMeasurement);
        }
        return termoMeasurements;
    }
}
