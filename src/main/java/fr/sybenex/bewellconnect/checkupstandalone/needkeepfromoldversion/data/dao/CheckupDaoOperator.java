/*
 * Keeps pending deep-link codes in local storage and links a code to a server record with one HTTP
 * request. The three code methods work on a single string list stored under one key with the
 * HeapDisk storage type. Save and remove each load the whole list, change it and write it back.
 * sendZuoraCode builds a typed request, turns its success and error callbacks into calls on a
 * DataOperationListener, and hands it to RequestTimeoutHandler, which sends it and shows a notice
 * if no reply arrives in time.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao;

import android.content.Context;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Response;
import com.android.volleyV2.ServerError;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.HttpHeaderParser;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.CheckupZuoraLinkResponse;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.dialogs.RequestTimeoutHandler;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CheckupDaoOperator extends BaseDaoOperator<CheckupDao> {

    private static final String CONTENT_TYPE = "Content-Type";
    private static final String APPLICATION_JSON = "application/json";
    private static final String KEY_DEEP_LINK_CODE = "deeplink_code";
    private static final String KEY_SUBSCRIPTION_REMINDER = "checkup_subscription_reminder";

    public CheckupDaoOperator(Context context, ExecutorService executorService) {
        super(context, DaoFactory.getFactory().getCheckupDao(), executorService);
    }

    /**
     * A new handler is made for each request, so its timer, snackbar and captured activity belong
     * to that request alone.
     */
    private void internalSendRequest(GsonRequest.GsonRequestBuilder requestBuilder) {
        RequestTimeoutHandler requestTimeoutHandler = new RequestTimeoutHandler();
        requestTimeoutHandler.sendRequestWithTimeout(requestBuilder);
    }

    public List<String> loadCodesFromDeepLink() {
        // Passes a storage type rather than a default list, unlike save and remove, so what comes
        // back when nothing is stored is up to LocalDao.
        return Dao.localDao().load(KEY_DEEP_LINK_CODE, LocalDao.StorageType.HeapDisk);
    }

    public void removeZuoraCode(String code) {
        // Falls back to an empty list when nothing is stored. It writes back only if the code was
        // found. List.remove(Object) drops only the first match, so a code saved twice is still
        // listed once.
        List<String> deepLinkCodeList = Dao.localDao().load(KEY_DEEP_LINK_CODE, new ArrayList<>());
        if (deepLinkCodeList.contains(code)) {
            deepLinkCodeList.remove(code);
            Dao.localDao().save(KEY_DEEP_LINK_CODE, deepLinkCodeList, LocalDao.StorageType.HeapDisk);
        }
    }

    public void saveCodeFromDeepLink(String code) {
        // There is no duplicate check, so saving the same code twice stores it twice.
        List<String> deepLinkCodeList = Dao.localDao().load(KEY_DEEP_LINK_CODE, new ArrayList<>());
        deepLinkCodeList.add(code);
        Dao.localDao().save(KEY_DEEP_LINK_CODE, deepLinkCodeList, LocalDao.StorageType.HeapDisk);
    }

    public void sendZuoraCode(String code, String linkId, DataOperationListener<CheckupZuoraLinkResponse, Exception> listener) {
        // Both the URL and the HTTP method come from the same ZUORA_CODE_LINK entry of API, so
        // they stay consistent.
        String url = API.ZUORA_CODE_LINK.formatUrlWithQuery(new String[]{code}, new Object[]{linkId});
        GsonRequest.GsonRequestBuilder<CheckupZuoraLinkResponse> request = new GsonRequest.GsonRequestBuilder<>(url, API.ZUORA_CODE_LINK.method);
        request.setListener(new Response.Listener<CheckupZuoraLinkResponse>() {
            @Override
            public void onResponse(CheckupZuoraLinkResponse response) {
                // A null parsed body is reported as an error, so the success path never receives
                // null.
                if (response == null) {
                    listener.onDataError(new NullPointerException("response is null"));
                } else {
                    listener.onDataSuccess(response);
                }
            }
        });
        request.setErrorListener(new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The server's error body is parsed as a CheckupZuoraLinkResponse and its message
                // becomes the exception message. If reading or parsing fails, for example with no
                // body, control falls through and the raw VolleyError is reported.
                if (error instanceof ServerError) {
                    try {
                        // The charset is taken from the response headers. A null networkResponse
                        // throws here and is handled by the catch below.
                        String errorMessage = new String(error.networkResponse.data, HttpHeaderParser.parseCharset(error.networkResponse.headers));
                        CheckupZuoraLinkResponse errorObject = gson.fromJson(errorMessage, CheckupZuoraLinkResponse.class);
                        listener.onDataError(new Exception(errorObject.getMessage()));
                        return;
                    } catch (Exception e) {
                        Logs.e(e);
                    }
                }
                listener.onDataError(error);
            }
        });
        // Sets the type that the response body is parsed into.
        request.setClass(CheckupZuoraLinkResponse.class);
        internalSendRequest(request);
    }
}
