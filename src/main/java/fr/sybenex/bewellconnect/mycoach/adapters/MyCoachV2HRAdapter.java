/*
 * Lists pedometer alarms, kept sorted by slot index, and has two modes. In normal mode each row
 * shows a toggle that enables the alarm and posts a change event on the bus, and tapping the row
 * opens the edit screen. In delete mode a checkbox takes the toggle's place, and checking rows
 * builds a set of selected adapter positions. The selection listener learns when that set becomes
 * non-empty and when it becomes empty again. Positions refer to the current list, so replacing the
 * list clears them.
 */
package fr.sybenex.bewellconnect.mycoach.adapters;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.dralerio.adapters.CustomArrayListAdapter;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.pedometer.holders.EventV2HRSomethingChanged;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachCreateHrAlarmActivity;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachRemindersAndAlarmsActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;

public class MyCoachV2HRAdapter extends CustomArrayListAdapter<PedometerVFAlarm> {
    /**
     * Adapter positions, not alarms, kept in the order they were selected; cleared by
     * clearSelection, replaceItems and setItems.
     */
    private List<Integer> selectedPositions = new ArrayList<Integer>();
    private boolean inDeleteMode = false;
    /**
     * Set once onSelectionChanged(true) has been sent, so checking more rows does not send it
     * again.
     */
    private boolean selectionNotified = false;
    private Context context;
    public MyCoachV2HRAdapter(Context context, List<PedometerVFAlarm> items, SelectionListener selectionListener) {
        super(context, items, R.layout.mycoach_v2_hr_item);
        this.context = context;
        this.selectionListener = selectionListener;
    }

    /**
     * Only hour and minute matter; putting them on today's date with zero seconds gives a Date the
     * time formatter can use.
     */
    private Date toTodayDate(int hour, int minute) {
        Calendar c = Calendar.getInstance();  //use current date
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        return c.getTime();
    }

    /**
     * The four whole-week patterns are tested before the generic case. For example Monday,
     * Wednesday and Friday give the three day labels joined by ", " in Monday-first order, and
     * Saturday alone gives only its label.
     */
    private String describeDays(PedometerVFAlarm alarm) {
        boolean monday = alarm.isMondayRepetition();
        boolean tuesday = alarm.isTuesdayRepetition();
        boolean wednesday = alarm.isWednesdayRepetition();
        boolean thursday = alarm.isThursdayRepetition();
        boolean friday = alarm.isFridayRepetition();
        boolean saturday = alarm.isSaturdayRepetition();
        boolean sunday = alarm.isSundayRepetition();

        if (monday == false && tuesday == false && wednesday == false
                && thursday == false && friday == false && saturday == false
                && sunday == false) {
            return context.getString(R.string.mycoach_v2hr_no_days);
        } else if (monday == true && tuesday == true && wednesday == true
                && thursday == true && friday == true && saturday == true
                && sunday == true) {
            return context.getString(R.string.mycoach_v2hr_daily);
        } else if (monday == true && tuesday == true && wednesday == true
                && thursday == true && friday == true && saturday == false
                && sunday == false) {
            return context.getString(R.string.mycoach_v2hr_week);
        } else if (monday == false && tuesday == false && wednesday == false
                && thursday == false && friday == false && saturday == true
                && sunday == true) {
            return context.getString(R.string.mycoach_v2hr_weekend);
        } else {
            StringBuilder sb = new StringBuilder();

            if (monday == true) {
                sb.append(context.getString(R.string.mycoach_v2hr_mon));
            }
            if (tuesday == true) {
                // The separator goes in only once a label has been written, so no list starts with
                // a comma.
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_tue));
            }
            if (wednesday == true) {
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_wed));
            }
            if (thursday == true) {
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_thu));
            }
            if (friday == true) {
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_fri));
            }
            if (saturday == true) {
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_sat));
            }
            if (sunday == true) {
                sb.append(sb.length() > 0 ? ", " : "")
                        .append(context.getString(R.string.mycoach_v2hr_sun));
            }

            return sb.toString();
        }
    }

    /**
     * Switching on a null enum would throw NullPointerException, hence the early return. A null
     * type and any type not listed below both give the custom label.
     */
    private String describeType(PedometerVFAlarm alarm){
        if(alarm.getType() == null)
            return context.getString(R.string.mycoach_v2hr_custom);
        switch (alarm.getType()){
            case PedoVFAlarmTypeMedicine:
                return context.getString(R.string.mycoach_v2hr_medicine);
            case PedoVFAlarmTypeMeeting:
                return context.getString(R.string.mycoach_v2hr_meeting);
            case PedoVFAlarmTypeGetup:
                return context.getString(R.string.mycoach_v2hr_getup);
            case PedoVFAlarmTypeAppointment:
                return context.getString(R.string.mycoach_v2hr_appointment);
            case PedoVFAlarmTypeWorkout:
                return context.getString(R.string.mycoach_v2hr_workout);
            case PedoVFAlarmTypeParty:
                return context.getString(R.string.mycoach_v2hr_party);
            case PedoVFAlarmTypeSleep:
                return context.getString(R.string.mycoach_v2hr_sleep);

        }

        return context.getString(R.string.mycoach_v2hr_custom);
    }

    public void clearSelection() {
        selectedPositions.clear();
    }

    public void toggleSelection(int position) {
        if (selectedPositions.contains(position)) {
            // Integer.valueOf makes this a removal by value; remove(int) would remove the element
            // stored at that index.
            selectedPositions.remove(Integer.valueOf(position));
        } else {
            selectedPositions.add(position);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final PedometerVFAlarm alarm, final int position) {
        holder.getTextView(R.id.txt_type).setText(describeType(alarm));
        holder.getTextView(R.id.txt_days).setText(describeDays(alarm));

        Date dayTime = toTodayDate(alarm.getHour(), alarm.getMinute());

        // Uses the locale's short time pattern, then passes the text to the helper that formats
        // the AM/PM part.
        String formattedTime = new SimpleDateFormat(DateUtils2.getShortLocaleTimePattern()).format(dayTime);
        holder.getTextView(R.id.txt_time).setText(DateUtils2.formatAMPMasSubscript(formattedTime));

        // Views are recycled, so the checkbox may still carry the listener of a row bound earlier.
        // Calling setChecked with that listener attached would toggle the old position.
        holder.getCheckBox(R.id.ck_delete).setOnCheckedChangeListener(null);

        // In delete mode the checkbox replaces the toggle, and its checked state comes from the
        // selection rather than from the alarm.
        if(inDeleteMode){
            holder.getToggleButton(R.id.tg_switch_alarm).setVisibility(View.GONE);
            holder.getCheckBox(R.id.ck_delete).setVisibility(View.VISIBLE);
            if(selectedPositions.contains(position)){
                holder.getCheckBox(R.id.ck_delete).setChecked(true);
            } else{
                holder.getCheckBox(R.id.ck_delete).setChecked(false);
            }
        } else{
            holder.getCheckBox(R.id.ck_delete).setVisibility(View.GONE);
            holder.getToggleButton(R.id.tg_switch_alarm).setVisibility(View.VISIBLE);
            // Same reason: setChecked with the old listener attached would change the previously
            // bound alarm and post a spurious change event.
            holder.getToggleButton(R.id.tg_switch_alarm).setOnCheckedChangeListener(null);
            holder.getToggleButton(R.id.tg_switch_alarm).setChecked(alarm.isAlarmEnable());
            // The toggle changes the bound alarm object itself; the bus event is the only signal
            // others get.
            holder.getToggleButton(R.id.tg_switch_alarm).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    alarm.setAlarmEnable(isChecked);
                    BusProvider.getBus().post(new EventV2HRSomethingChanged());
                }
            });
        }

        // Outside delete mode the row opens the edit activity with the alarm as the extra
        // "editedAlarm" and request code 1234. The context must be a
        // MyCoachRemindersAndAlarmsActivity, or the cast throws ClassCastException. In delete mode
        // the tap is passed on to the checkbox, so its listener runs.
        holder.getLinearLayout(R.id.lay_cell).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                if (!inDeleteMode) {
                    Intent intent = new Intent(context, MyCoachCreateHrAlarmActivity.class);
                    intent.putExtra("editedAlarm", alarm);
                    ((MyCoachRemindersAndAlarmsActivity)context).startActivityForResult(intent, 1234);
                } else {
                    holder.getCheckBox(R.id.ck_delete).performClick();
                }
            }
        });
        // Reset on every bind, so after a rebind the next check sends onSelectionChanged(true)
        // again even if rows were already selected.
        selectionNotified = false;
        holder.getCheckBox(R.id.ck_delete).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    holder.getCheckBox(R.id.ck_delete).setChecked(true);
                } else{
                    holder.getCheckBox(R.id.ck_delete).setChecked(false);
                    }

                // Example: checking a first row gives a selection of one and sends true; checking
                // a second sends nothing; unchecking both brings the selection to empty and sends
                // false.
                toggleSelection(position);
                if(!getSelectedItems().isEmpty() && !selectionNotified) {
                    selectionNotified = true;
                    selectionListener.onSelectionChanged(true);
                } else if(getSelectedItems().isEmpty()){
                    selectionNotified = false;
                    selectionListener.onSelectionChanged(false);
                }
            }
        });
    }

    public void removeItems(List<PedometerVFAlarm> alarms) {
        // Removes by the alarms' equals; no change notification is sent here.
        this.items.removeAll(alarms);
    }

    public void addItem(PedometerVFAlarm alarm) {
        this.items.add(alarm);
        // Appending and then re-sorting keeps the list ordered by slot index, the same order
        // setItems produces.
        Collections.sort(this.items, new Comparator<PedometerVFAlarm>() {
            @Override
            public int compare(PedometerVFAlarm lhs, PedometerVFAlarm rhs) {
                return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
            }
        });
    }

    /**
     * Every alarm of the list, the deleted ones included: they were disabled and made invisible in
     * place, and are written that way so that the tracker drops them too.
     */
    public List<PedometerVFAlarm> getRemainingAlarms() {
        // A copy, so callers can change the returned list without touching the adapter's own list.
        return new ArrayList<PedometerVFAlarm>(items);
    }

    /**
     * Keeps the alarms of the given list that are still visible, and clears the selection.
     */
    public void replaceItems(List<PedometerVFAlarm> alarms) {
        // The filtered list replaces items directly instead of going through setItems, so it keeps
        // the caller's order and is not re-sorted.
        List<PedometerVFAlarm> visible = new ArrayList<PedometerVFAlarm>();
        for (PedometerVFAlarm alarm : alarms) {
            if (alarm.getDisplayState() != PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateInvisible) {
                visible.add(alarm);
            }
        }
        this.items = visible;
        this.selectedPositions.clear();
    }

    public void setDeleteMode(boolean deleteMode){
        this.inDeleteMode = deleteMode;
    }

    // Alarm slots are numbered 1 to 10; returns the first unused one, or -1 if all are taken.
    public int findFreeIndex() {
        List<Integer> indicesList = new ArrayList<Integer>();
        for (int i = 1; i <= 10; i++) {
            indicesList.add(i);
        }
        for (PedometerVFAlarm alarm : items) {
            // Removal is by value, and an index outside 1 to 10 removes nothing. Example: alarms
            // in slots 1, 2 and 4 leave 3 as the first free slot.
            indicesList.remove(Integer.valueOf(alarm.getIndex()));
        }

        if (indicesList.size() > 0) {
            return indicesList.get(0);
        }

        return -1;
    }

    public void updateItem(PedometerVFAlarm item) {
        for (int i = 0; i < items.size(); i++) {
            // Matches on slot index and replaces only the first match; an alarm with no matching
            // slot leaves the list unchanged.
            if (items.get(i).getIndex() == item.getIndex()) {
                items.set(i, item);
                break;
            }
        }
    }

    private SelectionListener selectionListener;
    public interface SelectionListener{
        public void onSelectionChanged(boolean hasSelection);
    }

    /**
     * Alarms come out in selection order, not list order, read from the current items at each
     * stored position.
     */
    public List<PedometerVFAlarm> getSelectedItems(){
        List<PedometerVFAlarm> selection = new ArrayList<PedometerVFAlarm>();
        for(Integer pos : selectedPositions)
            selection.add(items.get(pos));
        return selection;
    }


    @Override
    public void setItems(List<PedometerVFAlarm> items) {
        // Collections.sort reorders the caller's list in place before it is copied into the
        // adapter.
        Collections.sort(items, new Comparator<PedometerVFAlarm>() {
            @Override
            public int compare(PedometerVFAlarm lhs, PedometerVFAlarm rhs) {
                return Integer.valueOf(lhs.getIndex()).compareTo(rhs.getIndex());
            }
        });
        super.setItems(new ArrayList<PedometerVFAlarm>(items));
        // Old positions point into the previous list, so the selection is dropped.
        this.selectedPositions.clear();
    }
}
