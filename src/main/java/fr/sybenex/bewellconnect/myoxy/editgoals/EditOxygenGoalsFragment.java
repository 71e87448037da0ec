/*
 * Lets the user set the oxygen-saturation limits, shown as ">normal" and "<danger", restore the
 * defaults, and save them together with a pulse goal. Tapping a row opens a number picker whose
 * value goes to EditOxygenGoalsPresenterImpl. The presenter answers through the
 * EditOxygenGoalsView callbacks, and each of them hides the loading dialog. The hosting activity
 * starts a save through saveGoal.
 */
package fr.sybenex.bewellconnect.myoxy.editgoals;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForOneNumber;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class EditOxygenGoalsFragment extends BaseFragment implements EditOxygenGoalsView {

    private EditOxygenGoalsPresenter presenter;

    private View normalLayout;

    private View dangerLayout;

    private ManualDataItem restoreDefaultItem;

    private LoadingDialog loadingDialog;

    /**
     * The picker starts at the presenter's current limit and is bounded by its range; isNormal
     * chooses the normal row over the danger row.
     */
    private void openPicker(final boolean isNormal) {

        int currentValue;
        int[] range;
        if(isNormal) {

            currentValue = presenter.getNormalLimit();
            range = presenter.getNormalRange();
        } else {

            currentValue = presenter.getDangerLimit();
            range = presenter.getDangerRange();
        }

        PickerDialogForOneNumber picker = new PickerDialogForOneNumber();
        picker.configure(
                getActivity().getString(R.string.oxy_enter_spo2_dialog_title),
                Module.OXY,
                range[0],
                range[1],
                currentValue);

        picker.setValueListener(newValue -> {

            int errorTextRes;
            if(isNormal) {

                errorTextRes = presenter.setNormalLimit(newValue);
            } else {

                errorTextRes = presenter.setDangerLimit(newValue);
            }

            // The presenter returns -1 when it accepts the value. Any other value is a string
            // resource explaining the rejection, and the previous limit stays.
            if(errorTextRes != -1) {

                Toast.makeText(getActivity(), errorTextRes, Toast.LENGTH_LONG).show();
            }
        });

        picker.show(getActivity());
    }

    private void showLoading() {

        loadingDialog = LoadingDialog.show(getActivity(), null, false);
    }

    private void hideLoading() {

        // Does nothing when no dialog was shown or it is already closed, so every view callback
        // can call it.
        if(loadingDialog != null && loadingDialog.isShowing()) {

            loadingDialog.dismiss();
        }
    }

    @Override
    protected void linkUI() {

        super.linkUI();
        normalLayout = views.get(R.id.lay_oxygen_normal);
        dangerLayout = views.get(R.id.lay_oxygen_danger);
        restoreDefaultItem = (ManualDataItem) views.get(R.id.lay_restore_default_oxygen);
    }

    @Override
    protected void onCreateFinished() {

        super.onCreateFinished();
        presenter = new EditOxygenGoalsPresenterImpl(this);

        // The dialog is shown before load, and load's showRanges call hides it again.
        showLoading();

        presenter.load();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Disposes any pending save or restore so that its callback does not reach a destroyed
        // fragment.
        presenter.cancel();
    }

    @Override
    protected void setListeners() {

        super.setListeners();
        normalLayout.setOnClickListener(from -> openPicker(true));
        dangerLayout.setOnClickListener(to -> openPicker(false));
        // Only clicks matter here; value changes from this item are ignored.
        restoreDefaultItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {

                // The dialog stays up until the presenter reports restored ranges through
                // showRanges or a failure through showError.
                showLoading();
                presenter.restoreDefault();
            }

            @Override
            public void onValueChanged(Double newValue) {

            }
        });
    }

    @Override
    protected int getLayoutId() {

        return R.layout.edit_oxygen_goals_fragment;
    }

    @Override
    public void onSaved() {

        hideLoading();
        Activity activity = getActivity();

        Toast.makeText(activity,
                R.string.general_goal_send_success_msg,
                Toast.LENGTH_SHORT).show();

        // Marks the result OK and closes the hosting activity, so a successful save leaves the
        // screen.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    public void showError() {

        hideLoading();
        Toast.makeText(getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showRanges(int normalFrom, int dangerTo) {

        hideLoading();
        // Both texts show the limits themselves; a normal limit of 94 and a danger limit of 90
        // read ">94" and "<90".
        views.getTextView(R.id.txt_oxygen_normal_from).setText(String.format(">%d", normalFrom));
        views.getTextView(R.id.txt_oxygen_danger).setText(String.format("<%d", dangerTo));
    }

    @Override
    public void showLockedGoals() {

        hideLoading();
        GoalDialogs.showLockedGoalsDialog(getActivity(), null, Module.OXY);
    }

    /**
     * Called by the hosting activity's validate button with the pulse goal, which is saved
     * together with the oxygen goal.
     */
    public void saveGoal(Goal goal) {

        showLoading();
        presenter.saveGoal(goal);
    }
}
