/*
 * Lists pedometer alarms through a MyCoachV2HRAdapter, switching between the list and an empty
 * placeholder, and runs a delete mode in which the selected alarms are disabled and hidden. The
 * adapter reports selection changes back through onSelectionChanged, which enables or disables the
 * delete button. setDeleteMode shows or hides the delete buttons row and posts a
 * HideAddAndDeleteEvent on the event bus. The delete button hands off to the host activity to save
 * the remaining alarms. onCreateFinished creates the adapter and binds the views, so addAlarm,
 * setAlarms and the accessors depend on it having run.
 */
package fr.sybenex.bewellconnect.mycoach.fragments;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mycoach.activities.MyCoachRemindersAndAlarmsActivity;
import fr.sybenex.bewellconnect.mycoach.adapters.MyCoachV2HRAdapter;
import fr.sybenex.bewellconnect.pedometer.holders.HideAddAndDeleteEvent;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import prideno.fr.bleframework.data.pedometer.pedometerVF.PedometerVFAlarm;

public class MyCoachAlarmsV2HRFragment extends BaseEventBusFragment implements MyCoachV2HRAdapter.SelectionListener {

    private ListView alarmsList;
    private MyCoachV2HRAdapter adapter;
    private FrameLayout emptyView;

    /**
     * Selected alarms are disabled and marked invisible in place, not removed from the adapter.
     * The host activity must be a MyCoachRemindersAndAlarmsActivity, whose saveRemainingAlarms is then
     * called.
     */
    private void deleteSelectedAlarms() {
        List<PedometerVFAlarm> itemsSelected = adapter.getSelectedItems();

        for (int i = 0; i < itemsSelected.size(); i++) {
            itemsSelected.get(i).setAlarmEnable(false);
            itemsSelected.get(i).setDisplayState(PedometerVFAlarm.PedoVFAlarmDisplayState.PedoVFAlarmDisplayStateInvisible);
        }

        ((MyCoachRemindersAndAlarmsActivity) getActivity()).saveRemainingAlarms();
    }

    public void addAlarm(PedometerVFAlarm a) {
        // The list is made visible here because it starts hidden, and stays hidden after setAlarms
        // is given an empty array.
        emptyView.setVisibility(View.INVISIBLE);
        alarmsList.setVisibility(View.VISIBLE);
        adapter.addItem(a);
        adapter.notifyDataSetChanged();
    }

    public void setAlarms(PedometerVFAlarm[] pedometerVFAlarms) {
        // An empty array only swaps in the placeholder; the adapter keeps its previous items,
        // which are hidden but not cleared.
        if (pedometerVFAlarms.length == 0) {
            emptyView.setVisibility(View.VISIBLE);
            alarmsList.setVisibility(View.INVISIBLE);
        } else {
            emptyView.setVisibility(View.INVISIBLE);
            alarmsList.setVisibility(View.VISIBLE);

            // Arrays.asList wraps the given array instead of copying it, so the list handed to the
            // adapter is backed by the caller's array.
            adapter.setItems(Arrays.asList(pedometerVFAlarms));

            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Passes the alarm to the adapter's updateItem and redraws; the placeholder is not
     * reconsidered here.
     */
    public void removeAlarm(PedometerVFAlarm a) {
        adapter.updateItem(a);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onSelectionChanged(boolean hasItems) {
        if (hasItems) {
            views.getButton(R.id.btn_delete).setEnabled(true);
        } else {
            views.getButton(R.id.btn_delete).setEnabled(false);
        }
    }

    public void setDeleteMode(boolean deleteMode) {
        // Delete starts disabled until onSelectionChanged reports a selection. HideAddAndDeleteEvent is
        // posted as false on entering delete mode and true on leaving it.
        if (deleteMode) {
            views.getLinearLayout(R.id.lay_delete_btns).setVisibility(View.VISIBLE);
            views.getButton(R.id.btn_delete).setEnabled(false);
            eventBus.post(new HideAddAndDeleteEvent(false));
        } else {
            views.getLinearLayout(R.id.lay_delete_btns).setVisibility(View.GONE);
            eventBus.post(new HideAddAndDeleteEvent(true));
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coach_alarms_v2hr;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        emptyView = views.getFrameLayout(R.id.fl_no_items);
        alarmsList = views.getListView(R.id.lv_alarms);

        // Starts with an empty list and this fragment as the selection listener; the placeholder
        // stays visible until alarms are added or set.
        adapter = new MyCoachV2HRAdapter(getActivity(), new ArrayList<>(), this);
        alarmsList.setAdapter(adapter);

        emptyView.setVisibility(View.VISIBLE);
        alarmsList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering in onStart and unregistering in onStop limits event delivery to the time the
        // fragment is started.
        if (eventBus != null) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus != null) {
            eventBus.unregister(this);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // The cancel and delete buttons get listeners only when the layout contains the delete
        // buttons row.
        if (views.getLinearLayout(R.id.lay_delete_btns) != null) {
            views.getButton(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel leaves delete mode, drops the selection and redraws so the selection
                    // marks disappear from the rows.
                    exitDeleteMode();
                    adapter.notifyDataSetChanged();
                }
            });
            views.getButton(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    deleteSelectedAlarms();
                }
            });
        }
    }

    public void exitDeleteMode() {
        adapter.setDeleteMode(false);
        adapter.clearSelection();
        views.getLinearLayout(R.id.lay_delete_btns).setVisibility(View.GONE);
        // setDeleteMode(false) runs last, so HideAddAndDeleteEvent(true) is posted only after the
        // adapter has left delete mode and cleared its selection.
        setDeleteMode(false);
    }

    public PedometerVFAlarm[] getSelectedAlarms() {
        // Returns every item the adapter holds, not only the selected ones.
        return adapter.getItems().toArray(new PedometerVFAlarm[0]);
    }

    public int getSelectedCount() {
        // Returns whatever the adapter's findFreeIndex reports, not a count of the selection.
        return adapter.findFreeIndex();
    }

    public MyCoachV2HRAdapter getAdapter() {
        return adapter;
    }
}
