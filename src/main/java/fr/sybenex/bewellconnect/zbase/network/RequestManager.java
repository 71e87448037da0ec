/*
 * Single shared entry point that prepares requests and puts them on the application's request
 * queue. addRequest stamps authentication data from Dao.auth() onto the request, disables caching,
 * swaps in a no-retry 20 second policy where needed, attaches an optional pre-processing callback,
 * and only then queues it. Cancelling by tag or cancelling everything goes through the same queue,
 * fetched from BWCApp on each call.
 */
package fr.sybenex.bewellconnect.zbase.network;

import com.android.volleyV2.GsonRequest;
import com.android.volleyV2.InputStreamVolleyRequest;
import com.android.volleyV2.PreProcessCallback;
import com.android.volleyV2.Request;
import com.android.volleyV2.RequestQueue;
import com.android.volleyV2.RetryPolicy;
import com.android.volleyV2.VolleyError;
import com.android.volleyV2.toolbox.LoginResponse;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.auth.data.holders.Credentials;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

public class RequestManager {

	public final static RequestManager Instance = new RequestManager();
	public final static int TIMEOUT = 20000;

	public static final String AUTHORIZATION = "Authorization";

	private RequestManager() {}

	/**
	 * Fixed 20 second timeout with no retries: retry rethrows the error at once, so the count
	 * stays 0.
	 */
	class RequestRetryPolicy implements RetryPolicy {

		public static final int MAX_RETRYS = 0;
		private int currentRetryCount;

		@Override
		public int getCurrentTimeout() {
			return TIMEOUT;
		}

		@Override
		public int getCurrentRetryCount() {
			return currentRetryCount;
		}

		@Override
		public void retry(VolleyError error) throws VolleyError {
			throw error;
		}
	}

	private void applyPreProcessCallback(
			final Request<?> request, final PreProcessCallback preProcessCallback) {
		if (request instanceof GsonRequest) {
			((GsonRequest<?>) request).setPreProcessCallback(preProcessCallback);
		}
	}

	public void cancelAllRequests() {
		final BWCApp app = (BWCApp) BWCApp.getAppContext();
		app.getRequestQueue().cancelAll(FILTER_ALL);
	}

	public void applyRequestDefaults(Request request) {
		request.setShouldCache(false);
		// Only a missing policy or one with a 2500 ms timeout is replaced; a policy with any other
		// timeout set by the caller is kept.
		if (request.getRetryPolicy() == null || request.getRetryPolicy().getCurrentTimeout() == 2500) {
			request.setRetryPolicy(new RequestRetryPolicy());
		}
	}

	public void addRequest(Request request, PreProcessCallback... callbacks) {
		// Auth and defaults are applied before add, because the queue may dispatch the request as
		// soon as it holds it; only the first callback is used.
		applyAuthHeaders(request);
		applyRequestDefaults(request);
		if (!ListUtils.isEmpty(callbacks)) {
			applyPreProcessCallback(request, callbacks[0]);
		}
		final BWCApp app = (BWCApp) BWCApp.getAppContext();
		app.getRequestQueue().add(request);
	}

	public final static RequestQueue.RequestFilter FILTER_ALL = new RequestQueue.RequestFilter() {

		@Override
		public boolean apply(Request<?> request) {
			return true;
		}
	};

	public void cancelRequestsByTag(String tag) {
		final BWCApp app = (BWCApp) BWCApp.getAppContext();
		app.getRequestQueue().cancelAll(tag);
	}
	public void applyAuthHeaders(Request request) {
		final LoginResponse loginToken = Dao.auth().getLoginToken();
		final Credentials credentials = Dao.auth().getCredentials();
		String accessToken = loginToken != null ? loginToken.access_token : null;
		String tokenType = accessToken != null ? loginToken.token_type : null;
		String refreshToken = loginToken != null ? loginToken.refresh_token : null;
		String refreshTokenUrl = API.LOGIN.buildUrl();

		// The header and refresh fields are set only when every token part is present and the
		// request is a GsonRequest or InputStreamVolleyRequest; for example, token type "Bearer"
		// and token "abc" give Authorization "Bearer abc".
		if (accessToken != null
				&& tokenType != null
				&& refreshTokenUrl != null
				&& refreshToken != null) {
			boolean isGSon = request instanceof GsonRequest;
			if (isGSon || request instanceof InputStreamVolleyRequest) {
				request.accessToken = accessToken;
				request.tokenType = tokenType;
				request.refreshTokenUrl = refreshTokenUrl;
				request.refreshToken = refreshToken;
				if (isGSon) {
					((GsonRequest) request)
							.addHeader(AUTHORIZATION, tokenType + " " + accessToken);
				}
				else if (request instanceof InputStreamVolleyRequest){
					((InputStreamVolleyRequest) request)
							.addHeader(AUTHORIZATION, tokenType + " " + accessToken);
				}
			}
		}
		// User name and password are copied onto every request, so credentials must be non-null
		// here.
		request.userName = credentials.email;
		request.password = credentials.passwd;
	}


}
