/*
 * Hosts a TensioMeasureFragment in lay_container, under a Tensio header that has its menu button
 * hidden, and reuses the myoxy measurement layout.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Fragment;
import android.os.Bundle;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioMeasureFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class BpmMeasurementActivity extends BaseMenuActivity {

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

        PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this)
                .hideMenuButton()
                .build();

        // After a recreation, the fragment manager restores the earlier fragment itself, so this
        // check keeps a second copy from stacking on top of it.
        if (getFragmentManager().findFragmentById(R.id.lay_container) == null) {
            Fragment measureFragment = new TensioMeasureFragment();
            // The fragment gets an empty arguments bundle.
            measureFragment.setArguments(new Bundle());
            // A new fragment is added to lay_container only when none is already there.
            getFragmentManager().beginTransaction().add(R.id.lay_container, measureFragment).commit();
        }
    }
}
