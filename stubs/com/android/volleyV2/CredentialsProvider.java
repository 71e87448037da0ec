// Stand-in for the app's Volley fork (com.android.volleyV2): where toolbox.BasicNetwork finds the stored
// tokens and credentials to renew an expired access token, and where it stores the new tokens.
package com.android.volleyV2;

import com.android.volleyV2.toolbox.LoginResponse;

public interface CredentialsProvider {

    String getAccessToken();

    String getEmail();

    String getLoginUrl();

    String getPasswd();

    String getRefreshToken();

    String getTokenType();

    void setAuthToken(LoginResponse loginResponse);
}
