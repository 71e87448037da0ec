/*
 * Contract for a date-range switcher. Its supertypes are the callback interfaces a View implements
 * plus click, state-change and date-set handlers, so implementers are views that react to arrows,
 * granularity changes and picker results while exposing the current range and granularity. The
 * string constants are the fallback storage keys.
 */
package fr.sybenex.bewellconnect.zbase.ui.dateswitcher;

import android.app.DatePickerDialog;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityEventSource;

import fr.sybenex.bewellconnect.zbase.ui.XStateButton;

import java.io.Serializable;
import java.util.Date;

public interface IDateSwitcher extends Drawable.Callback, KeyEvent.Callback, AccessibilityEventSource,
        ViewParent, ViewManager, Serializable, View.OnClickListener, XStateButton.StateChangedListener, DatePickerDialog.OnDateSetListener {

    int MAX_STATES = 4;
    String START_DAY_DEFAULT_KEY = "sd_def_key";
    String END_DAY_DEFAULT_KEY = "ed_def_key";
    String PREVIOUS_DEFAULT_KEY = "previous_def_key";
    String STATE_DEFAULT_KEY = "state_def_key";

    DateSwitcherReference getDateSwitcheReference();
    Date getEndDate();
    Date getStartDate();

    interface DateIntervalListener {

        void onDateIntervalChanged(DateSwitcherReference reference, Date startDate, Date endDate);
    }

}
