/*
 * Shows a five-page tutorial for the device chosen in TensioTutorialActivity. The integer extra 1,
 * 2 or 3 selects the BW1, BT1 or BA1 page set. Previous and next buttons move the pager, and
 * selecting the last page replaces them with a finish button. Finish, or skip in the header, opens
 * TensioMainActivity and closes this screen. A skip also reports a done or skip event to Mixpanel
 * unless the tutorial was opened from the menu.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Fragment;
import android.text.Html;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;
import com.dralerio.view.ButtonWithIconInCenter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioSecondTutorialPageFragment;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TensioSecondTutorialActivity extends BaseActivity {

    /**
     * Used when the target is page 0, where the previous button is disabled before moving back one
     * step.
     */
    private void stepBackToFirstPage() {
        viewHolder.getButton(R.id.btn_previous).setEnabled(false);
        viewHolder.getViewPager(R.id.vp_main).setCurrentItem(viewHolder.getViewPager(R.id.vp_main).getCurrentItem() - 1);
    }

    /**
     * Turns the previous button back on once the user has left the first page.
     */
    private void enablePreviousButton() {
        if (!viewHolder.getButton(R.id.btn_previous).isEnabled()) {
            viewHolder.getButton(R.id.btn_previous).setEnabled(true);
        }
    }

    /**
     * Acts only when index 4, the last of the five pages, is selected. It then hides previous,
     * next and the spacer and shows the finish button.
     */
    private void showFinishButton() {
        if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() + 1 == 5) {
            viewHolder.getViewPager(R.id.vp_main).setCurrentItem(viewHolder.getViewPager(R.id.vp_main).getCurrentItem() + 1);
            viewHolder.getButton(R.id.btn_previous).setVisibility(View.GONE);
            viewHolder.getButton(R.id.btn_next).setVisibility(View.GONE);
            viewHolder.get(R.id.view_space).setVisibility(View.GONE);
            viewHolder.getButton(R.id.btn_finish).setVisibility(View.VISIBLE);
        }
    }

    private void setupHeader() {
        PageHeader.PageHeaderBuilder pageHeaderBuilder = PageHeaders.newPageHeader(Module.TENSIO, this, R.string.tensio_new_tutorial_title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);
        // Skip opens the main screen, then records whether the tutorial was finished or skipped.
        pageHeaderBuilder.hideLeftButton().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainAndFinish();
                trackTutorialExit();
            }
        });
        pageHeaderBuilder.setTitle((String) null);
        pageHeaderBuilder.setTitle(Html.fromHtml(getResources().getString(R.string.tensio_new_tutorial_title)));
        pageHeaderBuilder.setRightButtonTextResourceId(R.string.general_skip);
        pageHeaderBuilder.build();
    }

    private void openMainAndFinish() {
        startActivityPlain(TensioMainActivity.class);
        finish();
    }

    /**
     * Records nothing when tutorial_from_menu is true. Otherwise index 4 counts as done and any
     * other page as skipped. For example, skipping from the third page (index 2) sends
     * SKIP_TUTO_MYTENSIO.
     */
    private void trackTutorialExit() {
        if (getIntent().getExtras() != null) {
            if (getIntent().getExtras().getBoolean("tutorial_from_menu", false)) {
                return;
            }
        }

        if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() == 4) {
            MixpanelTracker.getInstance().trackEvent("DONE_TUTO_MYTENSIO");
        } else {
            MixpanelTracker.getInstance().trackEvent("SKIP_TUTO_MYTENSIO");
        }
    }

    /**
     * Each page-set builder adds pages numbered 1 to 5. The first and last pages pass -1 instead
     * of a drawable.
     */
    private void addBa1Pages(List<Fragment> pages) {
        pages.add(TensioSecondTutorialPageFragment.newInstance(1, R.string.tensio_new_tutorial_page1_BA1, -1));
        pages.add(TensioSecondTutorialPageFragment.newInstance(2, R.string.tensio_new_tutorial_page2_BA1, R.drawable.ic_tensio_tutorial_ba1_page2));
        pages.add(TensioSecondTutorialPageFragment.newInstance(3, R.string.tensio_new_tutorial_page3_BA1, R.drawable.ic_tensio_tutorial_ba1_page3));
        pages.add(TensioSecondTutorialPageFragment.newInstance(4, R.string.tensio_new_tutorial_page4_BA1, R.drawable.ic_tensio_tutorial_ba1_page4));
        pages.add(TensioSecondTutorialPageFragment.newInstance(5, R.string.tensio_new_tutorial_page5_BA1, -1));
    }

    private void addBt1Pages(List<Fragment> pages) {
        pages.add(TensioSecondTutorialPageFragment.newInstance(1, R.string.tensio_new_tutorial_page1, -1));
        pages.add(TensioSecondTutorialPageFragment.newInstance(2, R.string.tensio_new_tutorial_page2, R.drawable.ic_tensio_tutorial_bt1_page2));
        pages.add(TensioSecondTutorialPageFragment.newInstance(3, R.string.tensio_new_tutorial_page3, R.drawable.ic_tensio_tutorial_bt1_page3));
        pages.add(TensioSecondTutorialPageFragment.newInstance(4, R.string.tensio_new_tutorial_page4, R.drawable.ic_tensio_tutorial_bt1_page4));
        pages.add(TensioSecondTutorialPageFragment.newInstance(5, R.string.tensio_new_tutorial_page5, -1));
    }

    private void addBw1Pages(List<Fragment> pages) {
        pages.add(TensioSecondTutorialPageFragment.newInstance(1, R.string.tensio_new_tutorial_page1_BW1, -1));
        pages.add(TensioSecondTutorialPageFragment.newInstance(2, R.string.tensio_new_tutorial_page2_BW1, R.drawable.ic_tensio_tutorial_bw1_page2));
        pages.add(TensioSecondTutorialPageFragment.newInstance(3, R.string.tensio_new_tutorial_page3_BW1, R.drawable.ic_tensio_tutorial_bw1_page3));
        pages.add(TensioSecondTutorialPageFragment.newInstance(4, R.string.tensio_new_tutorial_page4_BW1, R.drawable.ic_tensio_tutorial_bw1_page4));
        pages.add(TensioSecondTutorialPageFragment.newInstance(5, R.string.tensio_new_tutorial_page5_BW1, -1));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Removes any existing listeners so that only the listener below reacts to page changes.
        viewHolder.getViewPager(R.id.vp_main).clearOnPageChangeListeners();
        viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                showFinishButton();
                ButtonWithIconInCenter back = findViewById(R.id.img_btn_right);
                // Resets the header's right button text to skip on every page change.
                back.setText(getString(R.string.general_skip));
                // Builds the step label as the step text plus "position+1/5", formatted with
                // Locale.ENGLISH so the digits are ASCII. Position 2 gives "3/5".
                viewHolder.getTextView(R.id.txt_step).setText(String.format(Locale.ENGLISH, getResources().getString(R.string.my_tensio_step) + " %d/%d", position + 1,
                        5));
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewHolder.getButton(R.id.btn_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back to index 0 disables previous. Any other target keeps it enabled and
                // moves back one page; from index 3 the pager goes to 2.
                if ((viewHolder.getViewPager(R.id.vp_main).getCurrentItem() - 1 == 0)) {
                    stepBackToFirstPage();
                } else {
                    enablePreviousButton();
                    viewHolder.getViewPager(R.id.vp_main).setCurrentItem(viewHolder.getViewPager(R.id.vp_main).getCurrentItem() - 1);
                }
            }
        });
        viewHolder.getButton(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next always enables previous and moves forward one page. On the last page,
                // showFinishButton has already hidden this button.
                enablePreviousButton();
                viewHolder.getViewPager(R.id.vp_main).setCurrentItem(viewHolder.getViewPager(R.id.vp_main).getCurrentItem() + 1);
            }
        });

        viewHolder.getButton(R.id.btn_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMainAndFinish();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_new_tutorial_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
    }

    @Override
    protected void initData() {
        super.initData();

        setupHeader();
        ArrayList<Fragment> fragments = new ArrayList<>();
        // The activity must be started with this Integer extra, under the key taken from the
        // my_tensio_page string resource. TensioTutorialActivity puts its currentPage there.
        // Values other than 1 to 3 leave the page list empty.
        int page = (int) getIntent().getExtras().get(getString(R.string.my_tensio_page));
        switch (page) {
            case 1:
                addBw1Pages(fragments);
                break;
            case 2:
                addBt1Pages(fragments);
                break;

            case 3:
                addBa1Pages(fragments);
                break;
        }
        BaseV13ViewPagerAdapter adapter = new BaseV13ViewPagerAdapter(getFragmentManager(), fragments);
        viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);

        // The pager starts at index 0 right after the adapter is set, so previous begins disabled.
        if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() == 0) {
            viewHolder.getButton(R.id.btn_previous).setEnabled(false);
        } else if (viewHolder.getViewPager(R.id.vp_main).getCurrentItem() == 5) {
            viewHolder.getButton(R.id.btn_next).setEnabled(false);
        }
    }
}
