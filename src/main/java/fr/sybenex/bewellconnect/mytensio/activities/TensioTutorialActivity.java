/*
 * Lets the user pick one of three device types in a peeking carousel and tracks the chosen page as
 * a one-based number. The start button passes that number to TensioSecondTutorialActivity and
 * closes this screen. Skip in the header goes straight to TensioMainActivity.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.app.Fragment;
import android.content.Intent;
import android.text.Html;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dralerio.adapters.BaseV13ViewPagerAdapter;
import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.fragments.TensioTutorialPageFragment;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.ui.ViewPagerCircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class TensioTutorialActivity extends BaseActivity {
    /**
     * One-based index of the selected device page; the first page is shown at the start.
     */
    public int currentPage = 1;

    /**
     * Bound in bindViewHolder, attached to the pager in initData and moved by onPageSelected.
     */
    ViewPagerCircleIndicator pageIndicator;

    private void setupHeader() {
        PageHeader.PageHeaderBuilder pageHeaderBuilder = PageHeaders.newPageHeader(Module.TENSIO, this, R.string.tensio_new_tutorial_title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);
        pageHeaderBuilder.hideLeftButton().setRightButtonTextResourceId(R.string.skip_camel_case).setTitle((String) null)
                .setTitle(Html.fromHtml(getResources().getString(R.string.tensio_new_tutorial_title))).setRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityPlain(TensioMainActivity.class);
                TensioTutorialActivity.this.finish();
            }
        });
        pageHeaderBuilder.build();
    }

    private void configureViewPager() {
        // With clipping off, 100px of side padding and a -100px page margin let the neighbouring
        // device pages show beside the current one.
        viewHolder.getViewPager(R.id.vp_main).setClipToPadding(false);
        viewHolder.getViewPager(R.id.vp_main).setPadding(100, 0, 100, 0);
        viewHolder.getViewPager(R.id.vp_main).setPageMargin(-100);
    }

    /**
     * Page numbers 1 to 3 match the values TensioSecondTutorialActivity switches on to choose its
     * page set.
     */
    private void addDevicePages(List<Fragment> pages) {
        pages.add(TensioTutorialPageFragment.newInstance(1, R.string.tensio_device_type_1, R.drawable.mytensio_bt1));
        pages.add(TensioTutorialPageFragment.newInstance(2, R.string.tensio_device_type_2, R.drawable.mytensio_bt2));
        pages.add(TensioTutorialPageFragment.newInstance(3, R.string.tensio_device_type_3, R.drawable.mytensio_bt3));
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.getViewPager(R.id.vp_main).setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                // Converts the zero-based position to the one-based value sent on, so position 0
                // becomes 1.
                currentPage = position + 1;
                pageIndicator.selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        viewHolder.get(R.id.btn_start_tensio).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TensioTutorialActivity.this, TensioSecondTutorialActivity.class);
                // TensioSecondTutorialActivity reads this value under the R.string.my_tensio_page
                // key.
                intent.putExtra(getString(R.string.my_tensio_page), currentPage);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_tutorial_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        pageIndicator = (ViewPagerCircleIndicator) viewHolder.get(R.id.vp_indicator);
    }

    @Override
    protected void initData() {
        super.initData();

        setupHeader();

        ArrayList<Fragment> fragments = new ArrayList<>();

        addDevicePages(fragments);

        BaseV13ViewPagerAdapter adapter = new BaseV13ViewPagerAdapter(getFragmentManager(), fragments);
        viewHolder.getViewPager(R.id.vp_main).setAdapter(adapter);
        configureViewPager();

        pageIndicator.setViewPager(viewHolder.getViewPager(R.id.vp_main));
        // Opens on the middle of the three pages (index 1). If the page listener is already
        // attached, onPageSelected sets currentPage to 2.
        viewHolder.getViewPager(R.id.vp_main).setCurrentItem(1);
    }
}
