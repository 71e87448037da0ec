/*
 * Handles the account and sign-in calls to the backend and keeps the resulting auth state on the
 * device. Network methods build a request, queue it, and report the outcome through a
 * DataOperationListener as either onDataSuccess or onDataError. Local state goes through the
 * inherited dao under the KEY_* strings, each with its own storage type: credentials and
 * subscriptions in Secure, tokens and the email hash in HeapDisk, and the remember-password flag
 * in Sp. login ties these together. On success it checks whether the account changed, stamps and
 * saves the tokens, and only then notifies the listener. CredentialsProviderImpl later reads those
 * saved tokens back.
 */
package fr.sybenex.bewellconnect.auth.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.RetryPolicy;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.LoginResponse;
import com.android.volleyV2.toolbox.RefreshTokenRequest;
import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.auth.data.holders.ActiveProfilesResponse;
import fr.sybenex.bewellconnect.auth.data.holders.CreateAccountResponse;
import fr.sybenex.bewellconnect.auth.data.holders.Credentials;
import fr.sybenex.bewellconnect.auth.data.holders.ForgotResponse;
import fr.sybenex.bewellconnect.auth.data.holders.MinAppVersion;
import fr.sybenex.bewellconnect.util.DataCleaner;
import fr.sybenex.bewellconnect.util.helpers.ConnectionCallback;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.json.JSONObject;

public class AuthDaoOperator extends BaseDaoOperator<LocalDao> {
    /**
     * Storage keys for the dao. Reading a value back requires the same key and the same storage
     * type that were used to save it.
     */
    public static final String KEY_CREDENTIALS = "credentials";
    public static final String KEY_LOGIN_TOKEN_INFO = "login_token_info";
    private static final String KEY_SUBSCRIPTION = "my_subscriptions";
    public static final String KEY_REMEMBER_PASSWORD = "remember_password";
    private static final String KEY_SHOW_PIVOT = "show_pivot";
    private static final String KEY_EMAIL_HASH = "email_hash";
    /**
     * Grant type sent with the email and password in login.
     */
    public static final String GRAND_TYPE_PASSWD = "password";
    public static final String GRAND_TYPE_REFRESH_TOKEN = "refresh_token";
    public static final String GRAND_TYPE_INVALID = "invalid_grant";

    public AuthDaoOperator(Context context, ExecutorService service) {
        super(context, new LocalDao(context), service);
    }

    /**
     * The stored hash is the MD5 of the last email that logged in successfully. login compares
     * against it to detect a switch to another account.
     */
    private void saveEmailHash(String md5Hex) {
        dao.save(KEY_EMAIL_HASH, md5Hex, LocalDao.StorageType.HeapDisk);
    }

    public void checkMinAppVersion(final DataOperationListener<Boolean, Exception> listener) {
        // A null response is reported as an error. Otherwise the listener gets true when the
        // server's minimum version is not above this build's version.
        GsonRequest<MinAppVersion> request = new GsonRequest<>(API.GET_MIN_APP_VERSION.buildUrl(), MinAppVersion.class,
                new Response.Listener<MinAppVersion>() {
                    @Override public void onResponse(MinAppVersion response) {
                        if (response != null) {
                            // Version components are compared numerically, one by one: a
                            // minimum of "2.2.9" yields true and "2.4.0" yields false. "2.3.1" is
                            // the same literal sent as the client version at login.
                            listener.onDataSuccess(compareVersions(response.version, "2.3.1") <= 0);
                        } else {
                            listener.onDataError(new Exception("null response"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        Logs.e("DaoOperator", "checkMinAppVersion().onErrorResponse() " + error);
                        listener.onDataError(error);
                    }
                });
        service.addRequest(request, new PreProcessCallback[0]);
    }

    /**
     * Returns a negative, zero or positive number once the first differing numeric part is found.
     * Missing parts count as 0, so "2.3" against "2.3.1" compares 0 with 1 and returns negative,
     * while "2.3" and "2.3.0" are equal.
     */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(versionPart(x, i), versionPart(y, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    /**
     * Reads only the leading digits of the trimmed part, so "4rc1" gives 4 and "beta" gives 0. A
     * digit run too large for an int makes Integer.parseInt throw NumberFormatException.
     */
    private static int versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String s = parts[i].trim();
        int end = 0;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(s.substring(0, end));
    }

    public void clearCredentials() {
        // Stores an empty Credentials object rather than nothing. getCredentials likewise returns
        // one when nothing is stored, so callers always get an object whose email and passwd may
        // be null.
        dao.save(KEY_CREDENTIALS, new Credentials(null, null), LocalDao.StorageType.Secure);
    }

    public void clearSubscriptions() {
        // getMySubscriptions never returns null, so this load, clear and save sequence works even
        // when nothing was stored yet.
        ArrayList<String> subscriptions = getMySubscriptions();
        subscriptions.clear();
        setMySubscriptions(subscriptions);
    }

    public void createAccount(String email, String password, String language, boolean agreeWithTerms,
                              boolean agreeWithAnalytics, final DataOperationListener listener) {

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("email", email);
            jsonBody.put("password", password);
            // The one password argument fills both the password and confirmedPassword fields.
            jsonBody.put("confirmedPassword", password);
            jsonBody.put("language", language);
            jsonBody.put("country", AccountCountry.getCountry());
            // On the US flavor the two consent fields are left out of the body entirely, and
            // agreeWithTerms and agreeWithAnalytics are ignored.
            if (!BuildFlavor.checkFlavor("US")) {
                jsonBody.put("termsAndConditionsAgreed", agreeWithTerms);
                jsonBody.put("mixPanelAgreed", agreeWithAnalytics);
            }
        } catch (Exception e) {
            Logs.e(e);
        }

        Map<String, String> params = new HashMap<>();
        params.put("Content-Type", "application/json;charset=UTF-8");

        GsonRequest<CreateAccountResponse> request = new GsonRequest<>(API.CREATE_ACCOUNT.buildUrl(), API.CREATE_ACCOUNT.method, jsonBody,
                params, CreateAccountResponse.class,
                new Response.Listener<CreateAccountResponse>() {
                    @Override public void onResponse(CreateAccountResponse response) {
                        // The response is checked in order: a null body is an error, then
                        // isSuccess() decides between success and the response's own exception.
                        if (response == null) {
                            listener.onDataError(new Exception("No Response exception"));
                        } else if (response.isSuccess()) {
                            listener.onDataSuccess(response);
                        } else {
                            listener.onDataError(response.getException());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                        Logs.e(error);
                    }
                });
        // Account creation is never served from the request cache.
        request.setShouldCache(false);

        // Fixed 30 s timeout; the reported retry count is always 0 and retry() rethrows, so no retry is made.
        request.setRetryPolicy(new RetryPolicy() {
            public int getCurrentTimeout() {
                return 30000;
            }

            public int getCurrentRetryCount() {
                return 0;
            }

            @Override public void retry(VolleyError error) throws VolleyError {
                throw error;
            }
        });
        service.addRequest(request, new PreProcessCallback[0]);
    }

    public void forgotPassword(String email, String language, final DataOperationListener listener) {
        // The email and language go into the URL rather than a body. No retry policy is set here,
        // unlike createAccount.
        GsonRequest<ForgotResponse> request = new GsonRequest<>(API.FORGOT_PASSWORD.buildUrl(email, language), ForgotResponse.class,
                new Response.Listener<ForgotResponse>() {
                    @Override public void onResponse(ForgotResponse response) {
                        if (response != null) {
                            listener.onDataSuccess(response);
                        } else {
                            listener.onDataError(new Exception("null response"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        listener.onDataError(error);
                    }
                });
        service.addRequest(request, new PreProcessCallback[0]);
    }

    public Credentials getCredentials() {
        // Never returns null: a missing entry becomes a Credentials with null email and passwd.
        Credentials creds = dao.load(KEY_CREDENTIALS, LocalDao.StorageType.Secure);
        if (creds == null) {
            creds = new Credentials(null, null);
        }
        return creds;
    }

    public String getEmailHash() {
        return dao.load(KEY_EMAIL_HASH, LocalDao.StorageType.HeapDisk);
    }

    public LoginResponse getLoginToken() {
        // Returns null when no login has been saved yet; CredentialsProviderImpl checks for that.
        return dao.load(KEY_LOGIN_TOKEN_INFO, LocalDao.StorageType.HeapDisk);
    }

    public ArrayList<String> getMySubscriptions() {
        ArrayList<String> subscription = dao.load(KEY_SUBSCRIPTION, LocalDao.StorageType.Secure);
        if (subscription == null) {
            subscription = new ArrayList<>();
        }
        return subscription;
    }

    public boolean getRememberPassword() {
        // Unlike the other loads, this one passes Boolean.TRUE instead of a storage type, while
        // setRememberPassword writes to Sp.
        return dao.load(KEY_REMEMBER_PASSWORD, Boolean.TRUE);
    }

    public void hasActiveProfiles(final DataOperationListener<ActiveProfilesResponse, Exception> listener) {
        // This request goes through RequestManager.Instance instead of the inherited service, and
        // the listener may be null. A null response is still passed to onDataSuccess.
        RequestManager.Instance.addRequest(new GsonRequest<>(API.ACTIVE_PROFILES.buildUrl(),
                ActiveProfilesResponse.class, new Response.Listener<ActiveProfilesResponse>() {
            @Override public void onResponse(ActiveProfilesResponse response) {
                if (listener != null) {
                    listener.onDataSuccess(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                Logs.e(error);
                if (listener != null) {
                    listener.onDataError(error);
                }
            }
        }), new PreProcessCallback[0]);
    }

    public void login(final String email, String password, boolean rememberPassword, final DataOperationListener listener) {
        // The grant type, the client version "2.3.1" and the rememberPassword flag are sent with
        // the credentials. rememberPassword is not saved locally here; setRememberPassword does
        // that separately.
        Request<String> loginRequest = new RefreshTokenRequest(API.LOGIN.method, API.LOGIN.buildUrl(),
                GRAND_TYPE_PASSWD, email, password, "2.3.1", rememberPassword, new Response.Listener<String>() {
            @Override public void onResponse(String response) {
                // verifico daca s-a schimbat user-ul
                String newMd5Hex = ConnectionCallback.md5Hex(email);
                String emailHash = getEmailHash();
                // On first login the hash is only stored. When it differs from the stored one, the
                // new hash is saved and DataCleaner.onAccountChanged() runs before the new user's
                // tokens are saved. With equal hashes nothing is cleaned.
                if (emailHash == null) {
                    saveEmailHash(newMd5Hex);
                } else if (!newMd5Hex.equals(emailHash)) {
                    saveEmailHash(newMd5Hex);
                    DataCleaner.onAccountChanged();
                }
                // The raw response body is parsed here, and start_time is set to the current epoch
                // milliseconds before saving, so the stored tokens carry the time they were
                // received.
                LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
                loginResponse.start_time = System.currentTimeMillis();
                saveLoginTokens(loginResponse);
                listener.onDataSuccess(loginResponse);
            }
        },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // When the server sent a non-empty body, the error is replaced by a new
                        // VolleyError whose message is that body decoded with the platform default
                        // charset. The listener then receives that message but no longer the
                        // networkResponse.
                        if (error.networkResponse != null && error.networkResponse.data.length > 0) {
                            error = new VolleyError(new String(error.networkResponse.data));
                        }
                        listener.onDataError(error);
                        Logs.e(error);
                    }
                });

        loginRequest.setShouldCache(false);
        service.addRequest(loginRequest, new PreProcessCallback[0]);
    }

    public void saveCredentials(String email, String passwd) {
        dao.save(KEY_CREDENTIALS, new Credentials(email, passwd), LocalDao.StorageType.Secure);
    }

    public void saveLoginTokens(LoginResponse loginResponse) {
        dao.save(KEY_LOGIN_TOKEN_INFO, loginResponse, LocalDao.StorageType.HeapDisk);
    }

    public void setMySubscriptions(ArrayList<String> subscriptions) {
        dao.save(KEY_SUBSCRIPTION, subscriptions, LocalDao.StorageType.Secure);
    }

    public void setRememberPassword(boolean value) {
        dao.save(KEY_REMEMBER_PASSWORD, value, LocalDao.StorageType.Sp);
    }

    public void updateAccount(boolean agreeWithTerms, boolean agreeWithAnalytics, final DataOperationListener<ForgotResponse, Throwable> listener) {
        // Only the two consent flags are sent; the account is not otherwise changed.
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("termsAndConditionsAgreed", agreeWithTerms);
            jsonBody.put("mixPanelAgreed", agreeWithAnalytics);
        } catch (Exception e) {
            Logs.e(e);
        }

        Map<String, String> headerParams = new HashMap<>();
        // This header, unlike the one in createAccount, names no charset.
        headerParams.put("Content-Type", "application/json");

        final GsonRequest<ForgotResponse> request = new GsonRequest<>(API.UPDATE_ACCOUNT.buildUrl(), API.UPDATE_ACCOUNT.method, jsonBody, headerParams,
                ForgotResponse.class, new Response.Listener<ForgotResponse>() {
            @Override public void onResponse(ForgotResponse response) {
                // Whatever is parsed, null included, is passed straight to onDataSuccess without a
                // check.
                listener.onDataSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                listener.onDataError(error);
            }
        });
        service.addRequest(request, new PreProcessCallback[0]);
    }
}
