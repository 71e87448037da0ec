/*
 * Holds two ReminderItem views that a caller fills with one or two pedometer alarms, checks and
 * reads back. validateReminders looks only at items that have a reminder and at least one enabled
 * day; it shows a warning dialog and returns false at the first rule that fails. The getters
 * return null for an item with no reminder. Items are bound in linkUI, so the setters and getters
 * need the view to be created first.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.views.ReminderItem;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

public class MyCoachReminderFragment extends BaseFragment {

    /**
     * Variables
     */
    private ReminderItem firstReminderItem;
    private ReminderItem secondReminderItem;

    public static MyCoachReminderFragment newInstance() {
        return new MyCoachReminderFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coach_reminder_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        // reminder_item_1 becomes the second item and reminder_item_0 the first.
        secondReminderItem = (ReminderItem) views.get(R.id.reminder_item_1);
        firstReminderItem = (ReminderItem) views.get(R.id.reminder_item_0);
    }

    /**
     * Reminder
     */
    public void setSingleReminder(PedometerAlarm pedometerAlarm) {
        // Only the first item is filled; the second is left as it was.
        firstReminderItem.setReminder(pedometerAlarm);
        firstReminderItem.setIconAndTitle(2);
        firstReminderItem.setRepeatRange(15, -1);
    }

    public void setDualReminders(PedometerAlarm pedometerAlarm1, PedometerAlarm pedometerAlarm2) {

        firstReminderItem.setReminder(pedometerAlarm1);
        firstReminderItem.setIconAndTitle(0);
        secondReminderItem.setReminder(pedometerAlarm2);
        secondReminderItem.setIconAndTitle(1);
    }

    public boolean validateReminders() {

        boolean isDualReminders = false;

        // isDualReminders is set when either item with a reminder and an enabled day fails
        // isStartBeforeEnd; items that are null, empty or have no day enabled are never flagged.
        if (firstReminderItem != null && firstReminderItem.hasReminder()
                && firstReminderItem.hasAnyDayEnabled() && !firstReminderItem.isStartBeforeEnd()) {
            isDualReminders = true;
        }

        if (secondReminderItem != null && secondReminderItem.hasReminder()
            && secondReminderItem.hasAnyDayEnabled() && !secondReminderItem.isStartBeforeEnd()) {
            isDualReminders = true;
        }

        // The start/end rule is checked first, so when it fails only its dialog is shown and the
        // repeat rule is not checked.
        if (isDualReminders) {
            BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
            builder.setTitleRes(R.string.general_warning);
            builder.setMessageRes(R.string.mycouch_reminder_check_error);
            builder.addButtonFromContext(getActivity(), android.R.string.ok);
            builder.create().show(getActivity());
            return false;
        } else {

            // The repeat rule flags an item whose isRepeatLongerThanRange returns false, under the
            // same reminder and day conditions.
            if (firstReminderItem != null && firstReminderItem.hasReminder()
                    && firstReminderItem.hasAnyDayEnabled() && !firstReminderItem.isRepeatLongerThanRange()) {
                isDualReminders = true;
            }

            if (secondReminderItem != null && secondReminderItem.hasReminder()
                    && secondReminderItem.hasAnyDayEnabled() && !secondReminderItem.isRepeatLongerThanRange()
            ) {
                isDualReminders = true;
            }

            if (isDualReminders) {
                BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
                builder.setTitleRes(R.string.general_warning);
                builder.setMessageRes(R.string.mycouch_reminder_check_repeat);
                builder.addButtonFromContext(getActivity(), android.R.string.ok);
                builder.create().show(getActivity());
                return false;
            }
        }

        // Reached when neither rule flagged an item, including when no item has a reminder.
        return true;
    }

    public PedometerAlarm getSecondReminder() {

        // The item is not null-checked, so this needs linkUI to have run.
        if (secondReminderItem.hasReminder()) {
            return secondReminderItem.getReminder();
        }
        return null;
    }

    public PedometerAlarm getFirstReminder() {

        if (firstReminderItem.hasReminder()) {
            return firstReminderItem.getReminder();
        }
        return null;
    }

    /**
     * Gives the same result as getFirstReminder.
     */
    public PedometerAlarm getPrimaryReminder() {

        if (firstReminderItem.hasReminder()) {
            return firstReminderItem.getReminder();
        }
        return null;
    }
}
