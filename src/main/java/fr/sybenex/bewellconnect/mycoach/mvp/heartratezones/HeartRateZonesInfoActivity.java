/*
 * Shows a full-screen explanation of the heart rate zones, opened from the zone screen's info
 * button. Its header offers only a close button that finishes the activity, and the zone texts are
 * rendered from HTML string resources.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.heartratezones;

import android.os.Bundle;
import android.text.Html;
import android.view.View;

import com.dralerio.ui.PageHeader;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class HeartRateZonesInfoActivity extends BaseActivity {

    /**
     * Created in setupListeners and passed to the header in onCreate, so it must already be set
     * when the header is built there.
     */
    private View.OnClickListener closeListener;

    /**
     * Each text is parsed as HTML so the formatting in the string resources shows in the text
     * view.
     */
    private void showZonesInfo() {
        viewHolder.getTextView(R.id.mycoach_hr_zones_info).setText(Html.fromHtml(getString(R.string.mycoach_heart_reate_zones_info)));
        viewHolder.getTextView(R.id.mycoach_peak_zone).setText(Html.fromHtml(getString(R.string.mycoach_peak_zone_info)));
        viewHolder.getTextView(R.id.mycoach_cardio_zone).setText(Html.fromHtml(getString(R.string.mycoach_cardio_zone_info)));
        viewHolder.getTextView(R.id.mycoach_fat_burning_zone).setText(Html.fromHtml(getString(R.string.mycoach_fat_burning_zone_info)));
        viewHolder.getTextView(R.id.mycoach_out_of_zone).setText(Html.fromHtml(getString(R.string.mycoach_out_of_zone_info)));
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String title = getResources().getString(R.string.mycoach_hearth_rate_zones);
        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeader(Module.COACH, this, title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);
        // With the menu and back buttons hidden, the close button is the header's only control.
        builder.hideMenuButton();
        builder.hideLeftButton();
        builder.addExtraButton(R.drawable.ic_close, closeListener);
        builder.build();
        // Assumes the built header has at least two children; the second-to-last child and the
        // child at index 1 each get 40 dp of right padding, converted to pixels.
        PageHeaderLayout v = (PageHeaderLayout) findViewById(R.id.lay_header);
        v.getChildAt(v.getChildCount() - 2).setPadding(0, 0, AppUtils.dpToPx(40),0);
        v.getChildAt(1).setPadding(0, 0, AppUtils.dpToPx(40),0);
        showZonesInfo();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.heart_rate_zones_info_activity;
    }
}
