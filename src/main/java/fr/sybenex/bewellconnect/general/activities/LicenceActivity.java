/*
 * Shows the licence agreement in a WebView, in French or English according to the profile
 * language. initData creates the header map and looks up the URL in the account's cached links
 * under LICENSE_AGREEMENT_URL_FR or LICENSE_AGREEMENT_URL_EN. resolveLicenceUrl also fills the
 * Accept-Language header, so it runs after the map exists and before loadUrl. clearSnackbar wipes
 * cookies, history and cache and reapplies the WebView settings; it runs before loading and on
 * back navigation. When no cached link matches, nothing is loaded.
 */
package fr.sybenex.bewellconnect.general.activities;

import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util.UrlOverrideWebViewClient;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.HashMap;
import java.util.Map;

public class LicenceActivity extends BaseActivity {

    /**
     * Suffixed with FR or EN to form the lookup key in the cached links.
     */
    private static final String KEY_URL = "LICENSE_AGREEMENT_URL_";
    private Map<String, String> headers;
    private WebView webView;

    private void clearSnackbar() {

        if (webView != null) {

            // Cookies are removed through the shared CookieManager, so the removal reaches beyond
            // this WebView.
            clearCookies(this);
            webView.clearHistory();
            webView.clearCache(true);
            webView.setWebViewClient(new UrlOverrideWebViewClient());
            // 5 * 1024 * 1024 gives 5 MiB of application cache, stored under the app's cache
            // directory.
            webView.getSettings().setAppCacheMaxSize(5 * 1024 * 1024);
            webView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
            webView.getSettings().setAllowFileAccess(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }
    }

    /**
     * Returns null when the link map is null, empty or lacks the key; the Accept-Language header
     * is set even then.
     */
    private String resolveLicenceUrl() {

        String key;
        // Every language other than FRENCH falls back to the English key and header.
        if (Dao.profile().getLanguage() == Language.FRENCH) {
            //LICENSE_AGREEMENT_URL_FR
            headers.clear();
            headers.put("Accept-Language", "fr-FR");
            key = KEY_URL + "FR";
        } else {
            //LICENSE_AGREEMENT_URL_EN
            headers.clear();
            headers.put("Accept-Language", "en-US");
            key = KEY_URL + "EN";
        }
        Map<String, String> map = Dao.account().getCachedLinks();
        if (map != null && map.size() > 0) {
            // A key that is present but mapped to null also yields null.
            for (String keyFor : map.keySet()) {
                if (key.equals(keyFor)) {
                    return map.get(key);
                }
            }
        }
        return null;
    }

    public static void clearCookies(Context context) {

        // API 22 and later use removeAllCookies and flush to persist the removal; older versions
        // wrap the removal in a CookieSyncManager start, stop and sync.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    @Override
    protected void setupListeners() {

        super.setupListeners();
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // The WebView is reset after super has handled back, which may already be finishing the
        // activity.
        clearSnackbar();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back first steps through the WebView history; only when there is none does the activity
        // handle the key.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null
                && webView.canGoBack()) {
            webView.goBack();
            clearSnackbar();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {

        return R.layout.licence;
    }

    @Override
    protected void bindViewHolder() {

        super.bindViewHolder();

        webView = viewHolder.getWebView(R.id.licence_view);
    }

    @Override
    protected void initData() {

        super.initData();

        PageHeaders.newPageHeader(Module.PROFILE, this, R.string.licence_agreement).build();

        // Must exist before resolveLicenceUrl runs, because that method clears and refills it.
        headers = new HashMap<>();

        String url = resolveLicenceUrl();
        // With no matching cached link, the WebView is left without a page.
        if (url != null) {
            System.out.println("url= " + url);
            clearSnackbar();
            webView.loadUrl(url, headers);
        }
    }
}
