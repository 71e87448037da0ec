// Plain stand-in for the Mixpanel analytics service (its Android SDK is not used here): each
// tracked event, with the super properties merged into its own, goes to the device log instead of
// the service.
package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class MixpanelAPI {

    private static final String TAG = "Mixpanel";
    private static MixpanelAPI instance;

    private final JSONObject superProperties = new JSONObject();

    public static synchronized MixpanelAPI getInstance(Context context) {
        if (instance == null) {
            instance = new MixpanelAPI();
        }
        return instance;
    }

    /** Properties sent with every later event. */
    public synchronized void registerSuperProperties(JSONObject properties) {
        copy(properties, superProperties);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        copy(superProperties, all);
        copy(properties, all);
        try {
            all.put("time", System.currentTimeMillis());
            Log.i(TAG, new JSONObject().put("event", eventName).put("properties", all).toString());
        } catch (JSONException e) {
            Log.w(TAG, "track " + eventName, e);
        }
    }

    private static void copy(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
            String key = keys.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException e) {
                Log.w(TAG, "property " + key, e);
            }
        }
    }
}
