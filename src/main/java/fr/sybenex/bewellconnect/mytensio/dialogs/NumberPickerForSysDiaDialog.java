/*
 * Lets the user pick two integers, such as a systolic and diastolic pair, on two number pickers
 * that share one range, and reports them through the two-number listener on OK. configure must be
 * called first: it stores the range, the start values and the display flags, and fixes the module
 * to TENSIO, whose colour drives the title, the dividers and the buttons. linkUI finds the
 * pickers, setListeners builds the button and picker callbacks, and onCreateFinished applies the
 * stored configuration. When capSecondToFirst is set, the second picker's upper bound follows the
 * first picker's value.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public class NumberPickerForSysDiaDialog extends BaseRoundDialog
{

    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private TextView separatorView, ltLabel, geLabel;

    private PickerDialogForTwoNumbers.TwoNumbersSetListener valueListener;

    private int minValue;
    private int maxValue;
    private String title;
    private Module module;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private int firstValue;
    private int secondValue;

    /**
     * When true, the second value can never exceed the first, and the separator becomes a slash.
     */
    private boolean capSecondToFirst;
    /**
     * Used only when capSecondToFirst is false: it shows the lt and ge labels and a general_and
     * separator instead of a lowercase general_to.
     */
    private boolean showRangeLabels;

    @Override
    protected void setDialogStyle()
    {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setValueListener(PickerDialogForTwoNumbers.TwoNumbersSetListener alertDialogListener)
    {
        valueListener = alertDialogListener;
    }

    public void configure(String title, int minValue, int maxValue, int firstValue, int secondValue, boolean capSecondToFirst, boolean showRangeLabels)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.title = title;
        module = Module.TENSIO;
        titleColorRes = module.color;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.capSecondToFirst = capSecondToFirst;
        this.showRangeLabels = showRangeLabels;
    }

    @Override
    protected int getLayoutRedId()
    {
        return R.layout.picker_dialog_for_two_numbers;
    }

    @Override
    protected void linkUI()
    {
        super.linkUI();
        firstPicker = (NumberPicker) views.get(R.id.np_firstPicker);
        secondPicker = (NumberPicker) views.get(R.id.np_secondPicker);
        separatorView = views.getTextView(R.id.np_separator);
        ltLabel = views.getTextView(R.id.np_lt);
        geLabel = views.getTextView(R.id.np_ge);
    }

    @Override
    protected void onCreateFinished()
    {
        firstPicker.setMinValue(minValue);
        firstPicker.setMaxValue(maxValue);
        secondPicker.setMinValue(minValue);
        secondPicker.setMaxValue(maxValue);
        firstPicker.setValue(firstValue);
        secondPicker.setValue(secondValue);
        // Applied after setValue, so NumberPicker pulls a start second value above the first down
        // to the cap; e.g. min 40, max 250, first 120 and second 130 give a second picker range of
        // 40 to 120 showing 120.
        if (capSecondToFirst)
            secondPicker.setMaxValue(Math.min(maxValue, firstValue));
        ViewUtils.setNumberPickerDividerColor(firstPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        ViewUtils.setNumberPickerDividerColor(secondPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        buttonCornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(BWCApp.getAppContext(), module);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        this.builder = builder;
        // okListener and cancelListener are passed as they are at this point; setListeners assigns
        // them.
        Button btnOk = createButton(BWCApp.getApp().getString(android.R.string.ok), titleColorRes, false, okListener, true);
        Button btnCancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelListener, true);
        // Cancel is added before OK, so it comes first in the horizontal row.
        views.getViewGroup(R.id.lay_btn_container).addView(btnCancel);
        views.getViewGroup(R.id.lay_btn_container).addView(btnOk);
        applyBackgrounds();

        views.getTextView(R.id.txt_title).setText(title);
        // The three separator modes exclude each other and capSecondToFirst is checked first, so
        // with both flags true the slash is shown and the range labels are left untouched.
        if (capSecondToFirst)
        {
            separatorView.setText("/");
        }
        else if (showRangeLabels)
        {
            separatorView.setText(getString(R.string.general_and));
            separatorView.setTextColor(ContextCompat.getColor(separatorView.getContext(), R.color.grey_85));
            ltLabel.setVisibility(View.VISIBLE);
            geLabel.setVisibility(View.VISIBLE);
        }
        else
        {
            separatorView.setText(getString(R.string.general_to).toLowerCase());
            separatorView.setTextColor(ContextCompat.getColor(separatorView.getContext(), R.color.grey_85));
        }
    }

    @Override
    protected void setListeners()
    {
        // Dereferences the pickers, so linkUI must have run before this.
        super.setListeners();
        okListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are read at click time, so the pair reflects the current picker
                // positions, including any cap applied through the first picker.
                int systolic = firstPicker.getValue();
                int diastolic = secondPicker.getValue();


                if (valueListener != null)
                {
                    valueListener.onValuesSet(systolic, diastolic);
                }
                dismiss();
            }
        };

        cancelListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        };

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {
                // Re-derives the cap from the new first value: moving the first from 120 to 100
                // shrinks the second's range to min..100, and NumberPicker pulls a second value of
                // 110 down to 100.
                if (capSecondToFirst)
                {
                    secondPicker.setMinValue(minValue);
                    secondPicker.setMaxValue(Math.min(maxValue, newVal));
                }
            }
        });

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {

            }
        });
    }
}
