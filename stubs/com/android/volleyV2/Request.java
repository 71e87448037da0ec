// Stand-in for the app's Volley fork (com.android.volleyV2), which no registry serves: a request of the
// served com.android.volley, so the served queue and network run it, with the fork's extras: the token and
// credential fields that BasicNetwork uses to refresh an expired access token, a header map, and
// parseNetworkResponse/listeners/errors/retry policy in this package's types.
package com.android.volleyV2;

import java.util.HashMap;
import java.util.Map;

public abstract class Request<T> extends com.android.volley.Request<T> {

    public String accessToken;
    public String tokenType;
    public String refreshTokenUrl;
    public String refreshToken;
    public String userName;
    public String password;

    protected final Map<String, String> headers = new HashMap<>();

    public Request(int method, String url, final Response.ErrorListener errorListener) {
        super(method, url, errorListener == null ? null : new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                errorListener.onErrorResponse(VolleyError.from(error));
            }
        });
        setRetryPolicy(new DefaultRetryPolicy());
    }

    @Override
    public Request<?> setTag(Object tag) {
        super.setTag(tag);
        return this;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return (RetryPolicy) super.getRetryPolicy();
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(
            com.android.volley.NetworkResponse response) {
        Response<T> parsed = parseNetworkResponse(new NetworkResponse(response));
        return parsed.isSuccess()
                ? com.android.volley.Response.success(parsed.result, parsed.cacheEntry)
                : com.android.volley.Response.<T>error(parsed.error);
    }
}
