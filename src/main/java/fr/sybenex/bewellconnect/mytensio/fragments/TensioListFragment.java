/*
 * Lists blood pressure measurements and lets the user open or delete each one. On every resume the
 * fragment registers on the bus and posts a list request, unless it is coming back from the
 * details screen. Each ListUpdateEvent replaces the adapter with a fresh one filled with the
 * wrapped measurements, or shows the no-data view. A delete runs through the data layer behind a
 * loading dialog; on success it removes the row locally and posts graph and pie requests so the
 * other views refresh.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mytensio.activities.BloodPressureResultActivity;
import fr.sybenex.bewellconnect.mytensio.adapters.TensioMeasurementAdapter;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurement;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.ListFragment;

import java.util.List;

public class TensioListFragment extends ListFragment {

    protected LoadingDialog progressDialog;
    /**
     * Set when returning from the details screen. When true, the next onResume skips the list
     * request and clears the flag.
     */
    private boolean needsReload = false;

    private final static int DETAILS_REQUEST_CODE = 603;

    /**
     * measurement is the entry's bundle id, and position is the row index at the time of the tap.
     */
    private void deleteMeasurement(final String measurement, final int position) {
        progressDialog = LoadingDialog.show(getActivity(), null, false);
        Dao.tensio().deleteMeasurement(measurement, new DataOperationListener() {
            @Override
            public void onDataSuccess(Object data) {
                super.onDataSuccess(data);
                // If the fragment has lost its activity by the time the answer arrives, the UI is
                // left untouched.
                if (getActivity() == null)
                    return;
                progressDialog.dismiss();
                ((TensioMeasurementAdapter) adapter).removeItem(position);
                // Asks for fresh graph and pie data for the current profile, since the deleted
                // entry affects both.
                BusProvider.getBus()
                        .post(new Events.GraphRequestEvent(Dao.profile().getCurrentProfile().getId()));
                BusProvider.getBus()
                        .post(new Events.PieRequestEvent(Dao.profile().getCurrentProfile().getId()));
                // Removing the last row switches to the no-data view.
                if (adapter.getCount() == 0) {
                    views.getListView(R.id.listView).setVisibility(View.GONE);
                    views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onDataError(Object error) {
                super.onDataError(error);
                if (getActivity() == null)
                    return;
                progressDialog.dismiss();
                Toast.makeText(TensioListFragment.this.getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result from the details screen marks the reload flag and clears the list selection,
        // whatever the result code.
        if (requestCode == DETAILS_REQUEST_CODE) {
            needsReload = true;
            ((TensioMeasurementAdapter) adapter).clearSelection();
        }
    }

    @Override
    protected void onCreateFinished() {
        eventBus = BusProvider.getBus();
        super.onCreateFinished();
        // highlightColor holds a color resource id.
        highlightColor = R.color.tensio;
        views.get(R.id.ll_btns_find_call).setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        if (adapter != null)
            ((TensioMeasurementAdapter) adapter).clearSelection();
    }

    @Override
    public void onPause() {
        super.onPause();
        eventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        eventBus.register(this);
        // On the first resume the adapter is null, so 15 items are requested with 0 and 15 as the
        // extra arguments. On return from details, the flag is true and an adapter exists, so
        // nothing is requested and the flag is reset.
        if (!needsReload || adapter == null) {
            eventBus.post(new Events.ListRequestEvent(userId, 0, 15));
        } else {
            needsReload = false;
        }
    }

    @Subscribe
    public void updateList(Events.ListUpdateEvent<DashboardResponseItem> event) {
        // A missing response or an empty measurement list hides the list and shows the no-data
        // text.
        if (event.data == null
                || ListUtils.isEmpty(event.data.getMeasurements())) {
            views.getListView(R.id.listView).setVisibility(View.GONE);
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
            return;
        }
        List<TensioMeasurement> result = Dao.tensio().wrapMeassurement(event.data.getMeasurements());
        // A new adapter is built for every update, so earlier rows and any selection are
        // discarded.
        adapter = createAdapter();
        listView.setAdapter(adapter);
        listView.onFinishLoading(false, result);
        views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
        views.getListView(R.id.listView).setVisibility(View.VISIBLE);
    }


    /**
     * Deleting a row calls deleteMeasurement with the entry's bundle id and row. Viewing a row
     * opens BloodPressureResultActivity for a result with the entry; that result comes back
     * through onActivityResult under code 603.
     */
    public PagingBaseAdapter createAdapter() {
        DeletableListAdapter<TensioMeasurement> adapter = new TensioMeasurementAdapter(getActivity());
        adapter.setListener(new ItemActionListener<TensioMeasurement>() {
            @Override
            public void onItemDelete(TensioMeasurement item, int position) {
                deleteMeasurement(item.getBundleId(), position);
            }

            @Override
            public void onItemView(TensioMeasurement sleepEntry, int position, ViewHolder holder) {
                showActivityForResult(BloodPressureResultActivity.class, DETAILS_REQUEST_CODE, sleepEntry);
            }
        });
        return adapter;
    }
}
