/*
 * Shows the scale tutorial with a header whose buttons depend on how the screen was opened. When
 * started with the "tutorial_view" extra set to true it acts as a revisit: a back button is shown
 * and back presses work. Otherwise back presses are ignored and a skip button is the way out;
 * skipping opens the scale main screen, finishes, and records the tutorial as done.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.text.Html;
import android.view.View;

import com.dralerio.ui.PageHeader;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class ScaleTutorialActivity extends BaseActivity {
    public static final String TUTORIAL_VIEW = "tutorial_view";
    /**
     * Stays false when the extra is missing, which puts the screen in first-run mode.
     */
    private boolean fromTutorialView = false;

    @Override
    public void onBackPressed() {
        // In first-run mode back is swallowed, so the user has to leave through skip.
        if (fromTutorialView)
            super.onBackPressed();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myscale_tutorial_activity;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        if (getIntent() != null) {
            if (getIntent().hasExtra(TUTORIAL_VIEW)) {
                fromTutorialView = getIntent().getBooleanExtra(TUTORIAL_VIEW, false);
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeader.PageHeaderBuilder builder = PageHeaders.newPageHeader(Module.
                SCALE, this, R.string.myscale_tutorial_title)
                .setTitleTextSize(17)
                .setContainer(R.id.lay_header);
        // The plain string title is cleared and replaced by the same resource rendered as HTML.
        builder.setTitle((String) null);
        builder.setTitle(Html.fromHtml(getResources().getString(R.string.myscale_tutorial_title)));
        if (fromTutorialView)
            builder.setLeftButton(R.drawable.ic_action_back).hideMenuButton();
        else {
            builder.hideLeftButton()
                    .setRightClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            ScaleTutorialActivity.this.leaveTutorial();
                            markTutorialDone();
                        }

                    });
            builder.setRightButtonTextResourceId(R.string.general_skip);
        }
        builder.build();

        viewHolder.get(R.id.view_white_line).setVisibility(View.VISIBLE);

    }

    private void markTutorialDone() {
        // The tracking event is sent unless the intent carries "tutorial_from_menu" set to true;
        // having no extras counts as not coming from the menu.
        if (getIntent().getExtras() == null ||
                !getIntent().getExtras().getBoolean("tutorial_from_menu", false)) {
            MixpanelTracker.getInstance().trackEvent("DONE_TUTO_MYSCALE");
        }
    }

    private void leaveTutorial() {
        if (!fromTutorialView)
            startActivityPlain(MyScaleMainActivity.class);
        // finish only schedules the close, so markTutorialDone can still read the intent after
        // this returns.
        finish();
    }

}
