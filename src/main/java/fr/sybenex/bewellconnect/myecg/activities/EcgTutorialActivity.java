/*
 * Shows a six-page ECG tutorial in a ViewPager with a circle indicator and a right header button.
 * The button reads skip on every page except the last, where it reads done. A page-change listener
 * keeps the indicator and that label in step with the page the user is on. Tapping the button
 * closes the tutorial. It opens the ECG main screen unless the TUTORIAL_VIEW extra was true, then
 * logs a done or skip event. Back presses are ignored, so that button is the only way out shown
 * here.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.app.Fragment;
import android.text.Html;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;
import com.dralerio.view.ButtonWithIconInCenter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class EcgTutorialActivity extends BaseActivity {

    /**
     * Must equal the six fragments added in initData. The last page index, 5, decides the done
     * label and the done event.
     */
    private static final int NUMBER_OF_PAGES = 6;
    /**
     * Intent extra key. True means the tutorial is only being viewed, so closing it does not start
     * the main screen.
     */
    public static final String TUTORIAL_VIEW = "tutorial_view";

    ViewPagerCircleIndicator indicator;
    /**
     * False unless the launching intent carries TUTORIAL_VIEW set to true.
     */
    private boolean tutorialViewMode = false;

    // opens the ECG main screen unless the tutorial was only viewed, then closes the tutorial
    private void openMainAndFinish() {
        if (!tutorialViewMode) {
            startActivityPlain(EcgMainActivity.class);
        }
        finish();
    }

    /**
     * Logs nothing when the intent has tutorial_from_menu set to true. Otherwise the current page
     * decides the event: leaving from index 5 logs done, and leaving from index 2 logs skip.
     */
    private void trackSkipOrDone() {
        if (getIntent().getExtras() == null || !getIntent().getExtras().getBoolean("tutorial_from_menu", false)) {
            if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() == NUMBER_OF_PAGES - 1) {
                MixpanelTracker.getInstance().trackEvent("DONE_TUTO_MYECG");
            } else {
                MixpanelTracker.getInstance().trackEvent("SKIP_TUTO_MYECG");
            }
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Only onPageSelected does any work. The scroll callbacks are left empty.
        viewHolder.getViewPager(R.id.vp_main).addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageSelected(int i) {
                indicator.selectPage(i);

                // The button is looked up on every selection instead of being kept in a field.
                ButtonWithIconInCenter button = (ButtonWithIconInCenter) findViewById(R.id.img_btn_right);

                // For example, selecting index 5 gives the done label, and selecting index 4 gives
                // skip.
                int titleTextId = i == NUMBER_OF_PAGES - 1 ? R.string.myecg_done : R.string.myecg_skip;
                button.setText(getString(titleTextId));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_tutorial_activity;
    }

    @Override
    public void onBackPressed() {
        // back navigation is disabled on the tutorial
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        // If the extra is absent, the mode stays false.
        if (getIntent() != null && getIntent().hasExtra(TUTORIAL_VIEW)) {
            tutorialViewMode = getIntent().getBooleanExtra(TUTORIAL_VIEW, false);
        }
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        indicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
        viewHolder.getLinearLayout(R.id.tutorial_activity).setBackgroundColor(ContextCompat.getColor(EcgTutorialActivity.this, R.color.ecg));

        // hide the start button of the shared tutorial layout
        viewHolder.get(R.id.btn_start_tensio).setVisibility(View.GONE);

    }

    @Override
    protected void initData() {
        super.initData();
        indicator.setIsWhite(true);

        PageHeader.PageHeaderBuilder builder = PageHeaders.
                newPageHeader(Module.ECG, this, R.string.myecg_tutorial_title).
                setContainer(R.id.lay_header);

        builder.hideLeftButton().
                setRightClickListener((v)->{

                    // finish() inside openMainAndFinish does not end this callback, so trackSkipOrDone
                    // still runs and reads the current page.
                    openMainAndFinish();

                    trackSkipOrDone();

                });

        // The title is cleared first and then set to the HTML-parsed version of the same string,
        // so its markup is rendered.
        builder.setTitle((String) null);

        builder.setTitle(Html.fromHtml(getResources().getString(R.string.myecg_tutorial_title)));

        builder.build();

        viewHolder.get(R.id.view_white_line).setVisibility(View.VISIBLE);
        // The right button is shown explicitly because it is the tutorial's only exit.
        findViewById(R.id.img_btn_right).setVisibility(View.VISIBLE);
        List<Fragment> myFragments = new ArrayList<>();
        myFragments.add(EcgTutorialPageFragment.newInstance(1, R.string.myecg_tutorial_page_1, R.drawable.ic_ecg_tutorial_page3));
        myFragments.add(EcgTutorialPageFragment.newInstance(2, R.string.myecg_tutorial_page_2, R.drawable.ic_ecg_tutorial_page4));
        myFragments.add(EcgTutorialPageFragment.newInstance(3, R.string.myecg_tutorial_page_3, R.drawable.ic_ecg_tutorial_page1));
        myFragments.add(EcgTutorialPageFragment.newInstance(4, R.string.myecg_tutorial_page_4, R.drawable.ic_ecg_tutorial_page2));
        // An iconResId of -1 means no icon. The fragment then hides its image and keeps the
        // enumeration text.
        myFragments.add(EcgTutorialPageFragment.newInstance(5, R.string.myecg_tutorial_page_5, -1));
        myFragments.add(EcgTutorialPageFragment.newInstance(6, R.string.myecg_tutorial_page_6, -1));

        // Uses the framework getFragmentManager because the list holds android.app.Fragment pages.
        BaseV13ViewPagerAdapter pagerAdapter = new BaseV13ViewPagerAdapter(getFragmentManager(), myFragments);
        viewHolder.getViewPager(R.id.vp_main).setAdapter(pagerAdapter);
        indicator.setPages(NUMBER_OF_PAGES);

        ButtonWithIconInCenter imgBtnRight = (ButtonWithIconInCenter) findViewById(R.id.img_btn_right);

        // Page 0 is not the last page, so the label starts as skip until a page change updates it.
        imgBtnRight.setText(getString(R.string.myecg_skip));

        indicator.selectPage(0);
    }
}
