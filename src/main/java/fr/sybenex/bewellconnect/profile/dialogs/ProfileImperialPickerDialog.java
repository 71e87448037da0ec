/*
 * Round dialog with two NumberPickers for feet and inches that passes the chosen pair to a
 * TwoNumbersSetListener on OK. setInitialValues supplies the title and start values, and
 * setStepLengthLimits optionally swaps the inch limits; both must come before onCreateFinished,
 * which sizes the pickers from the limit fields. The feet picker's change listener narrows the
 * inch range at the lowest and highest foot, and applyInitialInchesLimits does the same once for
 * the start values.
 */
package fr.sybenex.bewellconnect.profile.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mytensio.dialogs.PickerDialogForTwoNumbers;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public class ProfileImperialPickerDialog extends BaseRoundDialog {

    /**
     * Height spans 0 ft 4 in to 8 ft 2 in.
     */
    private static final int HEIGHT_FT_MAX_VALUE = 8;
    private static final int HEIGHT_IN_MAX_VALUE = 11;
    private static final int HEIGHT_IN_MIN_VALUE_FOR_MIN_FT = 4;
    private static final int HEIGHT_IN_MAX_VALUE_FOR_MAX_FT = 2;

    /**
     * Step length spans 0 ft 7 in to 8 ft 2 in; only the lowest-foot inch minimum differs from
     * height.
     */
    private static final int STEP_LENGTH_FT_MAX_VALUE = 8;
    private static final int STEP_LENGTH_IN_MAX_VALUE = 11;
    private static final int STEP_LENGTH_IN_MIN_VALUE_FOR_MIN_FT = 7;
    private static final int STEP_LENGTH_IN_MAX_VALUE_FOR_MAX_FT = 2;

    /**
     * Working limits, which default to height until setStepLengthLimits overwrites them.
     */
    private int ftMax = HEIGHT_FT_MAX_VALUE;
    private int inMax = HEIGHT_IN_MAX_VALUE;
    private int inMinForMinFt = HEIGHT_IN_MIN_VALUE_FOR_MIN_FT;
    private int inMaxForMaxFt = HEIGHT_IN_MAX_VALUE_FOR_MAX_FT;

    private NumberPicker firstPicker;
    private NumberPicker secondPicker;

    private String title;
    private int initialFeet;
    private int initialInches;

    private PickerDialogForTwoNumbers.TwoNumbersSetListener resultListener;
    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    @Override
    protected void setDialogStyle() {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setResultListener(PickerDialogForTwoNumbers.TwoNumbersSetListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setInitialValues(String title, int initialHeightFt, int initialHeightIn) {
        this.title = title;
        titleColorRes = Module.PROFILE.color;
        this.initialFeet = initialHeightFt;
        this.initialInches = initialHeightIn;
    }

    public void setStepLengthLimits() {
        ftMax = STEP_LENGTH_FT_MAX_VALUE;
        inMax = STEP_LENGTH_IN_MAX_VALUE;
        // inch limits applied at the lowest and highest foot values
        inMinForMinFt = STEP_LENGTH_IN_MIN_VALUE_FOR_MIN_FT;
        inMaxForMaxFt = STEP_LENGTH_IN_MAX_VALUE_FOR_MAX_FT;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.profile_height_picker_dialog;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        firstPicker = (NumberPicker) views.get(R.id.np_firstPicker);
        secondPicker = (NumberPicker) views.get(R.id.np_secondPicker);
    }

    @Override
    protected void onCreateFinished() {
        firstPicker.setMinValue(0);
        firstPicker.setMaxValue(ftMax);
        secondPicker.setMinValue(0);
        secondPicker.setMaxValue(inMax);

        // setValue clamps to the ranges just set (feet 0–8, inches 0–11), and the narrowing must
        // come after it: a height start of 0 ft 2 in ends as 0 ft 4 in.
        firstPicker.setValue(initialFeet);
        secondPicker.setValue(initialInches);
        applyInitialInchesLimits();

        ViewUtils.setNumberPickerDividerColor(firstPicker, ContextCompat.getColor(BWCApp.getAppContext(), Module.PROFILE.color));
        ViewUtils.setNumberPickerDividerColor(secondPicker, ContextCompat.getColor(BWCApp.getAppContext(), Module.PROFILE.color));

        // The Builder is stored in the base class field before createButton is called, giving a
        // horizontal button row in the profile color.
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        Builder builder = new Builder(BWCApp.getAppContext(), Module.PROFILE);
        builder.setButtonsOrientation(android.widget.LinearLayout.HORIZONTAL);
        this.builder = builder;
        // okListener and cancelListener are read here, so setListeners must already have created
        // them.
        Button ok = createButton(BWCApp.getApp().getString(R.string.general_ok), titleColorRes, false, okListener, true);
        Button cancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelListener, true);
        // Cancel is added first, so it comes before OK in the row.
        views.getViewGroup(R.id.lay_btn_container).addView(cancel);
        views.getViewGroup(R.id.lay_btn_container).addView(ok);
        applyBackgrounds();
        views.getTextView(R.id.txt_title).setText(title);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        okListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // No displayed values are set, so the picker values are the feet and inches
                // themselves.
                int firstValue = firstPicker.getValue();
                int secondValue = secondPicker.getValue();
                if(resultListener != null) {
                    resultListener.onValuesSet(firstValue, secondValue);
                }
                dismiss();
            }
        };

        cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        };

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            }
        });

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // Moving to 0 ft raises the inch minimum, and moving to the top foot caps the
                // inches. NumberPicker clamps the current inch value, so 5 ft 9 in moved to 8 ft
                // becomes 8 ft 2 in.
                if (newVal == 0) {
                    secondPicker.setMinValue(inMinForMinFt);
                    secondPicker.setMaxValue(inMax);
                }
                else if (newVal == 8) {
                    secondPicker.setMinValue(0);
                    secondPicker.setMaxValue(inMaxForMaxFt);
                }
                else {
                    secondPicker.setMinValue(0);
                    secondPicker.setMaxValue(inMax);
                }
            }
        });
    }

    // Restricts the inches range for the initially selected foot value
    private void applyInitialInchesLimits()
    {
        // Only one bound is changed; the other stays as onCreateFinished set it.
        if(firstPicker.getValue() == 0)
            secondPicker.setMinValue(inMinForMinFt);
        else if(firstPicker.getValue() == 8)
            secondPicker.setMaxValue(inMaxForMaxFt);
    }
}
