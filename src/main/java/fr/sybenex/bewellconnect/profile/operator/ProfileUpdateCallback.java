/*
 * Turns the server's JSON answer to one multipart profile upload into a listener call. The body is
 * tried first as an error list, then as an expired-session answer, then as a profile, and the
 * first match ends the call. A null body, or one matching none of these, reports success with
 * null. An expired session also starts a profile fetch and, one second later, a retry through
 * RetryProfileUploadRunnable.
 */
package fr.sybenex.bewellconnect.profile.operator;

import android.os.Handler;

import com.android.volleyV2.toolbox.AuthExpiredResponse;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.profile.data.holders.ErrorProfile;
import fr.sybenex.bewellconnect.profile.data.holders.ErrorProfileException;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.List;

/**
 * Handles the answer of a profile upload: reports server errors, retries after an expired session
 * and otherwise saves and reports the returned profile.
 */
class ProfileUpdateCallback implements FutureCallback<JsonObject>{
	final ProfileDataOperator operator;
	final DataOperationListener listener;
	final ProfileListResponse response;
	/**
	 * Attempts left for the upload that produced this answer; the retry passes retries - 1.
	 */
	final int retries;
	final List measurements;

	ProfileUpdateCallback(ProfileDataOperator operator, DataOperationListener listener, ProfileListResponse response, int retries, List measurements){
		this.operator = operator;
		this.listener = listener;
		this.response = response;
		this.retries = retries;
		this.measurements = measurements;
	}

	@Override
	public void onCompleted(Exception e, JsonObject result) {
		// The exception is only logged, and the outcome depends on result alone.
		if(e != null){
			Logs.e(e);
		}
		if(result != null){
			ErrorProfile error = new Gson().fromJson(result.toString(), ErrorProfile.class);
			if(error != null && error.getErrors() != null &&!error.getErrors().isEmpty()){
				// Only the first server error is passed to the listener.
				listener.onDataError(new ErrorProfileException(error.getErrors().get(0)));
				return;
			} else {
				AuthExpiredResponse expired = new Gson().fromJson(result.toString(), AuthExpiredResponse.class);
				if(expired.error != null) {
					Logs.e("Small hack", "only volley knows how to refresh session");
					Dao.profile().fetchSimplifiedProfiles(null);
					// Handler() binds to the calling thread's Looper, so this must run on a thread
					// that has one.
					new Handler().postDelayed(new RetryProfileUploadRunnable(this), 1000);
					return;
				}
				ProfileListResponse current =
						new Gson().fromJson(result, ProfileListResponse.class);
				if(current != null) {
					operator.saveNonNullProfile(current);
					listener.onDataSuccess(current);
					return;
				}
			}
		}
		listener.onDataSuccess(null);
	}


}
