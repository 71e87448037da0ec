// Stand-in for the app's Volley fork (com.android.volleyV2): a request to the OAuth token endpoint, sent as a
// form. The password grant logs in with the e-mail and password; the refresh grant trades a refresh token for
// new tokens. The answer (a LoginResponse as JSON) is handed over as text.
package com.android.volleyV2.toolbox;

import com.android.volleyV2.NetworkResponse;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RefreshTokenRequest extends Request<String> {

    public static final String GRANT_PASSWORD = "password";
    public static final String GRANT_REFRESH_TOKEN = "refresh_token";

    private final Response.Listener<String> listener;
    private final Map<String, String> params = new HashMap<>();

    /** The password grant; version is the app's version and remember whether the user asked to stay logged in. */
    public RefreshTokenRequest(int method, String url, String grantType, String email, String password,
                               String version, boolean remember, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        params.put("grant_type", grantType);
        params.put("username", email);
        params.put("password", password);
        params.put("version", version);
        params.put("remember", String.valueOf(remember));
    }

    /** The refresh grant. */
    public RefreshTokenRequest(int method, String url, String refreshToken, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        params.put("grant_type", GRANT_REFRESH_TOKEN);
        params.put("refresh_token", refreshToken);
    }

    @Override
    protected Map<String, String> getParams() {
        return params;
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        return Response.success(new String(response.data, StandardCharsets.UTF_8),
                HttpHeaderParser.parseCacheHeaders(response));
    }
}
