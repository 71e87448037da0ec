/*
 * Shows the current profile's ECG measurements for the date range picked in the date switcher, and
 * lets the user delete one, open its PDF report or select one for sharing. loadHistory fetches the
 * range, and showItems builds the EcgHistoryAdapter on the first non-empty result and refills it
 * afterwards. Row taps come back through the adapter listener. The fragment is on the event bus
 * from onCreateView to onDestroyView, and bus events switch share mode, share the selected row and
 * trigger reloads. The items array is shared with FileLinkListener, which writes fetched links
 * back into it by position.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import fr.sybenex.bewellconnect.zbase.network.API;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.util2.CallUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.myecg.adapters.EcgHistoryAdapter;
import fr.sybenex.bewellconnect.find.activities.FindActivity;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.myecg.data.flags.ActivatedFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.ActiveFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.EnabledFlag;
import fr.sybenex.bewellconnect.myecg.data.flags.ReadyFlag;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponse;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponseItem;
import fr.sybenex.bewellconnect.myecg.holders.GoToCurrentDayAndRefreshHistoryEvent;
import fr.sybenex.bewellconnect.myecg.holders.RefreshHistoryEventForCurrentDate;
import fr.sybenex.bewellconnect.share.activities.ShareActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.IDateSwitcher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class EcgHistoryFragment extends BaseFragment {

    public static final String TAG = EcgHistoryFragment.class.getSimpleName();

    private DateSwitcherV3 dateSwitcher;

    EcgHistoryAdapter adapter;

    private ListView historyList;

    protected LoadingDialog progressDialog;

    /**
     * Last array passed to showItems, or null. FileLinkListener writes fetched links into it by
     * row position.
     */
    EcgResponseItem[] items;

    /**
     * A row whose progress bar is showing is ignored, so repeated taps don't start a second open.
     * Otherwise the adapter checks storage permission before handling the link.
     */
    void openFileLink(ViewHolder holder, String fileLink) {
        if (holder.get(R.id.progressBar).getVisibility() == View.VISIBLE) {
            return;
        }
        adapter.checkStoragePermission(holder, fileLink);
    }

    private void deleteItem(String bundleId, final int position) {
        // A loading dialog stays up until the delete request answers.
        progressDialog = LoadingDialog.show(getActivity(), null, false);

        Dao.ecg().deleteMeasurement(bundleId, new DataOperationListener() {
            @Override
            public void onDataSuccess(Object data) {
                super.onDataSuccess(data);
                // The callback can arrive after the fragment has left its activity. The
                // getActivity check skips all UI work in that case.
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    adapter.removeItem(position);

                    // Posts a RequestEvent with the current profile's id after each successful
                    // delete.
                    BusProvider.getBus().post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId()));

                    // When the last row is removed, the empty-state text replaces the list.
                    if (adapter.getCount() == 0) {
                        views.getListView(R.id.lv_history).setVisibility(View.GONE);
                        views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onDataError(Object error) {
                super.onDataError(error);
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.myecg_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    final void fetchFileLink(final String bundleId, int position, ViewHolder holder) {
        // FileLinkListener keeps the row position, holder and bundle id so that a retry from its
        // snackbar can repeat this exact call.
        Dao.ecg().fetchPdf(bundleId, new FileLinkListener(this, position, holder, bundleId));
    }

    /**
     * Rows are shown only for a non-empty array. A null or empty array shows the empty text and
     * hides the list, and the adapter is then left unchanged. EnabledFlag tells bus subscribers
     * whether any rows exist.
     */
    private void showItems(EcgResponseItem[] items) {
        views.get(R.id.ll_btns_find_call).setVisibility(View.VISIBLE);
        this.items = items;

        if (items != null && items.length > 0) {
            views.get(R.id.txt_no_data).setVisibility(View.GONE);
            historyList.setVisibility(View.VISIBLE);
        } else {
            views.get(R.id.txt_no_data).setVisibility(View.VISIBLE);
            historyList.setVisibility(View.INVISIBLE);
        }

        BusProvider.getBus().post(new EnabledFlag(items != null && items.length != 0));

        if (this.items != null && this.items.length != 0) {
            // The adapter and its listener are created once, on the first non-empty result. Later
            // results replace its rows and clear any selection.
            if (adapter == null) {
                adapter = new EcgHistoryAdapter(getActivity(), new ArrayList<EcgResponseItem>(Arrays.asList(this.items)));
                adapter.setListener(new ItemActionListener<EcgResponseItem>() {
                    @Override
                    public void onItemDelete(EcgResponseItem o, int position) {
                        String id = o.getBundleId();
                        deleteItem(id, position);
                    }

                    @Override
                    public void onItemView(EcgResponseItem o, int position, ViewHolder holder) {
                        String fileLink;
                        // A stored link becomes a full address by adding the base returned by
                        // API.at in front, and it is opened at once. Without a stored link, the
                        // link is first fetched by bundle id.
                        if (o.getFileLink() != null && !"".equals(o.getFileLink())) {
                            fileLink = API.at("services/", "https://files.health-portal.example/services/") + o
                                    .getFileLink();
                            openFileLink(holder, fileLink);
                        } else {
                            fetchFileLink(o.getBundleId(), position, holder);
                        }
                    }
                });
                historyList.setAdapter(adapter);
            } else {
                adapter.clearSelection();
                adapter.setItems(this.items == null ? new ArrayList<EcgResponseItem>() : new ArrayList<>(Arrays.asList(this.items)));
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Leaving share mode also clears the selected row, so a later share event finds nothing to
     * share.
     */
    private void setShareMode(boolean isActivated) {
        if (adapter != null) {
            if (isActivated) {
                adapter.setSelectionMode(true);
            } else {
                adapter.setSelectedItem(null);
                adapter.setSelectionMode(false);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on every date change: share mode ends and ReadyFlag is posted before the new range
     * loads.
     */
    private void refreshList() {
        setShareMode(false);
        BusProvider.getBus().post(new ReadyFlag());
    }

    private void loadHistory() {
        // The range comes from the date switcher's current start and end dates, and the profile is
        // the profile store's current profile.
        Dao.ecg().fetchHistory(Dao.profile().getCurrentProfile().getId(), dateSwitcher.getStartDate(), dateSwitcher.getEndDate(), new DataOperationListener<EcgResponse, Exception>() {
            @Override
            public void onDataSuccess(EcgResponse data) {
                showItems(data.getResult());
            }

            // A failed load hides the previous rows and shows an error message.
            @Override
            public void onDataError(Exception error) {
                if (getActivity() != null) {
                    showItems(null);
                    Toast.makeText(getActivity(), R.string.myecg_error_occurred, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Subscribe
    public void enableShareMode(ActivatedFlag event) {
        setShareMode(event.getActivated());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_history_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        dateSwitcher = (DateSwitcherV3) views.get(R.id.date_switcher);
        historyList = views.getListView(R.id.lv_history);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        loadHistory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Registered here and unregistered in onDestroyView, so bus events reach this fragment
        // only while its view exists.
        BusProvider.getBus().register(this);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        BusProvider.getBus().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the listeners so the date switcher and the adapter no longer call into this
        // fragment.
        if (dateSwitcher != null) {
            dateSwitcher.setOnDateIntervalChangedListener(null);
        }

        if (adapter != null) {
            adapter.setListener(null);
        }
    }

    @Subscribe
    public void onRefreshHistoryListEventReceived(GoToCurrentDayAndRefreshHistoryEvent event) {
        // Posted by the assign screen after an upload or when there were no samples. The switcher
        // moves to today and the list reloads.
        dateSwitcher.setToday();
        loadHistory();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A date set by EcgMainActivity is applied once and then cleared, so later resumes keep
        // the date the user picked.
        Date d = ((EcgMainActivity) getActivity()).getMeasurementDate();

        if (d != null) {
            dateSwitcher.setDate(d);
            ((EcgMainActivity) getActivity()).setMeasurementDate((Date) null);
        }
    }

    @Subscribe
    public void refreshHistoryListEventReceived(RefreshHistoryEventForCurrentDate event) {
        // Only the start date is taken from the event before reloading.
        dateSwitcher.setStartDate(event.date);
        loadHistory();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        dateSwitcher.setOnDateIntervalChangedListener(new IDateSwitcher.DateIntervalListener() {
            @Override
            public void onDateIntervalChanged(DateSwitcherReference ref, Date startDate, Date endDate) {
                refreshList();
                loadHistory();
            }
        });

        views.get(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CallUtils.showPhoneCallDialog(getActivity(), R.color.ecg);
            }
        });

        views.get(R.id.btn_find).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActivity(FindActivity.class);
            }
        });
    }

    @Subscribe
    public void shareItem(ActiveFlag event) {
        // Runs on ActiveFlag. Nothing happens when no row is selected.
        EcgResponseItem item = adapter.getSelectedItem();
        if (item != null) {
            ShareActivity.show(getActivity(), Module.ECG, item);
        }
    }

    /**
     * True when the adapter is in selection mode, or when no adapter exists yet.
     */
    public boolean canCloseShareMode() {
        if (adapter != null) {
            return adapter.isSelectionMode();
        }

        return true;
    }

    /**
     * INVISIBLE, which is used for empty results, counts as not visible.
     */
    public boolean isListVisible() {
        return historyList.getVisibility() == View.VISIBLE;
    }
}
