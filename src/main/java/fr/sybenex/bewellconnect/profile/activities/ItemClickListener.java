/*
 * Starts the chain that runs on a tap in the profile list: it takes the tapped profile from the
 * list's adapter and requests that profile's full record, handing the adapter and row position on
 * for the later steps.
 */
package fr.sybenex.bewellconnect.profile.activities;

import android.view.View;
import android.widget.AdapterView;

import fr.sybenex.bewellconnect.adapters.ProfileListAdapter;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

class ItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Kept so the callbacks further down the chain can reach the activity through this listener.
	 */
	final ProfileListActivity activity;

	ItemClickListener(ProfileListActivity _activity) {
		this.activity = _activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ProfileListAdapter adapter = (ProfileListAdapter) parent.getAdapter();
		ProfileListResponse profile = adapter.getItem(position);
		// fetch the profile, then its uid
		Dao.profile().fetchProfile(
				profile.getId(),
				new ProfileFetchListener(this, profile, adapter, position)
		);
	}
}
