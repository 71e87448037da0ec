/*
 * Fills the screen with a random opaque colour and closes itself as soon as the device turns to
 * portrait.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.FrameLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.LocaleContextWrapper;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

import java.util.Random;

public class DummyActivity extends BaseActivity {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The language is reset after every configuration change, before the orientation check.
        LocaleContextWrapper.resetLanguageBUG(getBaseContext());

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_dummy;
    }

    @Override
    protected void initData() {
        super.initData();
        FrameLayout container = viewHolder.getFrameLayout(R.id.fl_container);
        Random rnd = new Random();
        // Alpha 255 makes the colour fully opaque; each nextInt(256) call yields 0 to 255, so any
        // RGB colour can come out.
        int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
        container.setBackgroundColor(color);
    }
}
