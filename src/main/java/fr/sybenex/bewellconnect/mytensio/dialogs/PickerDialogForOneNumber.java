/*
 * Lets the user choose one integer from a bounded number picker and reports it through
 * NumberSetListener when OK is pressed. configure supplies the title, module, bounds and start
 * value, and must come before the view is created, because onCreateFinished uses the module for
 * the divider, title and button colours. linkUI finds the picker, setListeners builds the OK and
 * cancel handlers, and onCreateFinished applies the range and value, then builds a horizontal
 * button row.
 */
package fr.sybenex.bewellconnect.mytensio.dialogs;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

public class PickerDialogForOneNumber extends BaseRoundDialog
{

    private NumberPicker numberPicker;
    private NumberSetListener valueListener;

    private int minValue;
    private int maxValue;
    private String title;
    private Module module;

    private View.OnClickListener okListener;
    private View.OnClickListener cancelListener;

    private int value;

    @Override
    protected void setDialogStyle()
    {
        setStyle(STYLE_NORMAL, android.R.style.Theme_Holo_Light);
    }

    public void setValueListener(NumberSetListener alertDialogListener)
    {
        valueListener = alertDialogListener;
    }

    /**
     * Reads the module's colour straight away, so a null module fails here.
     */
    public void configure(String title, Module module, int minValue, int maxValue, int value)
    {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.title = title;
        titleColorRes = module.color;
        this.module = module;
        this.value = value;
    }

    @Override
    protected int getLayoutRedId()
    {
        return R.layout.picker_dialog_for_one_number;
    }

    @Override
    protected void linkUI()
    {
        super.linkUI();
        numberPicker = (NumberPicker) views.get(R.id.np_picker);
    }

    @Override
    protected void onCreateFinished()
    {
        numberPicker.setMinValue(minValue);
        numberPicker.setMaxValue(maxValue);
        numberPicker.setValue(value);
        ViewUtils.setNumberPickerDividerColor(numberPicker, ContextCompat.getColor(BWCApp.getAppContext(), module.color));
        cornerRadius = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(BWCApp.getAppContext(), module);
        builder.setButtonsOrientation(LinearLayout.HORIZONTAL);
        this.builder = builder;
        // The listeners are passed as setListeners assigned them; Cancel is added before OK, so it
        // comes first in the row.
        Button btnOk = createButton(BWCApp.getApp().getString(android.R.string.ok), titleColorRes, false, okListener, true);
        Button btnCancel = createButton(BWCApp.getApp().getString(R.string.general_cancel), titleColorRes, true, cancelListener, true);
        views.getViewGroup(R.id.lay_btn_container).addView(btnCancel);
        views.getViewGroup(R.id.lay_btn_container).addView(btnOk);
        applyBackgrounds();

        views.getTextView(R.id.txt_title).setText(title);
    }

    @Override
    protected void setListeners()
    {
        // Sets a listener on the picker, so linkUI must have run before this.
        super.setListeners();
        okListener = view ->
        {
            // Read at click time, so the reported number is the picker's current position.
            int chosenValue = numberPicker.getValue();
            if (valueListener != null)
            {
                valueListener.onNumberSet(chosenValue);
            }
            dismiss();
        };

        cancelListener = view -> dismiss();

        numberPicker.setOnValueChangedListener((picker, oldVal, newVal) ->
        {

        });
    }


    /**
     * Called once per OK press, before the dialog dismisses itself.
     */
    public interface NumberSetListener
    {
        void onNumberSet(int number);
    }
}
