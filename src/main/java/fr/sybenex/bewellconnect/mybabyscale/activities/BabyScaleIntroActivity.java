/*
 * Intro screen for the baby scale module, shown full screen. Its intro text is a bold notice
 * string followed by the module label. The start button opens BabyScaleMainActivity through
 * openTarget, and the intro then finishes.
 */
package fr.sybenex.bewellconnect.mybabyscale.activities;

import android.text.Html;
import android.view.WindowManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.zbase.activities.ModuleIntroActivity;

public class BabyScaleIntroActivity extends ModuleIntroActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.mybabyscale_activity_intro;
    }

    @Override
    protected void initData() {
        super.initData();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        String onlyEnText = getString(R.string.my_only_english);
        String introText = getString(R.string.babyscale_label);
        // Html.fromHtml turns the b tags into bold, so onlyEnText shows in bold directly ahead of
        // introText, with no space between them.
        viewHolder.getTextView(R.id.tv_babyscale_intro).setText(Html.fromHtml(
                String.format("<b>%s</b>%s", onlyEnText, introText)));
    }

    @Override
    protected int getStartButtonId() {
        return R.id.btn_enter;
    }

    @Override
    protected Class getTargetClass() {
        // Returns null, because openTarget below names the main screen directly and does not use
        // this value.
        return null;
    }

    @Override
    protected void openTarget() {
        // Finishing here takes the intro off the back stack, so Back from the main screen does not
        // return to it.
        startActivityPlain(BabyScaleMainActivity.class);
        finish();
    }
}
