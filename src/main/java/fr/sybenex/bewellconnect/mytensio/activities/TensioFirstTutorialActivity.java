/*
 * A four-page first-run tutorial for the Tensio module, shown in a ViewPager with a circle
 * indicator that follows the selected page. The back button does nothing here. The header's right
 * button would call openTutorial, which replaces this screen with TensioTutorialActivity, but that
 * button is hidden once the header is built.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Fragment;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioFirstTutorialPageFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class TensioFirstTutorialActivity extends BaseActivity {

    ViewPagerCircleIndicator pageIndicator;
    /**
     * Only onPageSelected does anything: it moves the indicator's highlight to the newly selected
     * page.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int selectedPage) {

            pageIndicator.selectPage(selectedPage);

        }
    };

    @Override
    protected int getLayoutId() {

        return R.layout.mytensio_first_tutorial_activity;
    }

    @Override
    protected void bindViewHolder() {

        super.bindViewHolder();
        // The page listener and initData both use pageIndicator, so it has to be bound here before
        // either runs.
        pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        final ViewPager vpMain = viewHolder.getViewPager(R.id.vp_main);
        vpMain.setOnPageChangeListener(pageChangeListener);
    }

    @Override
    protected void initData() {

        super.initData();

        PageHeader.PageHeaderBuilder header = PageHeaders
                .newPageHeader(Module.TENSIO, this, R.string.tensio_tutorial_header_title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);

        header.hideLeftButton().setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTutorial();
            }
        });

        header.build();
        // Runs after build() and hides the header's right button.
        findViewById(R.id.img_btn_right).setVisibility(View.INVISIBLE);

        List<Fragment> fragments = new ArrayList<Fragment>();

        // Each page gets its number (1 to 4) and its text resource.
        fragments.add(TensioFirstTutorialPageFragment.newInstance(1, R.string.tensio_tutorial_page_1));
        fragments.add(TensioFirstTutorialPageFragment.newInstance(2, R.string.tensio_tutorial_page_2));
        fragments.add(TensioFirstTutorialPageFragment.newInstance(3, R.string.tensio_tutorial_page_3));
        fragments.add(TensioFirstTutorialPageFragment.newInstance(4, R.string.tensio_tutorial_page_4));

        BaseV13ViewPagerAdapter vpAdapter = new BaseV13ViewPagerAdapter(
                getFragmentManager(),
                fragments);

        viewHolder.getViewPager(R.id.vp_main).setAdapter(vpAdapter);
        // ViewPager does not call onPageSelected for the initial page, so selectPage(0) marks the
        // first dot explicitly.
        pageIndicator.setViewPager(viewHolder.getViewPager(R.id.vp_main));
        pageIndicator.selectPage(0);
    }


    /**
     * Finishing after the start keeps this tutorial out of the back stack.
     */
    private void openTutorial() {

        startActivityPlain(TensioTutorialActivity.class);
        finish();
    }
}
