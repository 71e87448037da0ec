/*
 * Runs a three-page tutorial for the model id passed in the intent, with a circle indicator and a
 * header whose right button reads skip until the last page, where it reads done. That button opens
 * TermoMainActivity and finishes this screen. Unless the screen was launched from the menu, it
 * also sends a tracking event that says whether the tutorial was completed or skipped. Back
 * presses are swallowed, so the header button is the only way out.
 */
package fr.sybenex.bewellconnect.mythermo.activities;

import android.app.Fragment;
import android.text.Html;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;
import com.dralerio.view.ButtonWithIconInCenter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mythermo.fragments.TermoTutorialPageFragment;
import fr.sybenex.bewellconnect.mythermo.fragments.ThermoModel;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class TermoTutorialActivity extends BaseActivity {

  /**
   * Bound in bindViewHolder and kept in step with the pager by onPageSelected.
   */
  ViewPagerCircleIndicator pageIndicator;

  /**
   * Redirect to TermoMain activity
   */
  private void openMainAndFinish() {
    startActivityPlain(TermoMainActivity.class);
    finish();
  }

  /**
   * Track the tutorial exit event unless opened from the menu
   */
  private void recordTutorialExit() {
    // An event is sent only when there are no extras or the from-menu flag is false.
    if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("tutorial_from_menu", false)) {
      // Index 2 is the last of the three pages, so leaving from it counts as done, and leaving
      // from any earlier page counts as skipped.
      if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() == 2) {
        MixpanelTracker.getInstance().trackEvent("DONE_TUTO_MYTHERMO");
      } else {
        MixpanelTracker.getInstance().trackEvent("SKIP_TUTO_MYTHERMO");
      }
    }
  }

  /**
   * View pager listener
   */
  @Override
  protected void setupListeners() {
    super.setupListeners();
    viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      }

      @Override
      public void onPageScrollStateChanged(int state) {
      }

      @Override
      public void onPageSelected(int position) {
        pageIndicator.selectPage(position);
        ButtonWithIconInCenter button = (ButtonWithIconInCenter) findViewById(R.id.img_btn_right);
        // Example: position 0 or 1 shows skip, and position 2 shows done.
        button.setText(getString(position == 2 ? R.string.general_done : R.string.general_skip));
      }
    });
  }

  @Override
  public void onBackPressed() {
    // Do not finish activity
  }

  @Override
  protected int getLayoutId() {
    return R.layout.mytermo_tutorial_activity;
  }

  @Override
  protected void bindViewHolder() {
    super.bindViewHolder();

    pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
  }

  @Override
  protected void initData() {
    super.initData();

    // getExtras must be non-null here; a missing model id falls back to FIRST.
    ThermoModel thermoModel = ThermoModel.fromId(getIntent().getExtras().getInt("tutorial_thermo_model", ThermoModel.FIRST.getId()));

    int titleResId = R.string.mythermo_tutorial_title;

    // Any model other than SECOND keeps the default title.
    switch (thermoModel) {
      case SECOND:
        titleResId = R.string.mythermo_two_tutorial_title;
        break;
      case FIRST:
      default:
        break;
    }

    PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeader(Module.TERMO, TermoTutorialActivity.this, titleResId)
        .setTitleTextSize(17)
        .setContainer(R.id.lay_header);

    // finish does not tear down views at once, so recordTutorialExit can still read the pager
    // position after openMainAndFinish.
    builder.hideLeftButton().setRightClickListener(view -> {
      openMainAndFinish();
      recordTutorialExit();
    });
    builder.setRightButtonTextResourceId(R.string.general_skip);

    /* Clear the plain title, then set it again from HTML. */
    builder.setTitle((String) null);

    builder.setTitle(Html.fromHtml(getResources().getString(titleResId)));

    builder.build();

    // Tutorial pages for the selected model
    List<Fragment> fragments = new ArrayList<>();
    // Each model gets three pages numbered 1 to 3; only page 2 gets a drawable, and pages 1 and 3
    // pass -1 in that slot. SECOND pages also carry the model id.
    switch (thermoModel) {
      case FIRST: {
        fragments.add(TermoTutorialPageFragment.newInstance(1, R.string.mythermo_tutorial_page1, -1));
        fragments.add(TermoTutorialPageFragment.newInstance(2, R.string.mythermo_tutorial_page2, R.drawable.ic_termo_tutorial));
        fragments.add(TermoTutorialPageFragment.newInstance(3, R.string.mythermo_tutorial_page3, -1));
      }
      break;
      case SECOND: {
        fragments.add(TermoTutorialPageFragment.newInstance(1, R.string.mythermo_two_tutorial_page1, -1, ThermoModel.SECOND.getId()));
        fragments.add(TermoTutorialPageFragment.newInstance(2, R.string.mythermo_two_tutorial_page2, R.drawable.ic_termo_two_tutorial,
            ThermoModel.SECOND.getId()));
        fragments.add(TermoTutorialPageFragment.newInstance(3, R.string.mythermo_two_tutorial_page3, -1, ThermoModel.SECOND.getId()));
      }
      break;
    }

    BaseV13ViewPagerAdapter pagerAdapter = new BaseV13ViewPagerAdapter(getFragmentManager(), fragments);

    viewHolder.getViewPager(R.id.vp_main).setAdapter(pagerAdapter);

    pageIndicator.setViewPager(viewHolder.getViewPager(R.id.vp_main));
    pageIndicator.setIsWhite(true);
    // Starts the indicator on the first page to match the pager's initial item.
    pageIndicator.selectPage(0);
    pageIndicator.setIsWhite(true);
  }
}
