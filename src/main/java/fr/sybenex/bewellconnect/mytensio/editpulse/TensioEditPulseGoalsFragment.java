/*
 * Shows a pulse goal editor on the edit_pulse_goals_fragment_new layout, with a normal range and a
 * danger threshold changed through number pickers. Here the restore row is a plain clickable view,
 * and its icon is tinted with the fixed TENSIO module color instead of the injected module's
 * color. Picked values go through isValidRange before they are stored in a PulseGoalsPresenter. A
 * restore click shows the module dialog and asks the presenter for defaults, and onGoalsChanged or
 * onError later refresh the texts and dismiss that dialog. getGoal returns the current values as a
 * Goal.
 */
package fr.sybenex.bewellconnect.mytensio.editpulse;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForOneNumber;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForTwoNumbers;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;

public class TensioEditPulseGoalsFragment extends BaseFragment implements PulseGoalsView {

    /**
     * Presenter
     */
    private PulseGoalsModel model;
    /**
     * Set through setModule and passed only to the module dialog and both pickers; applyLabelStyle
     * does not read it here.
     */
    private fr.sybenex.bewellconnect.dashboard.controllers.modules.Module module;

    /**
     * Pulse - Normal values
     */
    private View normalView;

    /**
     * Pulse - Normal from values
     */
    private TextView normalFromText;

    /**
     * Pulse - Normal to values
     */
    private TextView normalToText;

    /**
     * Pulse - Danger values
     */
    private View dangerView;

    /**
     * Pulse - Danger >
     */
    private TextView dangerText;
    private TextView plusLabel;

    /**
     * Returns false with a long toast on the first rule that fails: message 1 when from is above
     * to, and message 2 when to is above the danger threshold. Equal values pass, so a normal
     * range of 60 to 119 with a threshold of 119 is valid.
     */
    private boolean isValidRange(int from, int to, int dangerFrom) {
        if (from > to) {
            Toast.makeText(getActivity(), R.string.tensio_pulse_goal_err_message_1,
                    Toast.LENGTH_LONG).show();
            return false;
        } else if (to > dangerFrom) {
            Toast.makeText(getActivity(), R.string.tensio_pulse_goal_err_message_2,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    private void applyLabelStyle() {
        plusLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // The cast needs a LinearLayout parent; any other parent makes it throw
        // ClassCastException.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) plusLabel.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        plusLabel.setLayoutParams(params);
        // Module.TENSIO.color is passed to ContextCompat.getColor as a color resource id.
        views.getImageView(R.id.iv_restore_defaults_icon).setColorFilter(
                ContextCompat.getColor(getActivity(),
                        fr.sybenex.bewellconnect.dashboard.controllers.modules.Module.TENSIO.color));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.edit_pulse_goals_fragment_new;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        normalView = views.get(R.id.lay_pulse_normal);
        normalFromText = views.getTextView(R.id.txt_pulse_normal_from);
        normalToText = views.getTextView(R.id.txt_pulse_normal_to);
        dangerView = views.get(R.id.lay_pulse_danger);
        dangerText = views.getTextView(R.id.txt_pulse_danger);
        plusLabel = (TextView) views.get(R.id.txt_label_plus_icon);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // refreshTexts needs both the text views linked in linkUI and this presenter, which loads
        // the profile's values when it is built.
        model = new PulseGoalsPresenter(this);
        refreshTexts();
        applyLabelStyle();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        normalView.setOnClickListener(v -> showNormalPicker());
        dangerView.setOnClickListener(v -> showDangerPicker());
        // The module dialog appears first and is dismissed only when the presenter answers through
        // onGoalsChanged or onError.
        views.get(R.id.lay_restore_default_pulse).setOnClickListener(v -> {
            BWCApp.getApp().showTopModuleDialog(module);
            model.loadDefaults();
        });
    }

    /**
     * Show floating little window that allows user to set the danger values
     */
    private void showDangerPicker() {
        final PickerDialogForOneNumber dialogForOneNumber = new PickerDialogForOneNumber();
        dialogForOneNumber.configure(getActivity().getString(R.string.tensio_enter_pulse) +
                        " (bpm)", module, model.getLowerLimit(), model.getDangerTo(),
                model.getDangerFrom());
        dialogForOneNumber.setValueListener(danger -> {
            // Checks the new threshold against the stored normal range. With a normal range of 60
            // to 99, picking 95 shows message 2 and keeps the old threshold.
            if (isValidRange(model.getNormalFrom(), model.getNormalTo(), danger)) {
                model.setDangerFrom(danger);
                refreshTexts();
            }
        });
        dialogForOneNumber.show(getActivity());
    }

    /**
     * Show floating little window that allows user to set the normal values
     */
    private void showNormalPicker() {
        final PickerDialogForTwoNumbers dialogForTwoNumbers = new PickerDialogForTwoNumbers();
        dialogForTwoNumbers.configure(getActivity().getString(R.string.tensio_enter_pulse) + " " +
                        "(bpm)", module, model.getLowerLimit(), model.getDangerTo(),
                model.getNormalFrom(), model.getNormalTo());
        dialogForTwoNumbers.setValueListener((normalFrom, normalTo) -> {
            // Catches equal ends, which isValidRange would let through. Because of this, the
            // from-above-to branch of isValidRange is never reached from this picker.
            if (normalFrom >= normalTo) {
                Toast.makeText(getActivity(), R.string.tensio_pulse_goal_err_message_1,
                        Toast.LENGTH_LONG).show();
            } else if (isValidRange(normalFrom, normalTo, model.getDangerFrom())) {
                // Both ends are written only when the pair fits at or below the stored threshold;
                // otherwise the old range stays.
                model.setNormalFrom(normalFrom);
                model.setNormalTo(normalTo);
                refreshTexts();
            }
        });
        dialogForTwoNumbers.show(getActivity());
    }

    /**
     * Update all the text fields from the ui with the current goal values.
     */
    private void refreshTexts() {
        normalFromText.setText(String.valueOf(model.getNormalFrom()));
        normalToText.setText(String.valueOf(model.getNormalTo()));
        // Shown with "> " because buildGoal starts the red band one above this value.
        dangerText.setText("> " + String.valueOf(model.getDangerFrom()));
    }

    @Override
    public void onGoalsChanged() {
        // Runs on the main thread after the presenter has copied in the default values.
        refreshTexts();
        BWCApp.getApp().dismissModuleDialog();
    }

    @Override
    public void onError() {
        // A short toast for a failed default load, followed by closing the module dialog that the
        // restore click opened.
        Toast.makeText(getActivity(), R.string.general_error_occurred,
                Toast.LENGTH_SHORT).show();
        BWCApp.getApp().dismissModuleDialog();
    }

    public void setModule(fr.sybenex.bewellconnect.dashboard.controllers.modules.Module module) {
        this.module = module;
    }

    /**
     * Create a new goal from the data that was set on the ui
     */
    public Goal getGoal() {
        // Returns a new Goal on each call. The model is null before onCreateFinished, so calling
        // this earlier throws NullPointerException.
        return model.buildGoal();
    }
}
