// Stand-in for SublimePicker's recurrence picker (com.appeaser.sublimepickerlibrary, not served here):
// the app only names its RecurrenceOption type in its date and time picker callbacks.
package com.appeaser.sublimepickerlibrary.recurrencepicker;

public class SublimeRecurrencePicker {

    /** How a picked date repeats; the app's pickers offer no repetition. */
    public enum RecurrenceOption {
        DOES_NOT_REPEAT
    }
}
