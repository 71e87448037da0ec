/*
 * Shows the user's estimated maximum heart rate and four zones derived from it, each with a
 * description. initData builds the page header, whose info button opens
 * HeartRateZonesInfoActivity, then calls showHeartRateZones to fill the text views. Every zone
 * bound is a fixed fraction of the maximum, recomputed from the profile age on each call.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.heartratezones;

import android.content.Intent;
import android.text.Html;
import android.view.View;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class HeartRateZoneActivity extends BaseActivity {

    private static final int CARDIO_ZONE_FROM_LIMIT = 70;
    private static final int CARDIO_ZONE_TO_LIMIT = 84;
    private static final int FAT_BURNING_ZONE_FROM_LIMIT = 50;
    private static final int FAT_BURNING_ZONE_TO_LIMIT = 69;
    private static final int OUT_OF_ZONE_LIMIT = 50;
    private static final int PEAK_ZONE_LIMIT = 85;

    private int getCardioZoneFromBpm() {
        // Each bound truncates toward zero; with a maximum of 183 this gives 128 (from 128.1).
        return (int) (getMaxHeartRate() * 0.7);
    }

    private int getCardioZoneToBpm() {
        // With a maximum of 183, 153.72 truncates to 153.
        return (int) (getMaxHeartRate() * 0.84);
    }

    private int getFatBurningZoneFromBpm() {
        // With a maximum of 183, 91.5 truncates to 91.
        return (int) (getMaxHeartRate() * 0.5);
    }

    private int getFatBurningZoneToBpm() {
        // With a maximum of 183, 126.27 truncates to 126.
        return (int) (getMaxHeartRate() * 0.69);
    }

    private int getMaxHeartRate() {
        // The int cast applies to the age alone, before scaling: an age of 40.7 becomes 40, giving
        // 217 - 34.0 = 183.
        return (int) (217.0 - (int) Dao.profile().getCurrentProfile().getFloatAge() * 0.85);
    }

    private int getOutOfZoneLimit() {
        return (int) (getMaxHeartRate() * 0.5);
    }

    private int getPeakZoneLimit() {
        // With a maximum of 183, 155.55 truncates to 155.
        return (int) (getMaxHeartRate() * 0.85);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.heart_rate_zones_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        String title = getResources().getString(R.string.mycoach_hearth_rate_zones);
        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeader(Module.COACH, this, title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);
        // The info button opens the zone explanation screen on top of this one.
        builder.addExtraButton(R.drawable.ic_info_pivot, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HeartRateZoneActivity.this, HeartRateZonesInfoActivity.class));
            }
        });
        builder.setLeftButton(R.drawable.ic_action_back).hideMenuButton();
        builder.build();
        showHeartRateZones();
    }

    protected void showHeartRateZones() {
        viewHolder.getTextView(R.id.txt_max_heart_rate).setText(Integer.toString(getMaxHeartRate()));

        // The out-of-zone and peak strings take a single bound; the two middle zones take a
        // from/to pair.
        viewHolder.getTextView(R.id.txt_out_of_zone_value).setText(getString(R.string.mycoach_bpm_out_of_zone, getOutOfZoneLimit()));
        viewHolder.getTextView(R.id.txt_cardio_value).setText(getString(R.string.mycoach_bpm_fat_zone, getCardioZoneFromBpm(), getCardioZoneToBpm()));
        viewHolder.getTextView(R.id.txt_fat_burning_value).setText(getString(R.string.mycoach_bpm_fat_zone, getFatBurningZoneFromBpm(), getFatBurningZoneToBpm()));
        viewHolder.getTextView(R.id.txt_peak_value).setText(getString(R.string.mycoach_bpm_peak_of_zone, getPeakZoneLimit()));

        // Description strings are parsed as HTML so that markup inside them is rendered.
        viewHolder.getTextView(R.id.mycoach_out_of_zone_desc).setText(Html.fromHtml(getString(R.string.mycoach_out_of_zone_desc)));
        viewHolder.getTextView(R.id.mycoach_fat_burning_zone_desc).setText(Html.fromHtml(getString(R.string.mycoach_fat_burning_zone_desc)));
        viewHolder.getTextView(R.id.mycoach_cardio_zone_desc).setText(Html.fromHtml(getString(R.string.mycoach_cardio_zone_desc)));
        viewHolder.getTextView(R.id.mycoach_peak_zone_desc).setText(Html.fromHtml(getString(R.string.mycoach_peak_zone_desc)));
    }
}
