// Stand-in for the app's Volley fork (com.android.volleyV2): a request whose answer is handed over as raw
// bytes (a PDF, for instance), with form parameters for its body.
package com.android.volleyV2;

import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class InputStreamVolleyRequest extends Request<byte[]> {

    /** A document can take a while to be made and sent: one try, with a minute to answer. */
    private static final int DOWNLOAD_TIMEOUT_MS = 60000;

    private final Response.Listener<byte[]> listener;
    private final Map<String, String> params;

    public InputStreamVolleyRequest(int method, String url, Response.Listener<byte[]> listener,
                                    Response.ErrorListener errorListener, HashMap<String, String> params) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    public static RetryPolicy defaultRetryPolicy() {
        return new DefaultRetryPolicy(DOWNLOAD_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
