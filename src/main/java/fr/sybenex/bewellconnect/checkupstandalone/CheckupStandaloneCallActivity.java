/*
 * Activity whose empty layout only hosts the phone call dialog, which is shown as soon as data is
 * initialised.
 */
package fr.sybenex.bewellconnect.checkupstandalone;

import android.content.pm.ActivityInfo;
import android.os.Build;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.CallUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class CheckupStandaloneCallActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.checkup_standalone_empty_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // On API level 26 orientation is left unspecified; every other level locks the screen to
        // portrait.
        setRequestedOrientation(Build.VERSION.SDK_INT == 26 ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        CallUtils.showPhoneCallDialog(this, R.color.checkup_blue);
    }
}
