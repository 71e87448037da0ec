/*
 * Exposes the auth state that AuthDaoOperator stores through the CredentialsProvider interface.
 * The token getters reload the saved LoginResponse on every call and return null when none is
 * saved. Email and password come from the stored Credentials and are null after clearCredentials.
 * setAuthToken writes through saveLoginTokens, the same key login uses, so a token saved here
 * replaces the one login stored and is what later calls read.
 */
package fr.sybenex.bewellconnect.auth.data.dao;

import com.android.volleyV2.CredentialsProvider;
import com.android.volleyV2.toolbox.LoginResponse;

import fr.sybenex.bewellconnect.zbase.network.API;

public class CredentialsProviderImpl implements CredentialsProvider {

    private final AuthDaoOperator dao;

    public CredentialsProviderImpl(AuthDaoOperator dao) {
        this.dao = dao;
    }

    @Override
    public String getAccessToken() {
        String resp = null;
        LoginResponse loginResponse = dao.getLoginToken();
        if (loginResponse != null) {
            resp = loginResponse.access_token;
        }
        return resp;
    }

    @Override
    public String getEmail() {
        return dao.getCredentials().email;
    }

    @Override
    public String getLoginUrl() {
        return API.LOGIN.buildUrl();
    }

    @Override
    public String getPasswd() {
        return dao.getCredentials().passwd;
    }

    @Override
    public String getRefreshToken() {
        String resp = null;
        LoginResponse loginResponse = dao.getLoginToken();
        if (loginResponse != null) {
            resp = loginResponse.refresh_token;
        }
        return resp;
    }

    @Override
    public String getTokenType() {
        String resp = null;
        LoginResponse loginResponse = dao.getLoginToken();
        if (loginResponse != null) {
            resp = loginResponse.token_type;
        }
        return resp;
    }

    @Override
    public void setAuthToken(LoginResponse loginResponse) {
        dao.saveLoginTokens(loginResponse);
    }
}
