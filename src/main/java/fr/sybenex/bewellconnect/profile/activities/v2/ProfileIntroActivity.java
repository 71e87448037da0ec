/*
 * First-run intro screen. Its create-profile button resets the settings to defaults and then opens
 * the profile editor for a result. When the editor returns RESULT_OK for that request, the profile
 * list opens and this screen closes; any other outcome leaves the intro in place.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class ProfileIntroActivity extends BaseActivity {
    /**
     * Request code that onActivityResult matches to recognise the editor's return.
     */
    private static final int REQ_CREATE_FIRST_PROFILE = 109;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_intro_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        setupPageHeader();
    }

    private void setupPageHeader() {
        PageHeaders.newPageHeader(this, getString(R.string.app_name_label), R.color.profile_color)
                .hideLeftButton().removeElevation()
                .build();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.get(R.id.tv_create_profile).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default settings are written before the editor opens.
                AppConfig.makeDefaultSettings();
                ProfileEditActivity.openToCreateFirstProfile(ProfileIntroActivity.this,REQ_CREATE_FIRST_PROFILE);
            }
        });
    }

    /**
     * Starts the intro from any activity without a request code.
     */
    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, ProfileIntroActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks must hold, so a cancelled editor or a result for another request keeps the
        // user on this screen.
        if ( resultCode == Activity.RESULT_OK && requestCode==REQ_CREATE_FIRST_PROFILE) {
           ProfileListActivity.open(this);
           finish();
        }
    }
}
