/*
 * Sends one analytics metric per call as a JSON body built from DeviceInfo's fields. The body goes
 * to the REALYTICS_INFO endpoint, using that endpoint's method, through the inherited request
 * service. The exchange is fire-and-forget: both listeners ignore the outcome, the response is not
 * cached, and a custom retry policy allows a single 30-second attempt.
 */
package fr.sybenex.bewellconnect.realytics.metrics;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.RetryPolicy;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.deviceinfo.DeviceInfo;
import fr.sybenex.bewellconnect.realytics.data.dao.holders.RealyticsResponse;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class RealyticsOperator extends BaseDaoOperator<LocalDao> {

    public RealyticsOperator(Context context, ExecutorService service) {
        super(context, new LocalDao(context), service);
    }

    public void sendMetric(String metric){
        JSONObject jsonObject = new JSONObject();
        // Any exception is logged, such as one thrown inside DeviceInfo.getLang when there is no
        // profile. The request is still sent, with only the fields put before the failure.
        try {

            jsonObject.put("metric", metric);
            jsonObject.put("timestamp", DeviceInfo.getTimestamp());
            jsonObject.put("os", DeviceInfo.getOs());
            // org.json's put with a null value removes the key, so "adid" is left out while
            // getAdid returns null.
            jsonObject.put("adid", DeviceInfo.getAdid());
            jsonObject.put("country", DeviceInfo.getCountry());
            jsonObject.put("lang", DeviceInfo.getLang());
            jsonObject.put("installChannel", DeviceInfo.getInstallChannel());

        } catch (Exception e) {
            Logs.e(e);
        }

        Map<String, String> params = new HashMap<>();
        // This map goes to GsonRequest together with the JSON body, marking the body as UTF-8
        // JSON.
        params.put("Content-Type", "application/json;charset=UTF-8");
        GsonRequest<RealyticsResponse> request =  new GsonRequest<>(API.REALYTICS_INFO.buildUrl(),
                API.REALYTICS_INFO.method, jsonObject, params, RealyticsResponse.class, new Response.Listener<RealyticsResponse>() {

                    @Override
                    public void onResponse(RealyticsResponse response) {
                        // all good
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //do nothing
                    }
                });
        request.setShouldCache(false);
        // single attempt, no retries
        request.setRetryPolicy(new RetryPolicy() {
            @Override
            public int getCurrentTimeout() {
                return 30000;
            }
            @Override
            public int getCurrentRetryCount() {
                return 0;
            }
            @Override
            public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        service.addRequest(request);
    }
}
