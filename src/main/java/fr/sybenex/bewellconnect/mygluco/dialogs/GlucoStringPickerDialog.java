/*
 * Shows one picker over a list of strings and, on OK, reports the chosen string with its index
 * before dismissing. The base class hooks split the work: initData reads the arguments and finds
 * the picker, initListeners sets the range, selection, title and gluco styling, and initHeader
 * wires the OK and Cancel buttons. initListeners uses values and selectedIndex, so it relies on
 * initData having run first.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseDialog;

/**
 * Title, values and selected index are set through the constructor into the arguments bundle, so
 * an instance made anew by the system (a rotation) shows them again. The listener lives in a
 * field, so such an instance has none.
 */
@SuppressLint("ValidFragment")
public class GlucoStringPickerDialog extends BaseDialog {

    private OnStringPickedListener listener;
    private NumberPicker picker;
    private String title = null;
    private String[] values;
    private int selectedIndex;

    public GlucoStringPickerDialog() {
    }

    /**
     * The keys used here must match the ones read in initData.
     */
    public GlucoStringPickerDialog(String title, String[] values, int selectedIndex, OnStringPickedListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("values", values);
        args.putInt("selectedIndex", selectedIndex);
        setArguments(args);
        this.listener = listener;
    }

    private void applyPickerStyle() {
        int glucoColor = getResources().getColor(R.color.gluco);
        ViewUtils.setNumberPickerDividerColor(picker, glucoColor);
        ViewUtils.setDialogBackground(viewHolder.get(R.id.lay_dialog_root), getResources().getColor(R.color.gluco));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.string_picker_layout;
    }

    @Override
    protected void initData() {
        super.initData();
        // Needs an arguments bundle. An instance made with the empty constructor and never given
        // arguments fails here.
        title = getArguments().getString("title");
        values = getArguments().getStringArray("values");
        selectedIndex = getArguments().getInt("selectedIndex");
        // The picker is also fetched in initHeader, so it is available whichever of the two runs
        // first.
        picker = (NumberPicker) viewHolder.get(R.id.number_picker);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        picker.setMinValue(0);
        // An empty values array makes the maximum -1.
        picker.setMaxValue(values.length - 1);
        // selectedIndex has to lie between 0 and values.length minus 1.
        picker.setValue(selectedIndex);
        picker.setDisplayedValues(values);
        viewHolder.getTextView(R.id.title_txt).setText(title);
        applyPickerStyle();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        picker = (NumberPicker) viewHolder.get(R.id.number_picker);
        viewHolder.get(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reports the string shown at the selected index together with that index.
                    listener.onStringPicked(values[picker.getValue()], picker.getValue());
                }

                dismiss();
            }
        });

        viewHolder.get(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public interface OnStringPickedListener {

        void onStringPicked(String value, int index);
    }
}
