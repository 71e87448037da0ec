/*
 * Hosts a single OxyMeasurementFragment in lay_container under the Oxy page header, passing it a
 * start_from_check_up flag that this class never sets to anything but false.
 */
package fr.sybenex.bewellconnect.myoxy.activities;

import android.app.Fragment;
import android.os.Bundle;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myoxy.fragments.OxyMeasurementFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

/**
 * Represents the activity which displays the measurement fragment.
 */
public class OxyMeasurementActivity extends BaseActivity {

	private boolean startFromCheckUp = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.myoxy_activity_measurement;
	}

	@Override
	protected void initData() {
		super.initData();

		PageHeaders.newPageHeaderWithCurrentProfile(Module.OXY, this).build();
		Fragment measurementFragment = new OxyMeasurementFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("start_from_check_up", startFromCheckUp);
		measurementFragment.setArguments(bundle);

		// The fragment is added only when the container is empty, so a recreated activity whose
		// fragment manager restored the earlier fragment does not get a second one; the new
		// instance is then unused.
		if (getFragmentManager().findFragmentById(R.id.lay_container) == null)
			getFragmentManager().beginTransaction().add(R.id.lay_container, measurementFragment).commit();
	}
}
