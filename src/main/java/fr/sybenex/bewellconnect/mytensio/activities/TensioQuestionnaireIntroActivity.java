/*
 * Shows the introduction to the BPM questionnaire with back navigation disabled and no left header
 * button. The start button opens QuestionnaireActivity for "BPM" with TensioMainActivity passed as
 * the screen to continue to.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class TensioQuestionnaireIntroActivity extends BaseActivity {

    /**
     * Milliseconds during which a further click on start is ignored.
     */
    private static final int BLOCK_TIME_BEFORE_NEXT_CLICK = 2000;

    /**
     * Starts at zero, so the first click always passes the time check.
     */
    private long lastClickTime;

    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }

    private void openQuestionnaire() {
        // ignore repeated clicks within the blocking delay
        if(System.currentTimeMillis() - lastClickTime < BLOCK_TIME_BEFORE_NEXT_CLICK) {
            return;
        }
        // The timestamp is saved before launching, so a second tap within 2000 ms returns early
        // instead of opening the questionnaire twice.
        lastClickTime = System.currentTimeMillis();
        QuestionnaireActivity.newActivityWithQuestionnaire("BPM", TensioMainActivity.class, this);
    }

    @Override
    protected void setupListeners() {
        viewHolder.get(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openQuestionnaire();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.tensio_questionnaire_intro_activity;
    }

    @Override
    protected void initData() {
        PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this)
                .hideLeftButton()
                .build();
    }

}
