/*
 * Lets the user choose a pair of integers from two number pickers that share one range, shown with
 * the tensio_to2 separator, and reports the pair through TwoNumbersSetListener when OK is pressed.
 * configure supplies the title, module, bounds and both start values, and must come before the
 * view is created, because onCreateFinished uses the module for colours. linkUI finds the pickers,
 * setListeners builds the button handlers, and onCreateFinished applies the range, the values and
 * a horizontal Cancel-then-OK button row. Nothing ties the two values together, so either one may
 * be the larger.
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

public class PickerDialogForTwoNumbers extends BaseRoundDialog
{

    private NumberPicker firstPicker;
    private NumberPicker secondPicker;
    private TextView separatorView;

    private TwoNumbersSetListener valueListener;

    private int minValue;
    private int maxValue;
    private String title;
    private Module module;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private int firstValue;
    private int secondValue;

    @Override
    protected void setDialogStyle()
    {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setValueListener(TwoNumbersSetListener alertDialogListener)
    {
        valueListener = alertDialogListener;
    }

    /**
     * The same minValue and maxValue bound both pickers; the module colour is read straight away,
     * so a null module fails here.
     */
    public void configure(String title, Module module, int minValue, int maxValue, int firstValue, int secondValue)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.title = title;
        titleColorRes = module.color;
        this.module = module;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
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
    }

    @Override
    protected void onCreateFinished()
    {
        firstPicker.setMinValue(minValue);
        firstPicker.setMaxValue(maxValue);
        // Both pickers get the full range and are set independently, so a second start value below
        // the first is kept as given.
        secondPicker.setMinValue(minValue);
        secondPicker.setMaxValue(maxValue);
        firstPicker.setValue(firstValue);
        secondPicker.setValue(secondValue);
        ViewUtils.setNumberPickerDividerColor(firstPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        ViewUtils.setNumberPickerDividerColor(secondPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(BWCApp.getAppContext(), module);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        this.builder = builder;
        // okListener and cancelListener are passed as setListeners assigned them.
        Button btnOk = createButton(BWCApp.getApp().getString(android.R.string.ok), titleColorRes, false, okListener, true);
        Button btnCancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelListener, true);
        views.getViewGroup(R.id.lay_btn_container).addView(btnCancel);
        views.getViewGroup(R.id.lay_btn_container).addView(btnOk);
        applyBackgrounds();

        views.getTextView(R.id.txt_title).setText(title);
        // The separator is a fixed string resource here, while the systolic/diastolic dialog picks
        // one of three separator modes.
        separatorView.setText(R.string.tensio_to2);
    }

    @Override
    protected void setListeners()
    {
        // Dereferences the pickers, so linkUI must run before this.
        super.setListeners();
        okListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Values are read at click time; with no listener set, OK only dismisses the
                // dialog.
                int firstNumber = firstPicker.getValue();
                int secondNumber = secondPicker.getValue();


                if (valueListener != null)
                {
                    valueListener.onValuesSet(firstNumber, secondNumber);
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

        secondPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {

            }
        });

        firstPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal)
            {

            }
        });
    }


    /**
     * The systolic/diastolic dialog reports its pair through the same callback; the first argument
     * always comes from the first picker.
     */
    public interface TwoNumbersSetListener
    {
        void onValuesSet(int firstNumber, int secondNumber);
    }
}
