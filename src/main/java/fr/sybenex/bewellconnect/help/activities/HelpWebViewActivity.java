/*
 * Shows one help page in a WebView, taking its title, address and optional module from the
 * launching intent. initData reads the extras, then setupWebView clears stored cookies, history
 * and cache and installs the clients before the page loads. Addresses ending in .pdf go to the
 * system DownloadManager, and every other address loads in the same view. Permission requests from
 * the page are granted only when they come from the page's own scheme and host. When a module
 * extra is given, a module dialog stays up until a page finishes or fails.
 */
package fr.sybenex.bewellconnect.help.activities;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class HelpWebViewActivity extends BaseActivity {

    private static final String TAG = "HelpWebViewActivity";

    /**
     * Set from KEY_URL. It is also the reference origin that isPageOrigin compares against when
     * deciding permission grants.
     */
    private String url;
    private WebView webView;
    /**
     * Non-null only when KEY_MODULE was passed. In that case a module dialog is open, and page
     * finish or error dismisses it.
     */
    private Module module = null;

    /**
     * Must run before loadUrl in initData, so the first load already starts without stored
     * cookies, history or cache and uses these clients and settings.
     */
    private void setupWebView() {

        if (webView != null) {

            clearCookies(HelpWebViewActivity.this);
            webView.clearHistory();
            webView.clearCache(true);

            webView.setWebChromeClient(new WebChromeClient() {
                // onPermissionRequest and PermissionRequest exist only from API 21, hence the
                // target annotation.
                @TargetApi(Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    Logs.d(TAG, "onPermissionRequest   request= " + request.getResources().toString());
                    // All requested resources are granted together or the whole request is denied;
                    // there is no per-resource choice.
                    if (isPageOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                }

            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    Logs.d(TAG, "onPageFinished   url= " + url);
                    super.onPageFinished(view, url);

                    // onPageFinished fires for every finished page, including later navigations,
                    // so the dismiss may be called more than once.
                    if (module != null)
                        BWCApp.getApp().dismissModuleDialog();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    Logs.d(TAG, "onReceivedError  " + error.toString());

                    if (module != null)
                        BWCApp.getApp().dismissModuleDialog();
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Logs.d(TAG, "shouldOverrideUrlLoading   url= " + url);

                    // The match is case-sensitive, so an address ending in .PDF is loaded as a
                    // page instead of downloaded.
                    if (url.endsWith(".pdf")) {

                        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));

                        // The download notification stays visible while downloading and after
                        // completion.
                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                        request.setTitle(getString(R.string.app_name_label));
                        request.setDescription(getString(R.string.help_lbl_downloading));
                        DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                        manager.enqueue(request);

                        Toast.makeText(HelpWebViewActivity.this, R.string.help_lbl_downloading, Toast.LENGTH_SHORT)
                                .show();

                        // Returning false lets the WebView go on handling the address itself as
                        // well.
                        return false;

                    } else {
                        // Every other address is loaded by hand into the same view, and returning
                        // true tells the WebView the app handled it.
                        view.loadUrl(url);

                        return true;
                    }
                }
            });

            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024); // 5MB
            webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            // File access and JavaScript are enabled together with a 5 MB app cache stored in the
            // app's cache directory.
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * Scheme and host must both match the loaded page, ignoring case; port and path are not
     * compared. A null origin or a null page address always gives false.
     */
    private boolean isPageOrigin(Uri origin) {
        if (origin == null || url == null) {
            return false;
        }
        Uri page = Uri.parse(url);
        return origin.getScheme() != null && origin.getScheme().equalsIgnoreCase(page.getScheme())
                && origin.getHost() != null && origin.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * From API 22 (LOLLIPOP_MR1), all cookies are removed with no completion callback and then
     * flushed to storage. Older versions wrap the removal in a CookieSyncManager sync.
     */
    public static void clearCookies(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {

            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();

            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();

            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();

        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.help_webview_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        webView = viewHolder.getWebView(R.id.web_view);
    }

    @Override
    protected void initData() {
        super.initData();

        // If there are no extras, url stays null, and isPageOrigin then refuses every permission
        // request.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            if (extras.containsKey(HelpActivity.KEY_TITLE)) {
                // title
                PageHeaders.newPageHeader(this, extras.getString(HelpActivity.KEY_TITLE, ""), R.color.checkup_blue)
                        .build();
            }

            if (extras.containsKey(HelpActivity.KEY_URL)) {
                // load url
                url = extras.getString(HelpActivity.KEY_URL, "");
            }

            if (extras.containsKey(HelpActivity.KEY_MODULE)) {
                module = (Module) extras.getSerializable(HelpActivity.KEY_MODULE);
                // The dialog is opened here, before the web view is set up, and stays until a page
                // finishes or fails.
                BWCApp.getApp().showModuleDialog(this, module);
            }
        }

        // setupWebView comes after the extras are read and before the load, so url and module are
        // already set when the clients first run.
        setupWebView();

        webView.loadUrl(url);
    }
}
