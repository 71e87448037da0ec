/*
 * Shows one measure fragment in a container and passes it the mode from the launching intent as an
 * int "mode" argument. The fragment is added only on a fresh start; after a recreation, the
 * fragment manager restores the one already added.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import android.os.Bundle;

import com.dralerio.utils.IntentUtil;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoMeasureFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.network.RequestManager;

public class TermoMeasurementActivity extends BaseMenuActivity {

  TermoMeasureFragment.Mode measureMode;

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    // Leaving the screen with back cancels every request the shared request manager still has in
    // flight.
    RequestManager.Instance.cancelAllRequests();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this).build();

    // The intent must carry a Mode, because its id is read right away.
    measureMode = IntentUtil.getData(getIntent(), TermoMeasureFragment.Mode.class);

    TermoMeasureFragment mesureFragment = new TermoMeasureFragment();
    Bundle arguments = new Bundle();
    arguments.putInt("mode", measureMode.getId());

    mesureFragment.setArguments(arguments);

    // Skipped on recreation so a second copy of the fragment is not stacked on the restored one.
    if (savedInstanceState == null) {
      getFragmentManager().beginTransaction().add(R.id.lay_fragment_container, mesureFragment).commit();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.mytermo_measurement_activity;
  }
}
