/*
 * Lets the user pick a meal type and a time slot, each an index into a string-array resource shown
 * by a NumberPicker. On Save, a new TimeSlot built from the two indices goes to the listener.
 * newInstance stores the starting TimeSlot in the arguments, and onCreateFinished reads it back to
 * set both pickers. Two change listeners keep the pair consistent: meal positions from
 * EVENING_POSITION up force NO_TIMESLOT, and lower meal positions replace NO_TIMESLOT with
 * DEFAULT_TIMESLOT. The starting values are shown as given; these rules only apply once a picker
 * changes.
 */
package fr.sybenex.bewellconnect.mygluco.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.NumberPicker;

import com.dralerio.dialogs.BaseDialog;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.ViewUtils;
import fr.sybenex.bewellconnect.mygluco.data.logic.TimeSlot;

public class TimeSlotPickerDialog extends BaseDialog {

    private static final String TIME_SLOT = "time_slot";
    /**
     * Picker indices used by the pairing rules below.
     */
    private static final int NO_TIMESLOT = 2;
    private static final int EVENING_POSITION = 3;
    private static final int DEFAULT_TIMESLOT = 1;
    NumberPicker mealTypePicker;
    NumberPicker timeSlotPicker;
    private TimeSlot slot;
    private TimeSlotSelectedListener listener;

    /**
     * timeSlot must be non-null, since its meal and time are read when the dialog is created. The
     * listener is a field and is not kept in the arguments.
     */
    public static TimeSlotPickerDialog newInstance(TimeSlot timeSlot) {
        TimeSlotPickerDialog timeSlotPickerDialog = new TimeSlotPickerDialog();
        Bundle args = new Bundle();
        args.putSerializable(TIME_SLOT, timeSlot);
        timeSlotPickerDialog.setArguments(args);
        return timeSlotPickerDialog;
    }

    public TimeSlotPickerDialog setOnTimeSlotSelectedListener(TimeSlotSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    protected int getLayoutRedId() {
        return R.layout.gluco_time_slot_picker;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        mealTypePicker = (NumberPicker) views.get(R.id.np_meal_type);
        timeSlotPicker = (NumberPicker) views.get(R.id.np_time_slot);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        slot = (TimeSlot) getArguments().getSerializable(TIME_SLOT);

        String[] mealType = getResources().getStringArray(R.array.gluco_meal_type);
        String[] timeSlot = getResources().getStringArray(R.array.gluco_time_slot);


        //Set up the pickers
        mealTypePicker.setMinValue(0);
        // Each picker's range spans its string array, so the slot's indices must fall within it.
        mealTypePicker.setMaxValue(mealType.length - 1);
        mealTypePicker.setValue(slot.getMeal());

        timeSlotPicker.setMinValue(0);
        timeSlotPicker.setMaxValue(timeSlot.length - 1);
        timeSlotPicker.setValue(slot.getTime());

        mealTypePicker.setDisplayedValues(mealType);
        timeSlotPicker.setDisplayedValues(timeSlot);
        int color = getResources().getColor(R.color.gluco);
        ViewUtils.setNumberPickerDividerColor(mealTypePicker, color);
        ViewUtils.setNumberPickerDividerColor(timeSlotPicker, color);
        ViewUtils.setDialogBackground(views.get(R.id.lay_root_dialog), color);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimeSlotPickerDialog.this.dismiss();
            }
        });

        views.getButton(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, Save only closes the dialog.
                if (listener != null) {
                    TimeSlot timeSlot = new TimeSlot(mealTypePicker.getValue(), timeSlotPicker.getValue());
                    listener.onTimeSlotSelected(timeSlot);
                }
                TimeSlotPickerDialog.this.dismiss();
            }
        });

        //Handle change between mealType and timeSlots, based on bussiness rules
        mealTypePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int currentTimeSlotValue = timeSlotPicker.getValue();
                // E.g. moving the meal to 3 sets the slot to 2, and moving it from 3 back to 1
                // while the slot is 2 sets the slot to 1. Other moves leave the slot alone.
                if (newVal >= EVENING_POSITION) {
                    timeSlotPicker.setValue(NO_TIMESLOT);
                } else if (currentTimeSlotValue == NO_TIMESLOT) {
                    timeSlotPicker.setValue(DEFAULT_TIMESLOT);
                }
            }
        });

        timeSlotPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int currentMealTypeValue = mealTypePicker.getValue();
                // While the meal is at 3 or above, the slot is held at 2. Otherwise picking 2
                // jumps to 1, so slot 2 is reached only through the meal picker.
                if (currentMealTypeValue >= EVENING_POSITION) {
                    timeSlotPicker.setValue(NO_TIMESLOT);
                } else if (newVal == NO_TIMESLOT) {
                    timeSlotPicker.setValue(DEFAULT_TIMESLOT);
                }
            }
        });
    }

    public interface TimeSlotSelectedListener {
        void onTimeSlotSelected(TimeSlot timeSlot);
    }

}
