/*
 * Shows the current profile's step length in the user's chosen length unit and lets the user
 * either edit the profile or confirm. The edit button opens ProfileEditActivity with
 * REQ_CREATE_EDIT, and a RESULT_OK return redraws the text from the updated profile. Confirming
 * records in the coach DAO that the step length was shown, then moves on to
 * MyCoachEntryPointActivity and closes this screen.
 */
package fr.sybenex.bewellconnect.mycoach.activities;

import android.content.Intent;
import android.text.method.ScrollingMovementMethod;
import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.connectionv2.MyCoachEntryPointActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class MyCoachStepsLengthActivity extends BaseActivity
{
    /**
     * Request code for the profile edit, which onActivityResult matches before refreshing the step
     * length.
     */
    public static final int REQ_CREATE_EDIT = 103;

    @Override protected int getLayoutId()
    {
        return R.layout.mycoach_steps_length_activity;
    }

    @Override protected void initData()
    {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this).build();
        showStepLength();
    }

    @Override protected void setupListeners()
    {
        super.setupListeners();

        viewHolder.get(R.id.btn_confirm).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                confirmStepLength();
            }
        });

        viewHolder.get(R.id.btn_update_profile).setOnClickListener(new View.OnClickListener()
        {
            @Override public void onClick(final View view)
            {
                // Edits the current profile. The result comes back through onActivityResult with
                // REQ_CREATE_EDIT.
                ProfileEditActivity.launch(MyCoachStepsLengthActivity.this, Dao.profile().getCurrentProfile(), REQ_CREATE_EDIT);
            }
        });
    }

    @Override protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Both RESULT_OK and the request code must match, so a cancelled edit leaves the shown
        // step length as it was.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQ_CREATE_EDIT)
            {
                showStepLength();
            }
        }
    }

    private void showStepLength()
    {
        String stepLength;
        // Reads the length unit from local settings, falling back to UnitTable's default for
        // "length". Unit code 7 takes the Units.length path. Any other code converts with the
        // "height" converter from 7 to 17 and shows one decimal with the ft label.
        if (7 != Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length")))
        {
            double inch = ConverterFactory.getInstance().getConverter("height")
                                          .convert(Dao.profile().getCurrentProfile().getIntStepLength(), 7, 17);

            stepLength = DecimalUtils.round(inch, 1) + " " + getResources().getString(R.string.unit_ft);

        } else
        {
            UnitValue length = Units.length();
            // The profile's integer step length is fed as a default-unit value, formatted with no
            // decimals, and given its unit label.
            length.setFromDefaultUnit(Dao.profile().getCurrentProfile().getIntStepLength());
            length.formatWithDigits(0);
            length.appendLabel();

            stepLength = (length.getText());
        }
        viewHolder.getTextView(R.id.tv_sub_title).setText(getString(R.string.mycoach_your_step_length, stepLength));
        // Lets the info text scroll inside its own view. It is reapplied on each refresh, which
        // does no harm.
        viewHolder.getTextView(R.id.tv_info).setMovementMethod(new ScrollingMovementMethod());
    }

    private void confirmStepLength()
    {
        // The shown flag is saved before leaving. finish() then removes this screen so going back
        // does not return to it.
        Dao.coach().setStepLengthShown();
        Intent intent = new Intent(this, MyCoachEntryPointActivity.class);
        startActivity(intent);
        finish();
    }

}
