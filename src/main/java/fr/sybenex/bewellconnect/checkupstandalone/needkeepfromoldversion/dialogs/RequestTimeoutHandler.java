/*
 * Sends one Volley request and, if no reply has arrived within timeoutMillis, shows an indefinite
 * snackbar on the activity that was on top when the request was sent. sendRequestWithTimeout
 * records that activity and starts a CountDownTimer. It replaces the builder's success and error
 * listeners with wrappers that call the original listener first, then dismiss any snackbar, cancel
 * the timer and clear the activity. The timer's onFinish shows the snackbar only if the same
 * activity is still on top, so a screen change during the wait suppresses it. Since the fields
 * hold one request's state, each instance serves a single request.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.dialogs;

import android.app.Activity;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

public class RequestTimeoutHandler {

    private static final String TAG = "c";

    /**
     * Five seconds. The field is static, so it is shared by all instances.
     */
    private static int timeoutMillis = 5000;

    private Snackbar snackbar;
    private Activity activity;
    private CountDownTimer timer;
    private GsonRequest request;

    private void showTimeoutSnackbar(Activity activity) {
        Logs.d(TAG, "showTimeoutSnackbar()");
        // Each handler keeps at most one snackbar, so a visible one is dismissed before a new one
        // is built.
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
            snackbar = null;
        }

        // This local shadows the field. It is stored into the field below, so the click handlers,
        // which read the field, dismiss this same snackbar.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), R.string.checkup_retry_request_dialog_description, BaseTransientBottomBar.LENGTH_INDEFINITE);
        snackbar.setAction(R.string.general_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTimeoutHandler.this.snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.WHITE);
        RequestTimeoutHandler.this.snackbar = snackbar;
    
        // R.id.snackbar_text is the Material library's id for the message view, so its text colour
        // can be set here.
        TextView mainTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        mainTextView.setTextColor(Color.WHITE);
        snackbar.getView().setBackgroundColor(ContextCompat.getColor(activity, R.color.checkup_blue));
        // Tapping anywhere on the bar dismisses it, not only the action button.
        snackbar.getView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RequestTimeoutHandler.this.snackbar.dismiss();
            }
        });
        snackbar.show();
    }

    public void sendRequestWithTimeout(GsonRequest.GsonRequestBuilder requestBuilder) {
        Logs.d(TAG, "sendRequestWithTimeout()" + requestBuilder.getUrl());
        // Captured at send time, so onFinish can compare it with the activity on top when the
        // timeout expires.
        activity = BWCApp.getTopActivity();

        // The tick interval is 1000 ms, but onTick does nothing; only onFinish matters.
        timer = new CountDownTimer(timeoutMillis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logs.d(TAG, "sendRequestWithTimeout().onFinish()");
                Activity newActivity = BWCApp.getTopActivity();
                // With no activity on top, nothing is shown and the captured activity is not
                // cleared.
                if (newActivity == null) {
                    return;
                }
                // activity is null here once a reply or error has arrived, which keeps a late
                // finish silent.
                if (activity != null && activity == newActivity) {
                    showTimeoutSnackbar(newActivity);
                }
                activity = null;
            }
        };

        final Response.ErrorListener errorListener;
        final Response.Listener listener;

        // The originals are read before they are replaced. The wrappers call them without a null
        // check, so the builder must already carry both listeners.
        errorListener = requestBuilder.getErrorListener();
        listener = requestBuilder.getListener();

        requestBuilder.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logs.d(TAG, "sendRequestWithTimeout().onErrorResponse()");
                // The original handler runs first, before the snackbar and the timer are cleaned
                // up.
                errorListener.onErrorResponse(error);
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                timer.cancel();
                activity = null;
            }
        });
        requestBuilder.setListener(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                Logs.d(TAG, "sendRequestWithTimeout().onResponse()");
                listener.onResponse(response);
                if (snackbar != null) {
                    snackbar.dismiss();
                }
                timer.cancel();
                activity = null;
            }
        });

        // The listeners are swapped before build, so the built request carries the wrappers.
        request = requestBuilder.build();
        RequestManager.Instance.addRequest(request);
        timer.start();

    }

}
