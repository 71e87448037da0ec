package fr.sybenex.bewellconnect.mycoach.editgoals;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.util2.FieldValidator;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

/**
 * Activity which updates the step and sleep goals of the coach.
 */
public class MyCoachEditGoalsActivity extends BaseActivity implements EditGoalsView {

    /** Minutes in an hour (60). */
    private static final int MINUTES_IN_HOUR = 60;
    /** Hours in a day (24). */
    private static final int HOURS_IN_A_DAY = 24;


    /** We ask the presenter to save our goals. */
    private GoalSaver goalSaver;


    /** A manual item to set step goals. */
    private ManualDataItem stepsItem;
    /** A manual item to set sleep goals. */
    private ManualDataItem sleepItem;
    /** A listener for the save action. */
    private View.OnClickListener saveClickListener;


    /**
     * All is OK. Both the local data and the web data are correctly saved. Exits with OK.
     */
    @Override
    public void onSaveSuccess() {
        // Every save result closes the module dialog opened by saveGoals before anything else,
        // so it never stays on screen.
        BWCApp.getApp().dismissModuleDialog();

        Toast.makeText(this, R.string.general_goal_send_success_msg, Toast.LENGTH_SHORT).show();
        // The result is set before finish so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        // The goals-updated flag is raised only here, never on an error or locked result.
        Dao.profile().saveRefreshFlag(true);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes any pending save so its success or error is never delivered to this destroyed
        // activity.
        goalSaver.cancel();
    }

    /**
     * Goals update failed. Shows an error message.
     */
    @Override
    public void onSaveError() {
        BWCApp.getApp().dismissModuleDialog();

        Toast.makeText(this, R.string.general_goal_send_error_msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The server refused the goals update because the goals are locked.
     * Shows the locked goals dialog.
     */
    @Override
    public void onLockedGoals() {
        BWCApp.getApp().dismissModuleDialog();

        // The module dialog is closed first so that only the locked goals dialog stays on screen.
        GoalDialogs.showLockedGoalsDialog(this, null, Module.COACH);
    }

    /**
     * Blocks the editing for enrolled profiles, otherwise sets up the save action.
     * Also sets up the validation of the input fields.
     */
    @Override
    protected void setupListeners() {
        // Enrolled profiles get a blocking overlay and no save listener; initData adds no save
        // button for them either.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            saveClickListener = null;
        } else {
            // selects the save goals action
            saveClickListener = view -> {
                // The goals are sent only when both fields pass every check; saveGoals shows
                // the dialog and starts the save.
                if (validateInputs()) {
                    saveGoals();
                }
            };
        }
        // Both fields are revalidated on each field callback, so errors show without pressing
        // save.
        stepsItem.getEditTextWithValidation().setCallback(b -> validateInputs());
        sleepItem.getEditTextWithValidation().setCallback(b -> validateInputs());
    }

    /**
     * Shows the currently saved goals in the fields.
     */
    @Override
    public void showGoals(int steps, int sleep) {
        // Goals are shown as whole numbers, with sleep in hours.
        stepsItem.getEditText().setText(String.valueOf(steps));
        sleepItem.getEditText().setText(String.valueOf(sleep));
    }

    /**
     * Shows the module dialog while the entered goals are saved and asks the presenter
     * to save them.
     */
    private void saveGoals() {
        BWCApp.getApp().showTopModuleDialog(Module.COACH);

        // Parsed as locale-aware floats, although isItemInvalid has already required plain
        // integers.
        float steps = parseItemValue(stepsItem);
        float sleep = parseItemValue(sleepItem);
        goalSaver.save(steps, sleep);
    }

    /**
     * We validate the input fields.
     * @return True if the input fields are both correct.
     */
    private boolean validateInputs() {
        // Blank, zero or non-integer text fails here, so the range validators only see non-zero
        // integers.
        if (isItemInvalid(stepsItem) || isItemInvalid(sleepItem)) {
            return false;
        }
        FieldValidator.ValidatorBuilder stepsBuilder = new FieldValidator.ValidatorBuilder(stepsItem.getEditText());
        // The steps maximum is 200000 steps.
        stepsBuilder.setMaxValue(200000);
        stepsBuilder.setMinValue(0);

        FieldValidator stepsValidator = stepsBuilder.build();

        FieldValidator.ValidatorBuilder sleepBuilder = new FieldValidator.ValidatorBuilder(sleepItem.getEditText());
        // Sleep is capped at 24 hours; the two-character filter set in bindViewHolder already
        // limits input to 99.
        sleepBuilder.setMaxValue(HOURS_IN_A_DAY);
        sleepBuilder.setMinValue(0);

        FieldValidator sleepValidator = sleepBuilder.build();

        // With &&, the sleep validator does not run when the steps validator fails.
        return stepsValidator.validate() && sleepValidator.validate();
    }

    /**
     * Reads the item value. Allows us to generate locale independent float from the text field.
     * @param view The field.
     * @return The local independent float extracted from the string shown in the field.
     */
    private float parseItemValue(ManualDataItem view) {
        return DecimalUtils.parseLocaleFloat(view.getEditText().getText().toString());
    }

    /**
     * Checks if the field is blank, zero or not a number.
     * @param view The field.
     * @return True if the field is invalid.
     */
    private boolean isItemInvalid(ManualDataItem view) {
        EditText edt = view.getEditText();
        String msg;
        // Empty text or 0 gives the mandatory message, and text that is not an int gives the
        // invalid value message. "7.5" and values beyond the int range count as not an int. Any
        // other int, including a negative one, passes here.
        if (!edt.getText().toString().isEmpty()) {
            try {
                int val = Integer.parseInt(edt.getText().toString());
                if (val == 0) {
                    msg = getString(R.string.general_field_mandatory);
                } else {
                    return false;
                }
            } catch (NumberFormatException e) {
                msg = getString(R.string.mycoach_invalid_value);
            }
        } else {
            msg = getString(R.string.general_field_mandatory);
        }

        // Only the first invalid field gets the error and focus, because || skips the sleep check
        // when steps fail.
        edt.setError(msg);
        edt.requestFocus();
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_coach_edit_goals_v2;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        stepsItem = (ManualDataItem) viewHolder.get(R.id.mdi_steps);
        stepsItem.setVisibleInputValidation();
        stepsItem.clearValidation();
        stepsItem.setEdtUnit(getString(R.string.mycoach_steps).toLowerCase());
        stepsItem.setSkipValidation(true);

        sleepItem = (ManualDataItem) viewHolder.get(R.id.mdi_sleep);
        sleepItem.setVisibleInputValidation();
        sleepItem.clearValidation();
        sleepItem.setEdtUnit("h");

        // Sleep text is limited to two characters, for example "24"; longer input is dropped.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(2);
        sleepItem.getEditText().setFilters(FilterArray);
    }

    @Override
    protected void initData() {
        // Same enrollment rule as setupListeners. The presenter is created after the header, and
        // its constructor calls showGoals, so stepsItem and sleepItem must already be bound.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
                    .build();
        } else
            {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.COACH, this)
                .addExtraButton(R.drawable.ic_done_white, saveClickListener)
                .build();
        }
        // Initializes the presenter.
        goalSaver = new EditGoalsPresenter(this);
    }
}
