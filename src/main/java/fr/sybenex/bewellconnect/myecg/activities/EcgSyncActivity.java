/*
 * Lists the ECG records that are not yet synced and opens a details screen for the one tapped.
 * initData registers this activity on the bus, loads sync data from the local ECG DAO, drops
 * records already synced and passes the rest to refreshList. refreshList orders the list, switches
 * between the list and a no-data text, and either creates the adapter or swaps its items. When the
 * details screen returns RESULT_OK, the list is rebuilt the same way and two bus events carry the
 * tapped record's timestamp. The bus registration in initData is undone in onDestroy.
 */
package fr.sybenex.bewellconnect.myecg.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myecg.adapters.EcgSyncAdapter;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.myecg.holders.RefreshHistoryEventForCurrentDate;
import fr.sybenex.bewellconnect.myecg.utils.DateComparator;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

public class EcgSyncActivity extends BaseMenuActivity {
    /**
     * Request code used both to launch the details screen and to match its result in
     * onActivityResult.
     */
    public static final int DETAILS_RESULT_CODE = 501;

    private ListView listView;
    private EcgSyncAdapter adapter;
    /**
     * Timestamp of the last tapped record, saved before launching details so the events posted on
     * return refer to that record.
     */
    private long selectedTimestamp;
    /**
     * Same list object handed to the adapter, so a click position indexes the row that was shown.
     */
    private ArrayList<ECGSyncData> measurements;

    /**
     * Matches are collected first and removed after the loop, because removing from an ArrayList
     * inside a for-each over it throws ConcurrentModificationException.
     */
    private void removeSyncedRecords(ArrayList<ECGSyncData> measurements) {
        ArrayList<ECGSyncData> toRemove = new ArrayList<>();

        for (ECGSyncData record : measurements) {
            if (record.isSynced()) {
                toRemove.add(record);
            }
        }

        if (!toRemove.isEmpty()) {
            measurements.removeAll(toRemove);
        }
    }

    /**
     * Sorts with DateComparator and then reverses, so the final order is the opposite of the
     * comparator's ordering.
     */
    private void sortByDateDescending(ArrayList<ECGSyncData> measurements) {
        Collections.sort(measurements, new DateComparator());
        Collections.reverse(measurements);
    }

    private void refreshList(ArrayList<ECGSyncData> measurements) {
        sortByDateDescending(measurements);

        if (measurements != null && !measurements.isEmpty()) {
            viewHolder.get(R.id.txt_no_data).setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.get(R.id.txt_no_data).setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        }

        // The first call builds the adapter with the current profile id and attaches it. Later
        // calls keep that adapter and only replace its items and notify it.
        if (adapter == null) {
            adapter = new EcgSyncAdapter(measurements, Dao.profile().getCurrentProfile().getId());
            adapter.setListener(new ItemActionListener<ECGSyncData>() {
                @Override
                public void onItemView(ECGSyncData item, int position, ViewHolder holder) {
                    Toast.makeText(EcgSyncActivity.this, Integer.toString(position), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onItemDelete(ECGSyncData item, int position) {

                }
            });
            listView.setAdapter(adapter);
        }
        else {
            if (measurements == null) {
                measurements = new ArrayList<>();
            }
            adapter.setItems(measurements);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // The position indexes measurements, which must still be the list the adapter shows.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            selectedTimestamp = measurements.get(position).getTimestamp();
            startActivityForResultWithData(EcgMeasurementDetailsActivity.class, DETAILS_RESULT_CODE,
                    new Serializable[]{measurements.get(position)});
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK reloads the list. Any other result leaves the list and the bus untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case DETAILS_RESULT_CODE: {
                    // Reloads from the DAO and repeats the filtering from initData, instead of
                    // editing the current list in place.
                    measurements = ((EcgDao) Dao.ecg().localDao()).getSyncData();
                    removeSyncedRecords(measurements);
                    refreshList(measurements);
                    // Both events wrap the saved timestamp in a Date, so other screens move to the
                    // date of the record just viewed.
                    BusProvider.getBus().post(new Events.SetDateSwitcherEvent(new Date(selectedTimestamp)));
                    BusProvider.getBus().post(new RefreshHistoryEventForCurrentDate(new Date(selectedTimestamp)));
                    break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initData, so the destroyed activity receives no more bus
        // events.
        BusProvider.getBus().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ecg_sync;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        listView = viewHolder.getListView(R.id.lv_measurement);
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeaders.newPageHeader(Module.ECG, this, R.string.myecg_sync_manager)
                .hideMenuButton().build();

        BusProvider.getBus().register(this);
        // The cast to EcgDao is what exposes getSyncData on the generic local DAO.
        measurements = ((EcgDao) Dao.ecg().localDao()).getSyncData();
        removeSyncedRecords(measurements);
        refreshList(measurements);

        // Logs how many records remain after filtering, followed by their contents.
        Logs.d("ECG", "EcgRecord(" + measurements.size() + ")= " + measurements.toString());
    }
}
