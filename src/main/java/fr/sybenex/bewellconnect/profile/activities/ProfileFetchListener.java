/*
 * Second step of the profile-click chain: once the full profile record arrives, it requests the
 * profile's uid and hands the fetched record, not the list row's object, to a UidResponseListener,
 * which completes the click. Its fields only carry the context from ItemClickListener forward.
 */
package fr.sybenex.bewellconnect.profile.activities;

import fr.sybenex.bewellconnect.adapters.ProfileListAdapter;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

class ProfileFetchListener extends DataOperationListener<ProfileListResponse, Exception> {

	final ItemClickListener itemListener;
	final ProfileListResponse profile;
	final ProfileListAdapter adapter;
	final int position;

	ProfileFetchListener(ItemClickListener _itemListener, ProfileListResponse _profile, ProfileListAdapter _adapter,
	                            int _position) {
		this.itemListener = _itemListener;
		this.profile = _profile;
		this.adapter = _adapter;
		this.position = _position;
	}

	@Override
	public void onDataSuccess(ProfileListResponse profileDetails) {
		// The uid is requested by the list row's id, while the fetched details travel on as the
		// object that will be updated and selected.
		Dao.profile().fetchProfileUid(
				profile.getId(),
				new UidResponseListener(this, profileDetails)
		);
	}

	@Override
	public void onDataError(Exception error) {
	}
}
