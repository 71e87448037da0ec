/*
 * Downloads a PDF in two network steps. First it refreshes the access token with a POST queued on
 * RequestManager; then, on success, PdfDownloadListener fetches the PDF with the new token.
 * Results reach the caller only through the DownloadCallback: a file path on success, or onError
 * when the refresh fails or the download yields no file. One shared instance is exposed through
 * getInstance.
 */
package fr.sybenex.bewellconnect.myecg.data;

import android.app.Activity;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.LoginResponse;

import fr.sybenex.bewellconnect.download.DownloadCallback;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.network.API;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

import java.io.File;

public class PdfDownloader {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final PdfDownloader instance = new PdfDownloader();

    private PdfDownloader() {
    }

    public static PdfDownloader getInstance() {
        return instance;
    }

    public void downloadPdf(final Activity act, final String url,
                            final DownloadCallback callback, boolean inPdfFolder) {

        // inPdfFolder picks the folder: the PDF folder when true, otherwise the app files
        // folder. The file name is fixed, so each download overwrites the previous one.
        final File file = new File(inPdfFolder ? AppUtils.getPdfFolder() : AppUtils.getBwcFilesFolderPath(act), "file.pdf");

        // The old file is removed before the refresh is queued, so the previous PDF is gone even
        // if this download later fails.
        if (file.exists())
            file.delete();

        // With no stored login, all three token values stay null, and the refresh URL is built
        // with a null refresh token.
        LoginResponse lr = Dao.auth().getLoginToken();
        String accessToken = lr != null ? lr.access_token : null;
        String tokenType = lr != null ? lr.token_type : null;
        String refreshToken = lr != null ? lr.refresh_token : null;

        String refreshURL = API.REFRESH_ACCESS_TOKEN.buildUrl("refresh_token", refreshToken, "YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET");

        RequestManager requestManager = RequestManager.Instance;
        GsonRequest.GsonRequestBuilder<LoginResponse> builder;
        builder = new GsonRequest.GsonRequestBuilder<>(refreshURL, Request.Method.POST);

        builder.addBasicHeaders();

        Request request;
        request = builder
                .setListener(new PdfDownloadListener(this, act, url, file, callback))
                .setErrorListener(new Response.ErrorListener() {
                    // When the refresh fails, the download is never started and the
                    // DownloadCallback receives onError.
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError();
                    }
                })
                .setClass(LoginResponse.class)
                .build();

        // Only the refresh is queued here; nothing is downloaded until
        // PdfDownloadListener.onResponse runs.
        requestManager.addRequest(request, new PreProcessCallback[0]);
    }
}
