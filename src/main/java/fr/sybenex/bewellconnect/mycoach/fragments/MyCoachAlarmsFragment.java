/*
 * Shows pedometer alarms in three AlarmItem views bound from the layout and reads them back. The
 * host either fills only the first item with setSingleAlarms or fills all three with setAllAlarms,
 * giving each item an index for its icon and title. The getters return an item's alarms only when
 * that item reports it is configured. linkUI must run before any setter or getter, since it is
 * what binds the three item fields.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.views.AlarmItem;

import prideno.fr.bleframework.data.pedometer.pedometer.PedometerAlarm;

/**
 * The fragment which shows the pedometer alarm items.
 */
public class MyCoachAlarmsFragment extends BaseFragment {

    /**
     * A reference to the first alarm item.
     */
    private AlarmItem firstAlarmItem;

    /**
     * A reference to the second alarm item.
     */
    private AlarmItem secondAlarmItem;
    /**
     * A reference to the third alarm item.
     */
    private AlarmItem thirdAlarmItem;

    /**
     * Shows the given alarms in the first item.
     * @param singleSetupAlarms The alarms to show.
     */
    public void setSingleAlarms(PedometerAlarm[] singleSetupAlarms) {
        firstAlarmItem.setAlarms(singleSetupAlarms);
        // Index 3 differs from the 0 that setAllAlarms gives the same item, so the first item's
        // icon and title depend on which setter filled it.
        firstAlarmItem.setIconAndTitle(3);
    }

    /**
     * Shows the given alarms in the first three items.
     */
    public void setAllAlarms(PedometerAlarm[] m, PedometerAlarm[] steps, PedometerAlarm[] outdooring) {
        firstAlarmItem.setAlarms(m);
        firstAlarmItem.setIconAndTitle(0);
        secondAlarmItem.setAlarms(steps);
        secondAlarmItem.setIconAndTitle(1);
        thirdAlarmItem.setAlarms(outdooring);
        thirdAlarmItem.setIconAndTitle(2);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coach_alarms_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        // The three fields stay null until this runs, so a setter or getter called earlier throws
        // a NullPointerException.
        firstAlarmItem = (AlarmItem) views.get(R.id.alarm_item_0);
        secondAlarmItem = (AlarmItem) views.get(R.id.alarm_item_1);
        thirdAlarmItem = (AlarmItem) views.get(R.id.alarm_item_2);

        AlarmItem four = (AlarmItem) views.get(R.id.alarm_item_3);
        AlarmItem five = (AlarmItem) views.get(R.id.alarm_item_4);
        AlarmItem six = (AlarmItem) views.get(R.id.alarm_item_5);

        AlarmItem seven = (AlarmItem) views.get(R.id.alarm_item_6);
        AlarmItem eight = (AlarmItem) views.get(R.id.alarm_item_7);
        AlarmItem nine = (AlarmItem) views.get(R.id.alarm_item_8);
        AlarmItem ten = (AlarmItem) views.get(R.id.alarm_item_9);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
    }

    /**
     * Returns null rather than an empty array when the item is not configured, so callers must
     * check for null before using the result.
     */
    public PedometerAlarm[] getThirdAlarms() {
        if (thirdAlarmItem.isConfigured()) {
            return thirdAlarmItem.getAlarms();
        }
        return null;
    }

    public PedometerAlarm[] getFirstAlarms() {
        if (firstAlarmItem.isConfigured()) {
            return firstAlarmItem.getAlarms();
        }
        return null;
    }

    /**
     * Same result as getFirstAlarms: both read the first item and return null when it is not
     * configured.
     */
    public PedometerAlarm[] getAlarmsFromFirst() {
        if (firstAlarmItem.isConfigured()) {
            return firstAlarmItem.getAlarms();
        }
        return null;
    }
    public PedometerAlarm[] getSecondAlarms() {
        if (secondAlarmItem.isConfigured()) {
            return secondAlarmItem.getAlarms();
        }
        return null;
    }
}
