/*
 * Sets up a gluco screen from the mygluco_measure_fav_activity layout: it turns the footer on and
 * builds the gluco page header for the current profile, leaving the rest to BaseMenuActivity.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class GlucoFavActivity extends BaseMenuActivity {
    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_measure_fav_activity;
    }

    @Override
    protected void initData() {
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).build();
    }


}
