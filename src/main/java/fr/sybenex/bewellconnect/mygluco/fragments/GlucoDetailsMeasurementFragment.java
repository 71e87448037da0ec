/*
 * Shows one glucose reading and lets the user pick a new one when the fragment is used for manual
 * entry. With arguments it only displays the passed value and indicator. Without them it wires
 * taps to a picker and starts from the value held by the host GlucoManualDataActivity. The unit
 * setting, read through Dao, decides the picker: whole mg values come from GlucoPickerDialog and
 * one-decimal mmol values from NumberPickerWithOneDecimalDialog. After each pick the glucose field
 * is updated and redisplayed, posted on the bus as a MeasureIndex, and the indicator icon is
 * refreshed from the activity.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoManualDataActivity;
import fr.sybenex.bewellconnect.mygluco.data.events.MeasureIndex;
import fr.sybenex.bewellconnect.mygluco.dialogs.GlucoPickerDialog;
import fr.sybenex.bewellconnect.mygluco.dialogs.NumberPickerWithOneDecimalDialog;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class GlucoDetailsMeasurementFragment extends BaseFragment {
    public static final String TAG = "GlucoDetailsMeasurementFragment";
    private static final String CODE = "gluco";

    /**
     * Current value in the user's selected glucose unit; the pickers start from it and
     * showGlucoseData prints it.
     */
    private double glucose;

    public GlucoDetailsMeasurementFragment() {
        // Starting value is 100 in the default unit, converted by UnitValue into the selected unit
        // and rounded, so the pickers have a starting point before any reading is known.
        UnitValue gluco = Units.glucose();
        gluco.setFromDefaultUnit(100);
        glucose = gluco.getRoundedValue();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_details1_fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle bundle = getArguments();

        // Arguments mean display-only use: this branch sets no click listeners, so the shown value
        // cannot be changed from here.
        if (bundle != null) {
            // Read with getDouble, so a missing key yields 0.0 and the field shows 0.
            double bundleGlucoseValue = bundle.getDouble("GLUCO_MEASUREMENT_KEY");
            this.glucose = bundleGlucoseValue;
            showGlucoseData();

            int accordingIndicatorColor = bundle.getInt("GLUCO_INDICATOR_KEY");
            views.getImageView(R.id.imv_indicator).setImageResource(accordingIndicatorColor);
        } else {
            // Manual-entry path; setupViews casts the host to GlucoManualDataActivity, so the
            // fragment must be hosted there when it is created without arguments.
            setupViews();
        }
    }

    private void setupViews() {
        views.get(R.id.lay_empty_add).setVisibility(View.VISIBLE);
        views.get(R.id.lay_data).setVisibility(View.GONE);
        // The value text and the empty placeholder both open the same picker, so the user can edit
        // before and after a value exists.
        views.get(R.id.txt_glucose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGlucosePicker();
            }
        });
        views.get(R.id.lay_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openGlucosePicker();
            }
        });

        double modelGlucoseValue = ((GlucoManualDataActivity) getActivity()).getMeasurement().getGlucose();

        // Only a positive stored value replaces the constructor's default and leaves the empty
        // state; zero or a negative value keeps the placeholder visible.
        if (modelGlucoseValue > 0) {
            this.glucose = modelGlucoseValue;
            showGlucoseData();
            //update the accordingIndicatorColor
            int accordingIndicatorColor = ((GlucoManualDataActivity) getActivity()).getIndicatorResId();
            views.getImageView(R.id.imv_indicator).setImageResource(accordingIndicatorColor);
        }
    }

    private void showGlucoseData() {
        // The unit is re-read on every call, so the text follows the current setting rather than
        // the one active when the fragment was created.
        int unitOfGlucose = Dao.settings().localDao().getInt("glucose", Units.GLUCO_DEFAULT);
        boolean integerDisplay = (unitOfGlucose == Units.GLUCOSE_MG);
        TextView glucoText = views.getTextView(R.id.txt_glucose);
        // mg values are truncated to an int, e.g. 112.7 becomes "112"; other units go through
        // AppUtils.formatDouble.
        glucoText.setText(integerDisplay ? String.valueOf((int) this.glucose) : AppUtils.formatDouble(this.glucose));

        views.getTextView(R.id.txt_gluco_unit).setText(Units.glucose().getLabel());
        views.get(R.id.lay_empty_add).setVisibility(View.GONE);
        views.get(R.id.lay_data).setVisibility(View.VISIBLE);

    }

    private void openGlucosePicker() {
        BaseDialog dialog;
        String titleOfPicker = getActivity().getString(R.string.mygluco_blood_glucose);
        int unitOfGlucose = Dao.settings().localDao().getInt("glucose", Units.GLUCO_DEFAULT);
        GlucoseGoals goals = new GlucoseGoals(Dao.profile().getCurrentProfile());

        // This branch picks both the dialog type and the limits: integer limits from
        // getDefaultLimits for mg, double limits from getLimits otherwise.
        if (unitOfGlucose == Units.GLUCOSE_MG)
        {
            int[] limits = goals.getDefaultLimits();
            GlucoPickerDialog.Builder builder = new GlucoPickerDialog.Builder(getActivity(), Module.GLUCO);
            builder.setTitleResId(R.string.mygluco_blood_glucose);
            builder.setRange(limits[0], limits[1], false);
            builder.setPickerType(GlucoPickerDialog.ONE_PICKER);
            builder.setInitialValues(glucose, -1);
            final GlucoPickerDialog glucoPickerDialog = builder.create();

            glucoPickerDialog.setListener(new GlucoPickerDialog.OnValuesPickedListener() {
                @Override
                public void onValuePicked(double value) {
                    GlucoDetailsMeasurementFragment.this.glucose = value;
                    showGlucoseData();

                    // In mg the picked value is posted directly, truncated to an int.
                    BusProvider.getBus().post(new MeasureIndex((int) glucose));

                    // The indicator resource comes from the activity, not from this fragment, and
                    // is read after the event has been posted.
                    int accordingIndicatorColor = ((GlucoManualDataActivity) getActivity()).getIndicatorResId();
                    views.getImageView(R.id.imv_indicator).setImageResource(accordingIndicatorColor);
                }

                // Left empty: the dialog is configured with ONE_PICKER, so only onValuePicked is
                // handled here.
                @Override
                public void onValuesPicked(double value1, double value2) {

                }
            });
            dialog = glucoPickerDialog;
        } else {
            //mmol/l
            double[] limits = goals.getLimits();
            // The mmol title is the blood-glucose string plus the mmol label in parentheses; the
            // mg branch sets its title by resource id instead.
            titleOfPicker += " (" + getActivity().getString(R.string.unit_mmol) + ")";
            NumberPickerWithOneDecimalDialog numberPickerWithOneDecimalDialog = new NumberPickerWithOneDecimalDialog();
            // Limits and starting value are all in the selected unit, so this dialog works in mmol
            // with one decimal.
            numberPickerWithOneDecimalDialog.configure(limits[0], limits[1], titleOfPicker, Module.GLUCO, this.glucose);

            numberPickerWithOneDecimalDialog.setOnValueSelectedListener(new NumberPickerWithOneDecimalDialog.ValueSelectedListener() {
                @Override
                public void onValueSelected(double value1) {
                    GlucoDetailsMeasurementFragment.this.glucose = value1;
                    showGlucoseData();

                    UnitValue value = Units.glucose();
                    // Unlike the mg branch, the posted index is not the raw pick: the value is
                    // loaded as a selected-unit figure and read back through getIntValue, so
                    // MeasureIndex carries the integer UnitValue reports for it.
                    value.setFromSelectedUnit(GlucoDetailsMeasurementFragment.this.glucose);
                    int measureIndex = value.getIntValue();
                    BusProvider.getBus().post(new MeasureIndex(measureIndex));

                    int accordingIndicatorColor = ((GlucoManualDataActivity) getActivity()).getIndicatorResId();
                    views.getImageView(R.id.imv_indicator).setImageResource(accordingIndicatorColor);
                }
            });
            dialog = numberPickerWithOneDecimalDialog;
        }
        // Both branches end here with one dialog reference, shown over the host activity.
        dialog.show(getActivity());
    }

}
