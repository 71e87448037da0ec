/*
 * Wraps TermoSeeMoreFragment, passing the serializable measurement extra on to it under the same
 * key. The fragment is added only on first creation when an intent is present. initData builds a
 * current-profile header without the menu button and refreshes the menu.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import android.os.Bundle;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoSeeMoreFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class TermoSeeMoreActivity extends BaseMenuActivity {

  /**
   * One key for both the intent extra and the fragment argument.
   */
  public static String TERMO_MEASUREMENT = "termoMeasurement";

  @Override
  protected Module getCurrentModule() {
    return Module.TERMO;
  }

  @Override
  protected boolean isFooterEnabled() {
    return true;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // On recreation the fragment manager restores the fragment, so it is not added again.
    if (savedInstanceState == null && getIntent() != null) {
      TermoSeeMoreFragment seeMoreFragment = new TermoSeeMoreFragment();
      Bundle arguments = new Bundle();
      // A missing extra becomes a null argument.
      arguments.putSerializable(TERMO_MEASUREMENT, getIntent().getSerializableExtra(TERMO_MEASUREMENT));
      seeMoreFragment.setArguments(arguments);
      getFragmentManager().beginTransaction().add(R.id.lay_fragment_container, seeMoreFragment).commit();
    }
  }

  @Override
  protected int getLayoutId() {
    return R.layout.mytermo_see_more_activity;
  }

  @Override
  protected void initData() {
    super.initData();

    PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, TermoSeeMoreActivity.this);
    builder.hideMenuButton();
    refreshMenu();
    builder.build();
  }
}
