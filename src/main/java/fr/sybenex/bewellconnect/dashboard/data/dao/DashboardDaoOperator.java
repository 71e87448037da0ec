/*
 * Builds Gson requests for the dashboard and weight-chart endpoints, hands them to the operator's
 * service and reports results through DataOperationListener callbacks. Both dashboard calls put
 * the formatted start and end dates into the URL and use a 60-second timeout with no retries.
 * Before notifying the caller, they store the TENSIO entry of the response in the tensio DAO. The
 * weight-chart call takes its patient from the current profile and keeps the request's default
 * retry policy.
 */
package fr.sybenex.bewellconnect.dashboard.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.RetryPolicy;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;
import fr.sybenex.bewellconnect.settings.UnitConversions;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.Date;
import java.util.concurrent.ExecutorService;

public class DashboardDaoOperator extends BaseDaoOperator<DashboardLocalDao> {

    private static final int RETRY_COUNT = 0;

    /**
     * 60 * 1000 ms is 60 seconds, and with RETRY_COUNT 0 there is a single attempt.
     */
    private static final int REQUEST_TIMEOUT = 60 * 1000;

    // No retries: any error is passed straight back to the caller
    private static final RetryPolicy DASHBOARD_RETRY_POLICY = new RetryPolicy() {
        @Override
        public int getCurrentTimeout() {
            return REQUEST_TIMEOUT;
        }

        @Override
        public int getCurrentRetryCount() {
            return RETRY_COUNT;
        }

        @Override
        public void retry(VolleyError error) throws VolleyError {
            // Rethrowing on the first error ends the request, and the error listener receives that
            // error.
            throw error;
        }
    };

    /**
     * Each operator creates its own DashboardLocalDao from the same context.
     */
    public DashboardDaoOperator(Context context, ExecutorService service) {
        super(context, new DashboardLocalDao(context), service);
    }

    public void getDashboardForPatient(String patientId, Date startDate, Date endDate, String tag, final DataOperationListener<DashboardResponseItem[], Exception> listener){
        // The patient id replaces the literal "[replace]" placeholder after the dates are filled
        // in, so the DASHBOARD_PATIENT URL template must contain that text.
        Request dashboard = new GsonRequest<>(
                API.DASHBOARD_PATIENT.buildUrl(DateUtils2.formatDate(startDate), DateUtils2.formatDate(endDate)).replace("[replace]", patientId),
                API.DASHBOARD_PATIENT.method,
                DashboardResponseItem[].class, new Response.Listener<DashboardResponseItem[]>() {
            @Override
            public void onResponse(DashboardResponseItem[] response) {
                // The TENSIO item is stored before the listener runs, so code reacting to
                // onDataSuccess can already read it from Dao.tensio().
                DashboardResponseItem resp = DashboardResponseItem.getDashboardResponseItem(response, Module.TENSIO);
                Dao.tensio().setDashboardResponseItem(resp);
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e(error);
                listener.onDataError(error);
            }
        });
        dashboard.setRetryPolicy(DASHBOARD_RETRY_POLICY);
        // The tag lets callers identify this request later; requestDashboardData sets none.
        dashboard.setTag(tag);
        service.addRequest(dashboard, UnitConversions.UNITS_PREPROCESS_CALLBACK);
    }

    /**
     * The patient id is an ordinary buildUrl argument after the two dates. Unlike in
     * requestLastMeasurements, the listener is not null-checked, so callers must pass one.
     */
    public void requestDashboardData(String patient_id, Date startDate, Date endDate, final DataOperationListener<DashboardResponseItem[], Exception> listener) {
        Request dashboard = new GsonRequest<>(
                API.DASHBOARD.buildUrl(DateUtils2.formatDate(startDate), DateUtils2.formatDate(endDate), patient_id),
                API.DASHBOARD.method,
                DashboardResponseItem[].class, new Response.Listener<DashboardResponseItem[]>() {
            @Override
            public void onResponse(DashboardResponseItem[] response) {
                DashboardResponseItem resp = DashboardResponseItem.getDashboardResponseItem(response, Module.TENSIO);
                Dao.tensio().setDashboardResponseItem(resp);
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e(error);
                listener.onDataError(error);
            }
        });
        dashboard.setRetryPolicy(DASHBOARD_RETRY_POLICY);
        service.addRequest(dashboard, UnitConversions.UNITS_PREPROCESS_CALLBACK);
    }

    public void requestLastMeasurements(Module theWeightModule, final DataOperationListener<Measurements[], Exception> listener) {
        // Read at call time, so a current profile must be set before this is called.
        String patientId = Dao.profile().getCurrentProfile().getId();

        // Sent without the dashboard retry policy or the unit preprocessing callback. A null
        // listener just discards the outcome.
        service.addRequest(new GsonRequest<>(API.CHART_WEIGHT.buildUrl(patientId),
                API.CHART_WEIGHT.method,
                Measurements[].class, new Response.Listener<Measurements[]>() {
            @Override
            public void onResponse(Measurements[] response) {
                if (listener != null) {
                    listener.onDataSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.e(error);
                if (listener != null) {
                    listener.onDataError(error);
                }
            }
        }));
    }
}
