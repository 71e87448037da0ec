/*
 * Shows a glucose logbook as a table with one column per day of a period and one cell per
 * meal-time slot, each cell holding up to two item sets. loadLogbook stores the period, fetches
 * rows for the current profile through Dao.gluco() and passes them to buildTable. buildTable lays
 * the rows out and swaps in a new LogbookTableAdapter. The period starts as the last seven days.
 * The header's calendar button opens LogBookTimePicker on the current period, and a period
 * arriving through onPeriodSelected reloads the table.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.Toast;

import com.android.volleyV2.toolbox.Volley;
import com.inqbarna.tablefixheaders.TableFixHeaders;
import com.dralerio.utils.Logs;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.adapters.LogbookTableAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookItem;
import fr.sybenex.bewellconnect.mygluco.data.holders.logbook.LogbookRow;
import fr.sybenex.bewellconnect.mygluco.dialogs.LogBookTimePicker;
import fr.sybenex.bewellconnect.mygluco.dialogs.PeriodSelectionListener;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

public class GlucoLogBookActivity extends BaseMenuActivity implements PeriodSelectionListener {
    /**
     * Days subtracted from today for the default period, so it spans seven dates: today and the
     * six before it.
     */
    private static final int DIFF_DAY = 6;
    public static final String
            KEY_START_DATE = "startDate",
            KEY_END_DATE = "endDate";

    /**
     * Current period; written by loadLogbook and onNewIntent and read by the picker listener to
     * seed the picker.
     */
    Date startDate;
    Date endDate;

    private TableFixHeaders logbookTable;
    private View.OnClickListener timePickerListener;
    /**
     * A key containing POST fills the secondary set of its cell; any other key fills the primary
     * set.
     */
    private static final String PRE = "pre";
    private static final String POST = "post";
    /**
     * Order matters: each pre key must come right before its post key, because buildTable moves to
     * the next cell only after a post key or a key with neither marker.
     */
    private static final String[] timeSlotKeys = new String[]{
            "pre_breakfast",
            "post_breakfast",
            "pre_lunch",
            "post_lunch",
            "pre_dinner",
            "post_dinner",
            "evening",
            "night"
    };
    private ProgressWheel loadingWheel;

    // Shows the loading wheel over a faded table.
    private void showLoading() {
        logbookTable.setVisibility(View.INVISIBLE);
        loadingWheel.setVisibility(View.VISIBLE);
        loadingWheel.setAlpha(0f);
        loadingWheel.animate().alpha(1f).setStartDelay(100).start();
        logbookTable.setAlpha(1f);
        logbookTable.animate().alpha(0.3f).setStartDelay(100).start();
    }

    /**
     * Reverses showLoading: the table becomes visible and fades from 0.3 back to full opacity, and
     * the wheel is hidden.
     */
    private void hideLoading() {
        logbookTable.setVisibility(View.VISIBLE);
        loadingWheel.setVisibility(View.GONE);
        loadingWheel.setAlpha(1f);
        loadingWheel.animate().alpha(0f).start();
        logbookTable.setAlpha(0.3f);
        logbookTable.animate().alpha(1f).start();
    }

    @SuppressWarnings("unchecked")
    private void buildTable(LogbookRow[] rows, Date start, Date end) {
        List<Date> dateRange = new ArrayList<>();
        // This local shadows the field; stepping it forward changes neither the startDate field
        // nor the caller's start date.
        Date startDate = new Date(start.getTime());
        new HashMap<>();
        SparseArray<List<String>> additionalInfosMap = new SparseArray<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(startDate);
        // Both ends are inclusive and each date keeps start's time of day; for the default period,
        // from six days ago up to now, the loop yields seven dates, the last one equal to end.
        while (startDate.compareTo(end) <= 0) {
            dateRange.add(startDate);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            startDate = calendar.getTime();
        }
        LogbookTableAdapter.LogbookItemSets[][] logbookTableObjects = new LogbookTableAdapter.LogbookItemSets[dateRange.size() + 1][timeSlotKeys.length - 1];
        int col = 0;
        for (Date theDate : dateRange) {
            for (LogbookRow row : rows) {
                // A row without a day cannot be matched to a date, so it is skipped.
                if (row == null || row.getDay() == null) continue;
                // Matching compares the row's day string with the date formatted by
                // LogbookRow.dateFormat, so the time of day plays no part.
                if (row.getDay().equals(LogbookRow.dateFormat.format(theDate))) {
                    int slotCount = 0;
                    for (String key : timeSlotKeys) {
                        if (row.getLogbookItems().containsKey(key)) {
                            // Cells are created lazily, so a slot with neither a pre nor a post
                            // entry stays null in the grid.
                            LogbookTableAdapter.LogbookItemSets itemSets = logbookTableObjects[col][slotCount];
                            if (itemSets == null) {
                                itemSets = new LogbookTableAdapter.LogbookItemSets();
                                logbookTableObjects[col][slotCount] = itemSets;
                            }
                            TreeSet<LogbookItem> itemSet = row.getLogbookItems().get(key);
                            // If several rows match one date, a later row's set replaces the
                            // earlier one in the same cell.
                            if (key.contains(POST)) {
                                itemSets.secondary = itemSet;
                            } else {
                                itemSets.primary = itemSet;
                            }

                        }
                        // a "pre" slot shares its cell with the following "post" slot
                        if (key.contains(POST) || !key.contains(PRE))
                            slotCount++;
                    }
                    // Day-level items are not placed in a cell; only their additional info is
                    // gathered per column.
                    if (row.getLogbookItems().containsKey("day")) {
                        List<String> additionalInformation = new ArrayList<>();
                        TreeSet<LogbookItem> items = row.getLogbookItems().get("day");
                        for (LogbookItem logbookItem : items) {
                            if (!ListUtils.isEmpty(logbookItem.getAdditionalInformation())) {
                                additionalInformation.addAll(logbookItem.getAdditionalInformation());
                            }
                        }
                        // Info stored for this column by an earlier row of the same date is
                        // appended after the new row's info, so the earlier entries are kept.
                        List<String> additionalExtraInfo = additionalInfosMap.get(col);
                        if (!ListUtils.isEmpty(additionalExtraInfo))
                            additionalInformation.addAll(additionalExtraInfo);
                        additionalInfosMap.put(col, additionalInformation);
                    }
                }
            }
            col++;
        }
        LogbookTableAdapter tableAdapter = new LogbookTableAdapter(this, logbookTableObjects, dateRange, additionalInfosMap, timePickerListener);
        // The new adapter takes the previous adapter's mode through setModeSilently, so a reload
        // keeps the current mode.
        LogbookTableAdapter oldAdapter = (LogbookTableAdapter) logbookTable.getAdapter();
        if (oldAdapter != null)
            tableAdapter.setModeSilently(oldAdapter.getMode());
        logbookTable.setAdapter(tableAdapter);

    }

    /**
     * The period is stored before the request, so the picker opens on it even while loading; the
     * table is rebuilt only when the request succeeds.
     */
    private void loadLogbook(final Date from, final Date to) {
        startDate = from;
        endDate = to;
        showLoading();
        String
                userId = Dao.profile().getCurrentProfile().getId();
        Dao.gluco().getLogbook(userId, from, to,
                new DataOperationListener<LogbookRow[], Exception>() {

                    @Override
                    public void onDataSuccess(LogbookRow[] result) {
                        // An empty result still builds the table from an empty row array, giving a
                        // column for each date with no filled cells.
                        if (!ListUtils.isEmpty(result))
                            buildTable(result, from, to);
                        else
                            buildTable(new LogbookRow[]{}, from, to);
                        hideLoading();
                    }

                    @Override
                    public void onDataError(Exception exception) {
                        // On error the previous adapter stays; a network failure shows the
                        // no-connection dialog, any other error a short toast, and every error is
                        // logged.
                        hideLoading();
                        if (Volley.isNetworkConnectionException(exception)) {
                            AppUtils.showNoInternetConnectionDialog(GlucoLogBookActivity.this);
                        } else {
                            Toast.makeText(GlucoLogBookActivity.this, R.string.general_error_occurred,
                                    Toast.LENGTH_SHORT).show();
                        }
                        Logs.e(exception);

                    }
                });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_logbook_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        logbookTable = (TableFixHeaders) viewHolder.get(R.id.table);
        loadingWheel = (ProgressWheel) viewHolder.get(R.id.pw_loading);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // Opens the picker seeded with the current period; the listener ignores its View argument,
        // which lets onNewIntent call it with null.
        timePickerListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogBookTimePicker.Builder builder = new LogBookTimePicker.Builder();
                builder.setFrom(startDate);
                builder.setTo(endDate);
                builder.build().show(GlucoLogBookActivity.this);
            }
        };
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void initData() {
        MixpanelTracker.getInstance().trackEvent("MYGLUCO_LOGBOOK");
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).addExtraButton(R.drawable.ic_logbook_calendar_normal,
                timePickerListener).build();
        // Default period: end is now and start is six days earlier at the same time, loaded
        // through onPeriodSelected like a picked period.
        Calendar calendar = Calendar.getInstance();
        endDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -DIFF_DAY);
        startDate = calendar.getTime();
        onPeriodSelected(startDate, endDate);

    }


    @Override
    public void onPeriodSelected(Date from, Date to) {
        // A period missing either bound is ignored and the current table stays.
        if (from != null && to != null) loadLogbook(from, to);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Resets the period to the last seven days without reloading and opens the picker on it;
        // the table is reloaded only through onPeriodSelected.
        Calendar calendar = Calendar.getInstance();
        endDate = calendar.getTime();
        calendar.add(Calendar.DAY_OF_MONTH, -DIFF_DAY);
        startDate = calendar.getTime();
        timePickerListener.onClick(null);
    }
}
