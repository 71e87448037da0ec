/*
 * Shows a static nutrition-scale information page whose only header control is a close button that
 * finishes the activity. setupListeners creates the close listener and initData hands it to the
 * header builder, so the button only gets a working listener if setupListeners runs before
 * initData.
 */
package fr.sybenex.bewellconnect.mynutriscale.activities;

import android.view.View;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class MyNutriScaleInfoActivity extends BaseMenuActivity{

    private View.OnClickListener closeListener;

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
    protected int getLayoutId() {
        return R.layout.mynutriscale_info_activity;
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeader.PageHeaderBuilder headerBuilder = PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this);
        headerBuilder.hideMenuButton();
        headerBuilder.hideLeftButton();
        headerBuilder.setTitle(getString(R.string.mynutriscale));
        headerBuilder.addExtraButton(R.drawable.ic_close,closeListener);
        // The drawer is locked and the menu and left buttons are hidden, so the close button is
        // the header's way out.
        lockDrawer();
        headerBuilder.build();

    }
}
