/*
 * Last step of the profile-click chain: it stores the fetched uid on the profile when a response
 * arrives, then hands the click to the activity through the listener chain. The activity's click
 * handling runs on success and on error alike, so a failed uid lookup still picks or toggles the
 * profile, only without a monitoring key.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.util.Log;

import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

class UidResponseListener extends DataOperationListener<UidResponse, Exception> {

	final ProfileFetchListener fetchListener;
	final ProfileListResponse profile;
	UidResponseListener(ProfileFetchListener _fetchListener, ProfileListResponse _profile) {
		this.fetchListener = _fetchListener;
		this.profile = _profile;
	}

	@Override
	public void onDataSuccess(UidResponse uidResponse) {
		super.onDataSuccess(uidResponse);
		// A null response skips the monitoring update but still completes the click.
		if (uidResponse != null) {
			fetchListener.itemListener.activity.applyMonitoringUid(profile, uidResponse);
		}
		fetchListener.itemListener.activity.onProfileClicked(profile, fetchListener.adapter, fetchListener.position);
	}

	@Override
	public void onDataError(Exception error) {
		Log.e(ProfileListActivity.TAG, "getUid error= "
				+ error.toString());
		fetchListener.itemListener.activity.onProfileClicked(profile, fetchListener.adapter, fetchListener.position);
	}
}
