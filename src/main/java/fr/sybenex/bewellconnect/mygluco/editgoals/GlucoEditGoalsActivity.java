/*
 * Runs the screen for editing blood glucose goals: the hypo and hyper thresholds plus four
 * low–high ranges (pre-meal, post-meal, evening and night). The activity is the view half of a
 * presenter pair. initData creates GlucoseGoalsEditorImpl, shows a loading dialog and calls load,
 * and the presenter answers through the GlucoEditGoalsView callbacks, each of which hides that
 * dialog. Tapping a value opens a GlucoPickerDialog bounded by getAllowedRange, and the picked
 * values go to a presenter validate method. The header's validate button calls saveGoals, the
 * restore item calls restoreDefaults, and onDestroy releases the presenter.
 */
package fr.sybenex.bewellconnect.mygluco.editgoals;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.mygluco.dialogs.GlucoPickerDialog;
import fr.sybenex.bewellconnect.mythermo.views.ManualDataItem;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;

public class GlucoEditGoalsActivity extends BaseActivity implements GlucoEditGoalsView {

    /**
     * Picker keys for the two single-value limits: showSingleLimitPicker uses them to choose the
     * validate method, and rangeClickListener uses HYPO_KEY to choose the picker title.
     */
    public static final String HYPO_KEY = "HYPO_KEY";
    public static final String HYPER_KEY = "HYPER_KEY";

    private TextView hyperValue;
    private TextView hypoValue;
    private TextView premealValue;
    private TextView postmealValue;
    private TextView eveningValue;
    private TextView nightValue;
    private TextView bloodGlucoseLevelsTitle;
    private TextView bloodGlucoseGoalsTitle;
    private ManualDataItem restoreDefaultItem;

    /**
     * Created in initData; the click listeners only reach it when a view is tapped, so they can be
     * set up before it exists.
     */
    private GlucoGoalsPresenter presenter;
    /**
     * Save action for the header's extra button, null for enrolled profiles. initData passes it to
     * the header builder, so setupListeners must have assigned it before initData runs or the
     * button gets a null listener.
     */
    private View.OnClickListener editBlockListener;
    private LoadingDialog loadingDialog;
    /**
     * Stays false, its field default, while the stored glucose unit is Units.GLUCOSE_MG; it is
     * passed to every picker's setRange.
     */
    private boolean useMmolUnit;

    /**
     * No-op bodies let each anonymous picker listener override only the callback its picker type
     * fires: onValuePicked for one picker, onValuesPicked for two.
     */
    private class GoalPickerCallback implements GlucoPickerDialog.OnValuesPickedListener {

        @Override
        public void onValuePicked(double value) {
        }

        @Override
        public void onValuesPicked(double valueStart, double valueEnd) {
        }
    }

    /**
     * Inserts the glucose unit label into both section titles through their format strings.
     */
    private void showUnitInTitles() {
        String stringLabel = UnitTable.getStringLabel("glucose", 1.0);
        bloodGlucoseLevelsTitle.setText(getString(R.string.mygluco_blood_glucose_levels, stringLabel));
        bloodGlucoseGoalsTitle.setText(getString(R.string.mygluco_blood_glucose_goals, stringLabel));
    }

    /**
     * Overwrites the stored reference, so hideLoading can only dismiss the most recently shown
     * dialog.
     */
    private void showLoading() {
        loadingDialog = LoadingDialog.show(GlucoEditGoalsActivity.this, null, false);
    }

    /**
     * Guarded because a presenter callback can arrive when no dialog was shown or it is already
     * dismissed.
     */
    private void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }

    /**
     * Opens a one-value picker limited to the presenter's allowed {min, max}; the second initial
     * value is -1 because only one picker is shown.
     */
    private void showSingleLimitPicker(int titleId, final String key, double defaultVal) {
        final double[] limits = presenter.getAllowedRange();

        final GlucoPickerDialog.Builder builder = new GlucoPickerDialog.Builder(this, Module.GLUCO);
        builder.setTitleResId(titleId);
        builder.setRange(limits[0], limits[1], useMmolUnit);
        builder.setPickerType(GlucoPickerDialog.ONE_PICKER);
        builder.setInitialValues(defaultVal, -1);
        final GlucoPickerDialog dialog = builder.create();

        dialog.setListener(new GoalPickerCallback() {
            @Override
            public void onValuePicked(double value) {
                // The presenter returns -1 when the value is accepted, and otherwise a string
                // resource id that is shown as a long toast; an unrecognised key also gives -1, so
                // nothing is shown.
                final int error;
                switch (key) {
                    case HYPO_KEY:
                        error = presenter.validateHypo(value);
                        break;
                    case HYPER_KEY:
                        error = presenter.validateHyper(value);
                        break;
                    default:
                        error = -1;
                }

                if (error != -1) {
                    Toast.makeText(GlucoEditGoalsActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show(this);
    }

    /**
     * Opens a two-value picker starting at the current low and high goals; key must be one of the
     * exact strings set in onValueClickListener, or no validation runs.
     */
    private void showRangePicker(int titleId, final String key, double minDefault, double maxDefault) {
        final double[] limits = presenter.getAllowedRange();

        final GlucoPickerDialog.Builder builder = new GlucoPickerDialog.Builder(this, Module.GLUCO);
        builder.setTitleResId(titleId);
        builder.setRange(limits[0], limits[1], useMmolUnit);
        builder.setInitialValues(minDefault, maxDefault);
        builder.setPickerType(GlucoPickerDialog.TWO_PICKERS);
        final GlucoPickerDialog dialog = builder.create();

        dialog.setListener(new GoalPickerCallback() {
            @Override
            public void onValuesPicked(double valueStart, double valueEnd) {
                final int error;
                switch (key) {
                    case "Pre-meal glucose":
                        error = presenter.validatePreMeal(valueStart, valueEnd);
                        break;
                    case "Post-meal glucose":
                        error = presenter.validatePostMeal(valueStart, valueEnd);
                        break;
                    case "Evening glucose":
                        error = presenter.validateEvening(valueStart, valueEnd);
                        break;
                    case "Night glucose":
                        error = presenter.validateNight(valueStart, valueEnd);
                        break;
                    default:
                        error = -1;
                }

                if (error != -1) {
                    Toast.makeText(GlucoEditGoalsActivity.this, error, Toast.LENGTH_LONG).show();
                }
            }
        });

        dialog.show(this);
    }

    /**
     * Wires the header save action, the limit and range pickers, and the restore-defaults item;
     * presenter calls made here wait for a click.
     */
    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Goals of an enrolled profile are read-only
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            viewHolder.get(R.id.fl_block_editing).setVisibility(View.VISIBLE);
            editBlockListener = null;
        } else {
            editBlockListener = view -> {
                showLoading();
                presenter.saveGoals();
            };
        }

        // getHyperHypoGoals is read as {hypo, hyper}. Tapping txt_hyper_value, for example, opens
        // the picker titled with the hyper level string, keyed HYPER_KEY and starting at range[1].
        View.OnClickListener rangeClickListener = view -> {
            double limitValue = 0d;
            String key = "";
            double[] range = presenter.getHyperHypoGoals();

            switch (view.getId()) {
                case R.id.txt_hyper_value:
                    limitValue = range[1];
                    key = HYPER_KEY;
                    break;
                case R.id.txt_hypo_value:
                    limitValue = range[0];
                    key = HYPO_KEY;
                    break;
                // Any other view is ignored without opening a picker.
                default:
                    return;
            }
            showSingleLimitPicker(HYPO_KEY.equals(key) ? R.string.mygluco_hypo_level : R.string.mygluco_hyper_level, key, limitValue);
        };

        hyperValue.setOnClickListener(rangeClickListener);
        hypoValue.setOnClickListener(rangeClickListener);

        // Maps each range view to its current goals, title string and picker key; tapping
        // txt_night_value, for example, opens the "Night glucose" picker starting at
        // getNightGoals()[0] and [1].
        View.OnClickListener onValueClickListener = view -> {
            double[] range = {0d, 0d};
            int document = 0;
            String key = "";

            switch (view.getId()) {
                case R.id.txt_premeal_value:
                    range = presenter.getPreMealGoals();
                    document = R.string.mygluco_pre_meal;
                    key = "Pre-meal glucose";
                    break;
                case R.id.txt_postmeal_value:
                    range = presenter.getPostMealGoals();
                    document = R.string.mygluco_post_meal;
                    key = "Post-meal glucose";
                    break;
                case R.id.txt_evening_value:
                    range = presenter.getEveningGoals();
                    document = R.string.mygluco_evening;
                    key = "Evening glucose";
                    break;
                case R.id.txt_night_value:
                    range = presenter.getNightGoals();
                    document = R.string.mygluco_night;
                    key = "Night glucose";
                    break;
                default:
                    return;
            }
            showRangePicker(document, key, range[0], range[1]);
        };

        premealValue.setOnClickListener(onValueClickListener);
        postmealValue.setOnClickListener(onValueClickListener);
        eveningValue.setOnClickListener(onValueClickListener);
        nightValue.setOnClickListener(onValueClickListener);

        // Shows loading first; the presenter's later showGoals, showError or other callback is
        // what hides it.
        restoreDefaultItem.setCallback(new ManualDataItem.Listener() {
            @Override
            public void onItemClick() {
                showLoading();
                presenter.restoreDefaults();
            }

            @Override
            public void onValueChanged(Double value) {}
        });
    }

    /**
     * Repaints every value from the presenter and hides loading. Hypo is shown as "< x", hyper as
     * "≥ x" and each range as "low - high", all formatted by presenter.formatValue.
     */
    @Override
    public void showGoals() {
        hideLoading();
        double[] range = presenter.getHyperHypoGoals();
        hypoValue.setText("< " + presenter.formatValue(range[0]));
        hyperValue.setText("\u2265 " + presenter.formatValue(range[1]));

        range = presenter.getPreMealGoals();
        premealValue.setText(presenter.formatValue(range[0]) + " - " + presenter.formatValue(range[1]));

        range = presenter.getPostMealGoals();
        postmealValue.setText(presenter.formatValue(range[0]) + " - " + presenter.formatValue(range[1]));

        range = presenter.getEveningGoals();
        eveningValue.setText(presenter.formatValue(range[0]) + " - " + presenter.formatValue(range[1]));

        range = presenter.getNightGoals();
        nightValue.setText(presenter.formatValue(range[0]) + " - " + presenter.formatValue(range[1]));
    }

    /**
     * Hides loading and shows a generic error toast.
     */
    @Override
    public void showError() {
        hideLoading();
        Toast.makeText(GlucoEditGoalsActivity.this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

    /**
     * Hides loading before showing the locked-goals dialog for the glucose module.
     */
    @Override
    public void showLockedDialog() {
        hideLoading();
        GoalDialogs.showLockedGoalsDialog(GlucoEditGoalsActivity.this, null,Module.GLUCO);
    }

    /**
     * Hides loading first so the dialog is not left attached to a finishing activity.
     */
    @Override
    public void closeScreen() {
        hideLoading();
        finish();
    }

    /**
     * Lets the presenter drop what it holds once the screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gluco_edit_goals;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        hyperValue = (TextView) viewHolder.get(R.id.txt_hyper_value);
        hypoValue = (TextView) viewHolder.get(R.id.txt_hypo_value);
        premealValue = (TextView) viewHolder.get(R.id.txt_premeal_value);
        postmealValue = (TextView) viewHolder.get(R.id.txt_postmeal_value);
        eveningValue = (TextView) viewHolder.get(R.id.txt_evening_value);
        nightValue = (TextView) viewHolder.get(R.id.txt_night_value);
        restoreDefaultItem = (ManualDataItem) viewHolder.get(R.id.lay_restore_default);
        bloodGlucoseLevelsTitle = (TextView) viewHolder.get(R.id.txt_bloodGlucoseLevelsTitle);
        bloodGlucoseGoalsTitle = (TextView) viewHolder.get(R.id.txt_bloodGlucoseGoalsTitle);
    }

    /**
     * Reads the unit, builds the header and starts loading; presenter must be assigned here before
     * any picker or save click can use it.
     */
    @Override
    protected void initData() {
        super.initData();

        // Any stored unit other than mg, including Units.GLUCO_DEFAULT when that differs from mg,
        // switches the pickers to mmol.
        if (Dao.settings().localDao().getInt("glucose", Units.GLUCO_DEFAULT) != Units.GLUCOSE_MG) {
            useMmolUnit = true;
        }

        // Enrolled profiles get a header with no validate button, matching the read-only state set
        // in setupListeners.
        if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, GlucoEditGoalsActivity.this).build();
        } else {
            PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, GlucoEditGoalsActivity.this)
                    .addExtraButton(R.drawable.ic_top_bar_validate, editBlockListener).build();
        }

        showUnitInTitles();
        presenter = new GlucoseGoalsEditorImpl(this);
        // Loading is shown before load so that even a callback arriving synchronously finds a
        // dialog for hideLoading to dismiss.
        showLoading();
        presenter.load();
    }
}
