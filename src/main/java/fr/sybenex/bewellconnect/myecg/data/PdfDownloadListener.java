/*
 * Runs once the token refresh request succeeds. It stores the returned tokens, then starts an Ion
 * download of url into file, authorized with those fresh tokens. It logs progress along the way
 * and hands completion to FileCompletionCallback. That callback reads this listener's callback
 * field, so a success path or onError reaches the same DownloadCallback that PdfDownloader
 * received.
 */
package fr.sybenex.bewellconnect.myecg.data;

import android.app.Activity;

import com.android.volleyV2.Response;
import com.android.volleyV2.toolbox.LoginResponse;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.LoadBuilder;
import com.koushikdutta.ion.builder.Builders;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.download.DownloadCallback;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.io.File;

class PdfDownloadListener implements Response.Listener<LoginResponse> {

    final Activity act;
    final String url;
    final File file;
    final DownloadCallback callback;

    PdfDownloadListener(PdfDownloader downloader, Activity act, String url, File file, DownloadCallback callback) {
        this.act = act;
        this.url = url;
        this.file = file;
        this.callback = callback;
    }

    @Override
    public void onResponse(LoginResponse response) {
        // start_time is stamped before saving, so the stored token record carries the moment the
        // refresh answered.
        response.start_time = System.currentTimeMillis();
        Dao.auth().saveLoginTokens(response);

        String tokenType = response.token_type;
        String accessToken = response.access_token;

        LoadBuilder<Builders.Any.B> loadBuilder;
        loadBuilder = Ion.with(act);
        loadBuilder.load(url);
        // This cast assumes the builder returned by Ion.with is also a Builders.Any.B.
        Builders.Any.B requestBuilder = (Builders.Any.B) loadBuilder;

        // If either part is missing, no Authorization header is added and the download is sent
        // without one.
        if (tokenType != null && accessToken != null)
            requestBuilder.addHeader("Authorization", tokenType + " " + accessToken);

        requestBuilder.progress(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                Logs.d("pdf down", downloaded + " / " + total);
            }
        });

        // The body is written to the file that PdfDownloader chose and emptied beforehand.
        requestBuilder.write(file).setCallback(new FileCompletionCallback(PdfDownloadListener.this));
    }
}
