/*
 * Handles baby-scale drawer items. Summary, history and measure show fragment 0, 1 or 2 of
 * BabyScaleMainActivity, and manual entry opens BabyScaleEnterDataActivity for a result.
 */
package fr.sybenex.bewellconnect.zbase.navigation.menu.items;

import android.app.Activity;
import android.content.Intent;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleEnterDataActivity;
import fr.sybenex.bewellconnect.mybabyscale.activities.BabyScaleMainActivity;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.navigation.menu.DrawerUtils;

public class BabyScaleMenuItemListener extends BaseMenuItemListener {
    private Activity hostActivity;

    public BabyScaleMenuItemListener(Activity activity, Module module) {
        super(activity, module);
        this.hostActivity = activity;
    }

    @Override
    public boolean handleMenuItem(DrawerUtils.MenuEnum item) {
        // Each tab item has two routes. From another activity, it starts BabyScaleMainActivity
        // with the fragment index as an extra. When BabyScaleMainActivity is already the host, it
        // posts a DisplayMeasurementFragment event on the bus so the running screen switches
        // without a new launch.
        switch (item) {
            case SUMMARY:
                if(!(hostActivity instanceof BabyScaleMainActivity)) {
                    Intent intent = new Intent(hostActivity, BabyScaleMainActivity.class);
                    intent.putExtra(BabyScaleMainActivity.BABY_SCALE_FRAGMENT_INDEX, 0);
                    hostActivity.startActivity(intent);
                } else {
                    BusProvider.getBus().post(new Events.DisplayMeasurementFragment(0));
                }
                return true;
            case HISTORY:
                if(!(hostActivity instanceof BabyScaleMainActivity)) {
                    Intent intent = new Intent(hostActivity, BabyScaleMainActivity.class);
                    intent.putExtra(BabyScaleMainActivity.BABY_SCALE_FRAGMENT_INDEX, 1);
                    hostActivity.startActivity(intent);
                } else {
                    BusProvider.getBus().post(new Events.DisplayMeasurementFragment(1));
                }
                return true;
            case BABYSCALE_MEASURE:
                if(!(hostActivity instanceof BabyScaleMainActivity)) {
                    Intent intent = new Intent(hostActivity, BabyScaleMainActivity.class);
                    intent.putExtra(BabyScaleMainActivity.BABY_SCALE_FRAGMENT_INDEX, 2);
                    hostActivity.startActivity(intent);
                } else {
                    BusProvider.getBus().post(new Events.DisplayMeasurementFragment(2));
                }
                return true;
            case BABYSCALE_ADD_MANUAL_DATA:
                Intent myIntent = new Intent(hostActivity, BabyScaleEnterDataActivity.class);
                // Request code 501 identifies this result in the host activity's onActivityResult.
                hostActivity.startActivityForResult(myIntent, 501);
                return true;
            // Returning false hands every other item back to MenuDrawer, which launches its
            // targetActivity.
            default:
                return false;
        }
    }
}
