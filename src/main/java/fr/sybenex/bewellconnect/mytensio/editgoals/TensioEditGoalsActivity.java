/*
 * Lets the current profile view and edit its systolic and diastolic normal and danger bounds, with
 * a pulse goal editor held in an embedded fragment. Tapping a layout opens a two-value number
 * picker, and the picked pair goes to one presenter setter. The presenter either returns an error
 * string id or pushes the accepted values back through the view callbacks. A loading dialog opens
 * before each load, reset or save and is hidden by whichever callback answers. An enrolled profile
 * gets the fl_block_editing view and no save button, and a successful save returns RESULT_OK and
 * closes the screen.
 */
package fr.sybenex.bewellconnect.mytensio.editgoals;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mytensio.dialogs.NumberPickerForSysDiaDialog;
import fr.sybenex.bewellconnect.mytensio.editpulse.TensioEditPulseGoalsFragment;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class TensioEditGoalsActivity extends BaseActivity implements TensioEditGoalsView {

    private static final String TAG = TensioEditGoalsActivity.class.getSimpleName();
    private TextView normalSysFromText;
    private TextView normalSysToText;
    private TextView dangerSysLowText;
    private TextView dangerSysHighText;
    private TextView normalDiaFromText;
    private TextView normalDiaToText;
    private TextView dangerDiaLowText;
    private TextView dangerDiaHighText;
    private LinearLayout normalSysLayout;
    private LinearLayout dangerSysLayout;
    private LinearLayout normalDiaLayout;
    private LinearLayout dangerDiaLayout;
    private TensioEditPulseGoalsFragment pulseGoalsFragment;
    /**
     * Assigned in setupListeners only when the profile has no enrollment, and null otherwise;
     * initData hands it to the page header as the validate button action, so setupListeners must
     * have run before initData.
     */
    private View.OnClickListener saveClickListener;
    private TensioEditGoalsPresenter goalsPresenter;
    /**
     * Replaced on every showLoading call; hideLoading only dismisses the dialog currently
     * referenced here.
     */
    private LoadingDialog loadingDialog;

    /**
     * Passed to showGoalPicker to choose which presenter setter receives the picked pair; the
     * layouts in setupListeners use the values 5 to 8.
     */
    public static final int PICKER_NORMAL_FROM = 1;
    public static final int PICKER_NORMAL_TO = 2;
    public static final int PICKER_DANGER1_TO = 4;
    public static final int PICKER_DANGER2_FROM = 3;
    public static final int PICKER_NORMAL_SYS = 5;
    public static final int PICKER_DANGER_SYS = 6;
    public static final int PICKER_NORMAL_DIA = 7;
    public static final int PICKER_DANGER_DIA = 8;


    @Override
    protected int getLayoutId() {
        return R.layout.tensio_edit_goals_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        // pulseGoalsFragment is looked up in bindViewHolder, so that lookup must already have run.
        pulseGoalsFragment.setModule(Module.TENSIO);
        // the validate button is only offered when the profile is not enrolled
        (Dao.profile().getCurrentProfile().getEnrollment() != null ?
                PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this) :
                PageHeaders.newPageHeaderWithCurrentProfile(Module.TENSIO, this)
                        .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)).build();
        goalsPresenter = new TensioEditGoalsPresenterImpl(this);
        // loadGoals calls showNormalGoals before it returns, which hides the dialog opened on this
        // line.
        showLoading();
        goalsPresenter.loadGoals();
        tintRestoreDefaultsIcon();
    }

    private void showLoading() {
        loadingDialog = LoadingDialog.show(this, null, false);
    }

    /**
     * Every presenter callback calls this, and showDangerGoals always follows showNormalGoals, so
     * the second call finds the dialog already dismissed; hence the null and isShowing guards.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        normalSysFromText = viewHolder.getTextView(R.id.txt_normal_sys_from);
        normalSysToText = viewHolder.getTextView(R.id.txt_normal_sys_to);
        normalSysLayout = viewHolder.getLinearLayout(R.id.lay_normal_sys);
        dangerSysLowText = viewHolder.getTextView(R.id.txt_danger_sys_low);
        dangerSysHighText = viewHolder.getTextView(R.id.txt_danger_sys_high);
        dangerSysLayout = viewHolder.getLinearLayout(R.id.lay_danger_sys);
        normalDiaFromText = viewHolder.getTextView(R.id.txt_normal_dia_from);
        normalDiaToText = viewHolder.getTextView(R.id.txt_normal_dia_to);
        normalDiaLayout = viewHolder.getLinearLayout(R.id.lay_normal_dia);
        dangerDiaLowText = viewHolder.getTextView(R.id.txt_danger_dia_low);
        dangerDiaHighText = viewHolder.getTextView(R.id.txt_danger_dia_high);
        dangerDiaLayout = viewHolder.getLinearLayout(R.id.lay_danger_dia);
        // Saving later calls its getGoal, so the pulse goal is sent together with the blood
        // pressure goals.
        pulseGoalsFragment = (TensioEditPulseGoalsFragment) getFragmentManager().findFragmentById(R.id.frg_edit_pulse);
    }

    @Override
    protected void setupListeners() {
        // An enrolled profile has no save action, but the layout click listeners below are still
        // attached.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            this.saveClickListener = null;
        } else {
            this.saveClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hidden again by onGoalSaved, showLockedGoals or showError, whichever the
                    // presenter calls.
                    showLoading();
                    goalsPresenter.saveGoals(pulseGoalsFragment.getGoal());
                }
            };
        }

        // Bounds are read from the presenter at click time, not at registration, so the picker
        // opens on the latest accepted values; goalsPresenter is only created in initData.
        normalSysLayout.setOnClickListener(v -> showGoalPicker(getString(R.string.tensio_normal_sys), PICKER_NORMAL_SYS, goalsPresenter.getNormalSysFrom(), goalsPresenter.getNormalSysTo(), false));
        dangerSysLayout.setOnClickListener(v -> showGoalPicker(getString(R.string.tensio_danger_sys), PICKER_DANGER_SYS, goalsPresenter.getDangerSysFrom(), goalsPresenter.getDangerSysTo(), true));
        normalDiaLayout.setOnClickListener(v -> showGoalPicker(getString(R.string.tensio_normal_dia), PICKER_NORMAL_DIA, goalsPresenter.getNormalDiaFrom(), goalsPresenter.getNormalDiaTo(), false));
        dangerDiaLayout.setOnClickListener(v -> showGoalPicker(getString(R.string.tensio_danger_dia), PICKER_DANGER_DIA, goalsPresenter.getDangerDiaFrom(), goalsPresenter.getDangerDiaTo(), true));
        viewHolder.get(R.id.lay_restore_default_sys_dia).setOnClickListener(v -> {
            // Defaults load asynchronously; showNormalGoals on success or showError on failure
            // hides this dialog.
            showLoading();
            goalsPresenter.loadDefaultGoals();
        });
    }

    private void tintRestoreDefaultsIcon() {
        viewHolder.getImageView(R.id.iv_restore_defaults_sys_icon).setColorFilter(ContextCompat.getColor(this, Module.TENSIO.color));
    }

    /**
     * The picked pair changes the text views only through the presenter: when it accepts the pair
     * it calls showNormalGoals and showDangerGoals itself.
     */
    private void showGoalPicker(String title, int whichDialog, int intervalFrom, int intervalTo, boolean canBeSmallerThanMaxValue) {
        NumberPickerForSysDiaDialog picker = new NumberPickerForSysDiaDialog();
        picker.configure(title, 0, 299, intervalFrom, intervalTo, false, canBeSmallerThanMaxValue);
        picker.setValueListener(((newIntervalFrom, newIntervalTo) -> {
            final int err;
            switch (whichDialog) {
                case PICKER_NORMAL_FROM:
                    err = goalsPresenter.setNormalFrom(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_NORMAL_TO:
                    err = goalsPresenter.setNormalToRange(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_DANGER2_FROM:
                    err = goalsPresenter.setDangerTo(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_DANGER1_TO:
                    err = goalsPresenter.setDangerFrom(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_NORMAL_SYS:
                    err = goalsPresenter.setNormalSysRange(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_DANGER_SYS:
                    err = goalsPresenter.setDangerSysRange(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_NORMAL_DIA:
                    err = goalsPresenter.setNormalDiaRange(newIntervalFrom, newIntervalTo);
                    break;
                case PICKER_DANGER_DIA:
                    err = goalsPresenter.setDangerDiaRange(newIntervalFrom, newIntervalTo);
                    break;
                default:
                    err = -1;
            }
            // Setters return -1 for an accepted pair and otherwise a string resource id naming the
            // broken rule, used directly as the toast text; an unknown whichDialog also yields -1
            // and shows nothing.
            if (err != -1) {
                Toast.makeText(this, err, Toast.LENGTH_LONG).show();
            }
        }));

        picker.show(this);
    }

    @Override
    public void showError() {
        hideLoading();
        Toast.makeText(TensioEditGoalsActivity.this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showDangerGoals(int dangerSysLow, int dangerDiaLow, int dangerSysHigh, int dangerDiaHigh) {
        hideLoading();
        // Lower danger bounds go through the lt resource and upper ones through ge; in the
        // presenter the upper danger value is the start of the upper red range.
        dangerSysLowText.setText(getResources().getString(R.string.lt, String.valueOf(dangerSysLow)));
        dangerSysHighText.setText(getResources().getString(R.string.ge, String.valueOf(dangerSysHigh)));
        dangerDiaLowText.setText(getResources().getString(R.string.lt, String.valueOf(dangerDiaLow)));
        dangerDiaHighText.setText(getResources().getString(R.string.ge, String.valueOf(dangerDiaHigh)));
    }


    @Override
    public void showLockedGoals() {
        // Reached when the save was refused with HTTP 403; the screen stays open behind the
        // dialog.
        hideLoading();
        GoalDialogs.showLockedGoalsDialog(this, null, Module.TENSIO);
    }

    @Override
    public void showNormalGoals(int normalSysFrom, int normalDiaFrom, int normalSysTo, int normalDiaTo) {
        hideLoading();

        // The upper normal values are inclusive, one below the end of the stored green range.
        normalSysFromText.setText(String.valueOf(normalSysFrom));
        normalSysToText.setText(String.valueOf(normalSysTo));
        normalDiaFromText.setText(String.valueOf(normalDiaFrom));
        normalDiaToText.setText(String.valueOf(normalDiaTo));
    }

    @Override
    public void onGoalSaved() {
        hideLoading();
        Toast.makeText(TensioEditGoalsActivity.this, R.string.general_goal_send_success_msg, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the launching screen that the goals changed before this one finishes.
        setResult(RESULT_OK);
        finish();
    }
}
