/*
 * The Tensio module's intro screen, shown full screen. Its start button leads to
 * TensioTutorialActivity.
 */
package fr.sybenex.bewellconnect.mytensio.activities;

import android.view.WindowManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.questionnaire.activities.QuestionnaireActivity;
import fr.sybenex.bewellconnect.zbase.activities.ModuleIntroActivity;

public class TensioIntroActivity extends ModuleIntroActivity {

    @Override
    protected int getStartButtonId() {
        return R.id.btn_enter;
    }

    @Override
    protected Class getTargetClass() {
        return QuestionnaireActivity.class;
    }

    @Override
    protected void openTarget() {

        startActivityPlain(TensioTutorialActivity.class);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytensio_activity_intro;
    }

    @Override
    protected void initData() {
        super.initData();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
