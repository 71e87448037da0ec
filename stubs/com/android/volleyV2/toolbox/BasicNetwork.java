// Stand-in for the app's Volley fork (com.android.volleyV2): the served com.android.volley BasicNetwork, which
// also renews an expired access token. When the server answers 401 with an error body (AuthExpiredResponse)
// to a request that carries a token, it asks the token endpoint for new tokens with the request's refresh
// token, or else logs in again with the stored e-mail and password; it stores them through the
// CredentialsProvider, posts TokensChangedEvent on Volley.volleyBus and sends the request once more.
package com.android.volleyV2.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volleyV2.CredentialsProvider;
import com.android.volleyV2.Request;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.nio.charset.StandardCharsets;

public class BasicNetwork extends com.android.volley.toolbox.BasicNetwork {

    private static final String AUTHORIZATION = "Authorization";
    private static final String APP_VERSION = "2.3.1";
    private static final Gson GSON = new Gson();

    private final CredentialsProvider credentialsProvider;

    public BasicNetwork(BaseHttpStack httpStack, CredentialsProvider credentialsProvider) {
        super(httpStack);
        this.credentialsProvider = credentialsProvider;
    }

    @Override
    public NetworkResponse performRequest(com.android.volley.Request<?> request) throws VolleyError {
        try {
            return super.performRequest(request);
        } catch (VolleyError e) {
            if (!(request instanceof Request) || ((Request<?>) request).accessToken == null
                    || !isTokenExpired(e.networkResponse) || !renewTokens((Request<?>) request)) {
                throw e;
            }
            return super.performRequest(request);
        }
    }

    private static boolean isTokenExpired(NetworkResponse response) {
        if (response == null || response.statusCode != 401 || response.data == null) {
            return false;
        }
        try {
            AuthExpiredResponse expired = GSON.fromJson(
                    new String(response.data, StandardCharsets.UTF_8), AuthExpiredResponse.class);
            return expired != null && expired.error != null;
        } catch (JsonSyntaxException e) {
            return false;
        }
    }

    /**
     * Stamps the current tokens on the request, first getting new ones unless another request has
     * done so since this one was sent. False when no new tokens could be had.
     */
    private synchronized boolean renewTokens(Request<?> request) {
        String current = credentialsProvider.getAccessToken();
        if (current == null || current.equals(request.accessToken)) {
            LoginResponse tokens = null;
            if (request.refreshToken != null) {
                tokens = fetchTokens(new RefreshTokenRequest(Request.Method.POST, request.refreshTokenUrl,
                        request.refreshToken, null, null));
            }
            if (tokens == null && request.userName != null && request.password != null) {
                tokens = fetchTokens(new RefreshTokenRequest(Request.Method.POST, request.refreshTokenUrl,
                        RefreshTokenRequest.GRANT_PASSWORD, request.userName, request.password, APP_VERSION,
                        true, null, null));
            }
            if (tokens == null) {
                return false;
            }
            credentialsProvider.setAuthToken(tokens);
            Volley.volleyBus.post(new TokensChangedEvent(tokens));
        }
        request.accessToken = credentialsProvider.getAccessToken();
        request.tokenType = credentialsProvider.getTokenType();
        request.refreshToken = credentialsProvider.getRefreshToken();
        request.addHeader(AUTHORIZATION, request.tokenType + " " + request.accessToken);
        return true;
    }

    private LoginResponse fetchTokens(RefreshTokenRequest tokenRequest) {
        try {
            NetworkResponse response = super.performRequest(tokenRequest);
            LoginResponse tokens = GSON.fromJson(new String(response.data, StandardCharsets.UTF_8),
                    LoginResponse.class);
            if (tokens == null || tokens.access_token == null) {
                return null;
            }
            tokens.start_time = System.currentTimeMillis();
            return tokens;
        } catch (VolleyError | JsonSyntaxException e) {
            return null;
        }
    }
}
