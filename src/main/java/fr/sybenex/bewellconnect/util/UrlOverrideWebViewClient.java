/*
 * WebView client that keeps each followed link inside the same WebView and clears its back history
 * whenever a resource loads.
 */
package fr.sybenex.bewellconnect.util;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class UrlOverrideWebViewClient extends WebViewClient {

    @Override
    public void onLoadResource(WebView view, String url) {
        view.clearHistory();
        super.onLoadResource(view, url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true marks the URL as handled after loading it here.
        view.loadUrl(url);
        return true;
    }
}
