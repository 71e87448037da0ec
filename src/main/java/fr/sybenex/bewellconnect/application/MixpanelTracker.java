/*
 * Builds analytics events, each a name plus a small JSON property object, and hands them to one
 * shared Mixpanel client. Callers reach the single instance through getInstance, which builds it
 * lazily from BWCApp's context, and then call a track method. Every path ends in track, which
 * drops the event unless the static enabled flag is set. The flag belongs to the class rather than
 * the instance, so setEnable works before or after getInstance. recordInstallTime stores the
 * first-run time in a private preferences file and registers it with the client.
 */
package fr.sybenex.bewellconnect.application;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralerio.utils.Logs;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import prideno.fr.bleframework.device.GenericDevice;

/**
 * The app's product analytics. Nothing is sent until the user's analytics consent (the account's
 * mixPanelAgreed) has been given through setEnable, and nothing once it is withdrawn.
 */
public class MixpanelTracker {

    private static final String TAG = "MixpanelTracker";
    private static final String PREFS = "analytics";
    private static final String KEY_INSTALL_TIME = "install_time";
    private static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

    /**
     * Built on the first getInstance call and never replaced afterwards.
     */
    private static MixpanelTracker instance;
    private static boolean enabled;

    private final Context context;
    private final MixpanelAPI mixpanel;

    private MixpanelTracker(Context context) {
        this.context = context;
        this.mixpanel = MixpanelAPI.getInstance(context, MIXPANEL_TOKEN, false);
    }

    /**
     * synchronized so that two threads calling at once cannot each build their own client.
     */
    public static synchronized MixpanelTracker getInstance() {
        if (instance == null) {
            instance = new MixpanelTracker(BWCApp.getAppContext());
        }
        return instance;
    }

    /**
     * Applies the user's analytics consent.
     */
    public static void setEnable(boolean enable) {
        enabled = enable;
    }

    public void trackEvent(String event) {
        track(event, new JSONObject());
    }

    public void trackProfileEvent(String event, String profileId) {
        track(event, properties("profile", profileId));
    }

    /**
     * Keeps the time of the first start and sends it with every event.
     */
    public void recordInstallTime() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Only the first call writes, so later calls keep the original time. apply updates the
        // in-memory preferences at once, so the getLong below already sees the value just put and
        // never falls back to its default of 0.
        if (!prefs.contains(KEY_INSTALL_TIME)) {
            prefs.edit().putLong(KEY_INSTALL_TIME, System.currentTimeMillis()).apply();
        }
        mixpanel.registerSuperProperties(properties(KEY_INSTALL_TIME,
                DateUtils2.formatDate(new Date(prefs.getLong(KEY_INSTALL_TIME, 0)))));
    }

    public void trackSubappOpen(Module module) {
        track("SUBAPP_OPEN", properties("subapp", module.name()));
    }

    public void trackBloodPressureMeasure(GenericDevice device) {
        trackDeviceMeasure("MEASURE_BLOOD_PRESSURE", device);
    }

    public void trackScaleMeasure(GenericDevice device) {
        trackDeviceMeasure("MEASURE_SCALE", device);
    }

    public void trackPedometerMeasure(GenericDevice device) {
        trackDeviceMeasure("MEASURE_PEDOMETER", device);
    }

    public void trackCoachConnect(String pedometerType) {
        track("COACH_CONNECT", properties("type", pedometerType));
    }

    public void trackDeletedProfiles(String profiles) {
        track("PROFILES_DELETED", properties("profiles", profiles));
    }

    /**
     * A JSONException stops the chained puts. org.json rejects NaN and infinity for a double, so a
     * NaN latitude leaves out both latitude and longitude, and the event is still sent with
     * options and distance.
     */
    public void trackFind(String options, String distance, double latitude, double longitude) {
        JSONObject properties = properties("options", options);
        try {
            properties.put("distance", distance).put("latitude", latitude).put("longitude", longitude);
        } catch (JSONException e) {
            Logs.e(TAG, "trackFind", e);
        }
        track("FIND", properties);
    }

    public void trackShare(int receivers, String subApps) {
        JSONObject properties = properties("subapps", subApps);
        try {
            properties.put("receivers", receivers);
        } catch (JSONException e) {
            Logs.e(TAG, "trackShare", e);
        }
        track("SHARE", properties);
    }

    public void trackEcgSync(int records) {
        // Here track sits inside the try, so if the put fails the event is not sent at all, unlike
        // in the other methods.
        try {
            track("ECG_SYNC", new JSONObject().put("records", records));
        } catch (JSONException e) {
            Logs.e(TAG, "trackEcgSync", e);
        }
    }

    /**
     * A null device (none connected) is sent without name and type.
     */
    private void trackDeviceMeasure(String event, GenericDevice device) {
        JSONObject properties = new JSONObject();
        if (device != null) {
            try {
                // If a put fails, the properties already added stay, and the event is still sent
                // with them.
                properties.put("device", device.displayName()).put("type", device.displayType());
            } catch (JSONException e) {
                Logs.e(TAG, event, e);
            }
        }
        track(event, properties);
    }

    /**
     * With a null value, org.json's put removes the key instead of storing it, so
     * trackProfileEvent(event, null) sends an empty object.
     */
    private static JSONObject properties(String key, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            Logs.e(TAG, key, e);
        }
        return properties;
    }

    /**
     * The flag is read on every call, so events made while it is false are lost, not queued for
     * later.
     */
    private void track(String event, JSONObject properties) {
        if (enabled) {
            mixpanel.track(event, properties);
        }
    }
}
