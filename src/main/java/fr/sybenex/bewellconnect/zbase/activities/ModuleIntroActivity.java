package fr.sybenex.bewellconnect.zbase.activities;

import android.view.View;

/**
 * Intro screen base: the subclass's start button opens the subclass's target activity and closes
 * this intro, so going back from the target skips it.
 */
public abstract class ModuleIntroActivity extends BaseActivity {

    @Override
    protected void setupListeners() {
        viewHolder.getButton(getStartButtonId()).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openTarget();
            }
        });
    }

    protected abstract int getStartButtonId();

    protected abstract Class getTargetClass();

    protected void openTarget() {
        startActivityPlain(getTargetClass());

        finish();
    }
}
