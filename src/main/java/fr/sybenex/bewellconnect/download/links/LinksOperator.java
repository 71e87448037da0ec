/*
 * Fetches link maps from the server and caches them, and queries the account and analytics-flag
 * endpoints. All of these use Volley requests queued through the inherited service. fetchLinks and
 * fetchAuthLinks both store their response under the single LINKS key in LocalDao heap-and-disk
 * storage, so whichever arrives last replaces the other. getCachedLinks and getShopUrl read that
 * stored map back. fetchAccountInfo and checkMixpanelEnabled only pass a parsed result or an error
 * to a DataOperationListener and cache nothing.
 */
package fr.sybenex.bewellconnect.download.links;

import android.content.Context;

import com.android.volleyV2.DefaultRetryPolicy;
import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.Request;
import com.android.volleyV2.Response;
import com.android.volleyV2.VolleyError;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.auth.data.holders.MixpanelResponse;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.dao.LocalDao;
import fr.sybenex.bewellconnect.zbase.data.BaseDaoOperator;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.API;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class LinksOperator extends BaseDaoOperator<LocalDao> {

        public static final String EN = "en";
        public static final String NL = "nl";
        public static final String ES = "es";
        public static final String FR = "fr";

        public static final String LINKS = "bewellconnectLinks";
        private static final String KEY_GOAL_NOTIFICATION = "show_goal_notification";
        /**
         * Timeout in milliseconds for the first attempt of the two link fetches, which also allow
         * one retry.
         */
        private static final int TIME_OUT = 3000;

        private static final String DEFAULT_LINK = "DEFAULT_LINK_EN";
        private static final String DEFAULT_LINK_FR = "DEFAULT_LINK_FR";
        private static final String SUPPORT_URL_KEY = "SUPPORT_URL";
        private static final String SHOP_URL = "SHOP_URL";
        /**
         * Keys looked up in the cached link map; getShopUrl chooses between the EN and FR
         * variants.
         */
        private static final String SHOP_URL_EN = "SHOP_URL_EN";
        private static final String SHOP_URL_FR = "SHOP_URL_FR";

        private static final String GB = "GB";

        /**
         * Each operator builds its own LocalDao over the given context.
         */
        public LinksOperator(Context context, ExecutorService service) {
                super(context, new LocalDao(context), service);
        }

        public Map<String, String> getCachedLinks() {

                // The stored object is cast unchecked to a string map. When nothing is stored, the
                // method returns the immutable Collections.emptyMap, so callers can call get
                // safely but must not modify the result.
                @SuppressWarnings("unchecked")
                Map<String, String> value = (Map<String, String>) localDao().load(LinksOperator.LINKS, LocalDao.StorageType.HeapDisk);

                return value != null ? value : Collections.<String, String>emptyMap();
        }


        public void fetchAccountInfo(final DataOperationListener listener) {
                // A parsed null response is turned into an error, so onDataSuccess always receives
                // a non-null AccountInfoResponse.
                GsonRequest<AccountInfoResponse> req = new GsonRequest<>(API.ACCOUNT.buildUrl(), AccountInfoResponse.class, new Response.Listener<AccountInfoResponse>() {
                        @Override
                        public void onResponse(AccountInfoResponse response) {
                                if(response != null){
                                        listener.onDataSuccess(response);
                                }else{
                                        listener.onDataError(new Exception("null response"));
                                }

                        }
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                listener.onDataError(error);
                        }
                });

                service.addRequest(req);
        }

        public void saveLinks(Map<String, String> linksMap) {
                // Both fetchLinks and fetchAuthLinks write here under the same key, so later data
                // overwrites earlier data.
                localDao().save(LinksOperator.LINKS, linksMap, LocalDao.StorageType.HeapDisk);
        }


        public String getShopUrl() {
                final Map<String, String> linkAsMap = getCachedLinks();
                String appContextLocale;
                // A French app language selects SHOP_URL_FR, and any other language selects
                // SHOP_URL_EN, so Dutch or Spanish get the English entry. The result is null if
                // the cache is empty or lacks the key.
                if (Language.isCurrentLanguageFrench(BWCApp.getAppContext()))
                        appContextLocale = SHOP_URL_FR;
                else
                        appContextLocale = SHOP_URL_EN;

                return linkAsMap.get(appContextLocale);
        }


        public void fetchAuthLinks(final DataOperationListener<Map<String, String>, Exception> listener) {
                GsonRequest.GsonRequestBuilder requestBuilder = new GsonRequest.GsonRequestBuilder(API.GET_AUTH_LINKS.buildUrl(), Request.Method.GET);
                // setClass(HashMap.class) parses the JSON object body as a raw map, so the
                // String-to-String types are not checked at runtime.
                requestBuilder.setClass(HashMap.class).setListener(new Response.Listener<Map<String, String>>() {
                        @Override
                        public void onResponse(Map<String, String> response) {
                                // The map is saved before the listener runs, so a listener calling
                                // getCachedLinks already sees the new links.
                                saveLinks(response);
                                listener.onDataSuccess(response);
                        }
                }).setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                listener.onDataError(error);
                        }
                });

                Request request = requestBuilder.build();
                // Allows at most one retry after the first 3000 ms attempt.
                request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                service.addRequest(request);
        }

        public void checkMixpanelEnabled(final DataOperationListener<Boolean, Exception> listener) {

                // Only the isMixpanelEnabled flag reaches the listener, and a parsed null response
                // becomes an error. Network errors are logged before being forwarded.
                GsonRequest requestBuilder = new GsonRequest<>(API.MIXPANEL.buildUrl(), MixpanelResponse.class, new Response.Listener<MixpanelResponse>() {
                        @Override
                        public void onResponse(MixpanelResponse response) {
                                if(response != null){
                                        listener.onDataSuccess(response.isMixpanelEnabled);
                                }else{
                                        listener.onDataError(new Exception("null response"));
                                }

                        }
                }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                Logs.e("DaoOperator", "checkMixpanelEnable().onErrorResponse() " + error);
                                listener.onDataError(error);
                        }
                });
                service.addRequest(requestBuilder);
        }

        public void fetchLinks(final DataOperationListener<Map<String, String>, Exception> listener) {
                // Works the same way as fetchAuthLinks, with the same caching, timeout and retry,
                // but targets the GET_LINKS endpoint.
                final GsonRequest.GsonRequestBuilder requestBuilder = new GsonRequest.GsonRequestBuilder(API.GET_LINKS.buildUrl(), Request.Method.GET);
                requestBuilder.setClass(HashMap.class).setListener(new Response.Listener<Map<String, String>>() {
                        @Override
                        public void onResponse(Map<String, String> response) {
                                saveLinks(response);
                                listener.onDataSuccess(response);
                        }
                }).setErrorListener(new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                                listener.onDataError(error);
                        }
                });

                Request request = requestBuilder.build();
                request.setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                service.addRequest(request);
        }

}
