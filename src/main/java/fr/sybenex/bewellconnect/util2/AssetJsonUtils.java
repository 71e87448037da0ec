/*
 * Reads bundled asset files as UTF-8 text, either raw or parsed into a JSON object, and edits the
 * device entry of a JSON request body before it is sent. Both readers log any failure and return
 * null rather than throwing.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.Context;
import android.text.TextUtils;

import com.dralerio.utils.Logs;

import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AssetJsonUtils {
    private static final String TAG = "w";
    private static final String UTF_8 = "UTF-8";

    public static JSONObject readJsonObjectFromAssets(Context context, String jsonFilePath) {
        try {
            InputStream is = context.getAssets().open(jsonFilePath);
            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);
            is.close();

            String json = new String(buffer, UTF_8);

            return new JSONObject(json);
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }

    public static String readJsonStringFromAssets(Context context, String jsonFilePath) {
        try {
            InputStream is = context.getAssets().open(jsonFilePath);
            int size = is.available();

            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            return new String(buffer, UTF_8);
        } catch (Exception e) {
            Logs.e(e);
            return null;
        }
    }

    /**
     * Changes the array in place and returns the same instance; it expects element 0 to hold
     * contained.device, whose type.coding array has at least one entry.
     */
    public static JSONArray updatePOSTRequestBodyWithDeviceInfo(JSONArray jsonArray,
                                                                String serialNo,
                                                                String model) {
        try {
            JSONObject object = jsonArray.getJSONObject(0);
            object = object.getJSONObject("contained");
            object = object.getJSONObject("device");

            // Null and empty serial numbers both count as no device, so model and uuid are dropped
            // instead of set.
            if (TextUtils.isEmpty(serialNo)) {
                object.remove("model");
                object.remove("uuid");
            } else {
                object.put("model", model);
                object.put("uuid", serialNo);
            }

            // Runs after either branch, so the first coding never keeps its system or display.
            JSONObject systemAndDisplay = object.getJSONObject("type").getJSONArray("coding").getJSONObject(0);

            systemAndDisplay.remove("system");
            systemAndDisplay.remove("display");

        } catch (Exception e) {
            // A missing key or wrong type stops the edit here; steps already applied stay, and the
            // array is still returned.
            Logs.d(TAG, "updatePOSTRequestBodyWithDeviceInfo()", e);
        }
        return jsonArray;
    }
}
