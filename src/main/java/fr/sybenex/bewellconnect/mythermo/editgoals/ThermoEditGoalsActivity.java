/*
 * Screen for editing the current profile's temperature goal thresholds; it acts as the view for a
 * TemperatureGoalsPresenter. Tapping the normal or danger item opens a number picker limited to
 * the presenter's range, and the picked value goes to the presenter, which calls back showGoals.
 * The header's validate button saves through the presenter when the thresholds are valid, and the
 * restore item reloads the defaults. A loading dialog is shown before each of these actions and
 * hidden by every view callback. When the profile has an enrollment, an overlay blocks editing and
 * no validate button is added.
 */
package fr.sybenex.bewellconnect.mythermo.editgoals;

import android.view.View;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mytensio.dialogs.NumberPickerForTemperatureDialog;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class ThermoEditGoalsActivity extends BaseActivity implements EditGoalsView {

    private static final String TAG = ThermoEditGoalsActivity.class.getSimpleName();
    private EditGoalsPresenter presenter;
    private ManualDataItem normalTemperatureItem;
    private ManualDataItem dangerTemperatureItem;
    private ManualDataItem restoreTemperatureItem;
    private View.OnClickListener validateListener;
    /**
     * Holds only the most recently shown dialog, which hideLoading dismisses if it is still
     * showing.
     */
    private LoadingDialog loadingDialog;

    private void showLoading() {
        loadingDialog = LoadingDialog.show(this, null, false);
    }

    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void pickTemperature(double currentTemperature, NumberPickerForTemperatureDialog.TemperatureSetListener temperatureSetListener) {
        NumberPickerForTemperatureDialog numberPickerForTemperatureDialog = new NumberPickerForTemperatureDialog();
        numberPickerForTemperatureDialog.setValueListener(temperatureSetListener);
        // The range and the starting value are both in the user's selected unit, as the presenter
        // returns them.
        numberPickerForTemperatureDialog.setRange(presenter.getTemperatureRange());
        numberPickerForTemperatureDialog.setCurrentTemperature(currentTemperature);
        numberPickerForTemperatureDialog.show(getFragmentManager(), "SOMETHING");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.termo_change_goals_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        normalTemperatureItem = (ManualDataItem) viewHolder.get(R.id.manual_data_normal_temperature);
        dangerTemperatureItem = (ManualDataItem) viewHolder.get(R.id.manual_data_danger_temperature);
        restoreTemperatureItem = (ManualDataItem) viewHolder.get(R.id.manual_data_restore_temperature);

    }

    /**
     * The header gets a validate button only for a profile without an enrollment, and that button
     * uses whatever validateListener holds at this point. The presenter is then created, and
     * refreshView fills both items through showGoals.
     */
    @Override
    protected void initData() {
        (Dao.profile().getCurrentProfile().getEnrollment() != null
                ? PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this)
                : PageHeaders.newPageHeaderWithCurrentProfile(Module.TERMO, this)
                        .addExtraButton(R.drawable.ic_top_bar_validate, validateListener)).build();

        presenter = new TemperatureGoalsPresenter(this);
        presenter.refreshView();
    }

    @Override
    protected void setupListeners() {
        View.OnClickListener listener;
        // if user is assigned, goals are locked
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            // For an enrolled profile the blocking overlay is shown and the stored listener is
            // null, so the validate action cannot start a save.
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            listener = null;
        } else {
            listener = v -> {
                // Invalid thresholds, where normal is not below danger, only show a toast and skip
                // both the loading dialog and the save.
                if (presenter.isValid()) {
                    showLoading();
                    presenter.save();
                } else {
                    Toast.makeText(this ,R.string.mythermo_change_goal_error, Toast.LENGTH_SHORT).show();
                }
            };
        }
        validateListener = listener;

        normalTemperatureItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                pickTemperature(presenter.getNormalTemperature(), value -> {
                    // The loading dialog shown here is dismissed by showGoals, which the
                    // presenter's refreshView calls directly.
                    showLoading();
                    presenter.setNormalTemperature(value);
                    presenter.refreshView();
                });
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });
        dangerTemperatureItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                pickTemperature(presenter.getDangerTemperature(), value -> {
                    showLoading();
                    presenter.setDangerTemperature(value);
                    presenter.refreshView();
                });
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });
        restoreTemperatureItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                // The dialog stays up until restoreDefaults reports back through showGoals or
                // showError.
                showLoading();
                presenter.restoreDefaults();
            }

            @Override
            public void onValueChanged(Double value) {

            }
        });
    }

    @Override
    public void showError() {
        hideLoading();
        Toast.makeText(this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showGoals(double normalTemperature, double dangerTemperature, String unitLabel) {
        hideLoading();
        // The signs mirror how the presenter reads the bands: normal is shown as "< " plus the
        // formatted value and the unit label, and danger as "≥ " plus the same.
        normalTemperatureItem.setValue("< " + AppUtils.formatDouble(normalTemperature) + unitLabel);
        dangerTemperatureItem.setValue("\u2265 " + AppUtils.formatDouble(dangerTemperature) + unitLabel);
    }

    @Override
    public void showLockedGoalsDialog() {
        hideLoading();
        GoalDialogs.showLockedGoalsDialog(this, null, Module.TERMO);
    }

    @Override
    public void closeScreen() {
        // Called after a successful save, so the dialog is dismissed before the activity finishes.
        hideLoading();
        finish();
    }
}
