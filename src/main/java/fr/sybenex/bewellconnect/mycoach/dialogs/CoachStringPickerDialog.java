/*
 * Shows a NumberPicker whose entries are the given strings. OK passes the chosen string and its
 * index to the listener and closes the dialog; Cancel only closes it. The work is split across
 * BaseDialog hooks: initData reads the arguments and finds the picker, initListeners fills and
 * styles the picker, and initHeader wires both buttons. initListeners uses values and picker, so
 * it depends on initData having run first. initHeader looks up the picker itself.
 */
package fr.sybenex.bewellconnect.mycoach.dialogs;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.DisplayUtils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseDialog;

/**
 * Title and values arrive through the constructor and are kept in the arguments bundle, so an
 * instance made anew by the system (a rotation) shows them again. The listener lives in a field,
 * so such an instance has none.
 */
@SuppressLint("ValidFragment")
public class CoachStringPickerDialog extends BaseDialog {

    private String title = null;
    private String[] values;
    private ValuePickedListener listener;
    private NumberPicker picker;
    private int minWidthDp;

    public CoachStringPickerDialog() {
    }

    public CoachStringPickerDialog(String title, String[] values, ValuePickedListener listener) {
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putStringArray("values", values);
        setArguments(args);
        this.listener = listener;
    }

    private void applyStyling() {
        int coachColor = ContextCompat.getColor(getActivity(), R.color.coach);
        viewHolder.getTextView(R.id.title_txt).setBackgroundColor(coachColor);
        viewHolder.getTextView(R.id.btn_ok).setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
        viewHolder.getTextView(R.id.btn_cancel).setTextColor(coachColor);
        ViewUtils.setNumberPickerDividerColor(picker, ContextCompat.getColor(getActivity(), R.color.grey_ef));
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.bkg_coach_string_picker_dialog);
        // A minWidthDp of 0 keeps the layout's own width and the picker's margins. For example,
        // setMinWidthDp(280) sets the root's minimum width to 280 dp in pixels and the picker's
        // side margins to 10 dp each. Because this runs from initListeners, setMinWidthDp must be
        // called before the dialog builds its views.
        if (minWidthDp != 0) {
            viewHolder.get(R.id.lay_dialog_root).setMinimumWidth(DisplayUtils.get().dpToPx(minWidthDp));
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) picker.getLayoutParams();
            params.leftMargin = params.rightMargin = DisplayUtils.get().dpToPx(10);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_intensities_picker;
    }

    public void setMinWidthDp(int minWidthDp) {
        this.minWidthDp = minWidthDp;
    }

    @Override
    protected void initData() {
        super.initData();
        title = getArguments().getString("title");
        values = getArguments().getStringArray("values");
        picker = (NumberPicker) viewHolder.get(R.id.number_picker);
    }

    @Override
    protected void initListeners() {
        super.initListeners();
        picker.setMinValue(0);
        // Indices run from 0 to length - 1, so three values give positions 0, 1 and 2, and the
        // picker starts on the first. NumberPicker expects the displayed array to have at least
        // that many entries, which holds because the range is taken from the same array.
        picker.setMaxValue(values.length - 1);
        picker.setValue(0);
        picker.setDisplayedValues(values);
        viewHolder.getTextView(R.id.title_txt).setText(title);
        applyStyling();
    }

    @Override
    protected void initHeader() {
        super.initHeader();
        picker = (NumberPicker) viewHolder.get(R.id.number_picker);

        viewHolder.get(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // picker.getValue() indexes values directly, since the picker's range was set
                    // from that same array.
                    listener.onValuePicked(values[picker.getValue()], picker.getValue());
                }
                // Dismisses whether or not a listener is present.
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

    public interface ValuePickedListener {
        void onValuePicked(String string, int pos);
    }
}
