/*
 * Network request whose response body becomes an org.json JSONObject instead of a Gson-mapped
 * type. The body is decoded with the charset from the response headers, and cache entries come
 * from those headers. Encoding and JSON parsing failures turn into a ParseError result. Successful
 * results go to the listener given at construction.
 */
package fr.sybenex.bewellconnect.network.json;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.NetworkResponse;
import com.android.volleyV2.ParseError;
import com.android.volleyV2.Response;
import com.android.volleyV2.toolbox.HttpHeaderParser;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectRequest extends GsonRequest<JSONObject> {

    Response.Listener listener;

    @SuppressWarnings("unchecked")
    public JsonObjectRequest(int method, String url, Response.Listener<JSONObject> listener,
                             Response.ErrorListener errorListener) {
        // Passes an empty header map and null to the GsonRequest base. The listener is also kept
        // here because deliverResponse below is overridden to call it.
        super(url, method, new HashMap<String, String>(), null, listener, errorListener);
        this.listener = listener;
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        try {
            // The charset comes from the response headers. An unsupported charset raises
            // UnsupportedEncodingException, caught below.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Malformed JSON raises JSONException, which becomes a ParseError rather than reaching
            // the listener.
            return Response.success(new JSONObject(json),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            return Response.error(new ParseError(e));
        }
    }
}
