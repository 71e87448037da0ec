/*
 * Shows the current profile's thermometer measurements as a pageable list, and lets the user
 * delete a row or open it in TermoSeeMoreActivity. onStart registers on the event bus and, unless
 * the parent history fragment is showing its graph, posts a RequestEvent for the first 15 items.
 * The reply arrives as a ListUpdateEvent in updateList, which rebuilds the adapter. A delete goes
 * through the termo Dao and then posts a RefreshRequestEvent. The loadingDialog field is shared by
 * the delete flow and updateList, and updateList dismisses it whenever new data arrives.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.content.Intent;
import android.view.View;

import com.squareup.otto.Subscribe;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.adapters2.DeletableListAdapter;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.mythermo.activities.TermoSeeMoreActivity;
import fr.sybenex.bewellconnect.mythermo.adapters.TermoMeasurementAdapter;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.ListFragment;

import java.util.List;

public class TermoListFragment extends ListFragment {

    /**
     * Request code that onActivityResult matches to redraw the rows after the detail screen
     * closes.
     */
    private static final int SEE_MORE_RC = 331;
    protected LoadingDialog loadingDialog;

    private void removeMeasurement(String measurementId, final int position) {
        // On error the loading dialog shown by onItemDelete is dismissed here. On success it stays
        // up until updateList dismisses it on the next list update.
        Dao.termo().deleteMeasurement(measurementId, new DataOperationListener() {
            @Override
            public void onDataError(Object result) {
                super.onDataError(result);
                loadingDialog.dismiss();
            }

            @Override
            public void onDataSuccess(Object result) {
                super.onDataSuccess(result);
                ((TermoMeasurementAdapter) adapter).removeItem(position);

                // The row is removed locally by the adapter position captured at tap time, so the
                // position must still point at the same row. A refresh is then requested for the
                // current profile with the flag false.
                BusProvider.getBus().post(new Events.RefreshRequestEvent(Dao.profile().getCurrentProfile().getId(), false));
            }
        });


    }

    @Override
    protected int getLayoutId() {
        return R.layout.mythermo_fragment_list;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result from the detail screen started by onItemView redraws the list; other
        // request codes go to the base class alone.
        if (requestCode == SEE_MORE_RC) {
            if (adapter != null) {
                ((TermoMeasurementAdapter) adapter).notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        views.get(R.id.ll_btns_find_call).setVisibility(View.VISIBLE);
    }


    @Override
    public void onPageSelected(int position) {
        super.onPageSelected(position);
        // Switching pages drops any row selection. The cast requires the adapter built by
        // createAdapter to be a DeletableListAdapter.
        if (adapter != null) {
            ((DeletableListAdapter) adapter).clearSelection();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        eventBus.register(this);
        // The cast requires this fragment to be hosted inside a TermoHistoryFragment; any other
        // parent makes it throw ClassCastException.
        boolean isGraphVisible = ((TermoHistoryFragment) getParentFragment()).isGraphVisible();
        if (!isGraphVisible) {
            // Asks for page 0 with 15 items for the current profile; the reply reaches updateList
            // through the registration above.
            eventBus.post(new Events.RequestEvent(Dao.profile().getCurrentProfile().getId(), 0, 15));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register in onStart, so list updates are not handled while the fragment
        // is stopped.
        eventBus.unregister(this);
    }

    @Subscribe
    public void updateList(Events.ListUpdateEvent<DashboardResponseItem> event) {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        // A null payload and an empty measurement list both hide the list and show the no-data
        // text.
        if (event.data == null || ListUtils.isEmpty(event.data.getMeasurements())) {
            views.getListView(R.id.listView).setVisibility(View.GONE);
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);

        } else {
            List<TermoMeasurement> measurements = Dao.termo().wrapMeassurement(event.data.getMeasurements());
            // A fresh adapter is built on every update, so earlier rows and any selection are
            // replaced rather than appended to.
            adapter = createAdapter();
            listView.setAdapter(adapter);
            listView.onFinishLoading(false, measurements);

            views.getTextView(R.id.txt_no_data).setVisibility(View.GONE);
            views.getListView(R.id.listView).setVisibility(View.VISIBLE);
        }
    }

    public PagingBaseAdapter createAdapter() {
        return new TermoMeasurementAdapter(getActivity(), new ItemActionListener<TermoMeasurement>() {
            @Override
            public void onItemDelete(final TermoMeasurement data, final int position) {
                // The dialog is kept in the field so that removeMeasurement's error callback or
                // updateList can dismiss it. The measurement is deleted by its bundle id, and the
                // position is used to drop the row.
                loadingDialog = LoadingDialog.show(getActivity(), null, false);
                removeMeasurement(data.getBundleId(), position);
            }

            @Override
            public void onItemView(TermoMeasurement data, int position, ViewHolder parent) {
                Intent intent = new Intent(getActivity(), TermoSeeMoreActivity.class);
                intent.putExtra(TermoSeeMoreActivity.TERMO_MEASUREMENT, data);
                // The tapped measurement travels as an extra, and TermoSeeMoreFragment reads it
                // back as a Serializable under the same key.
                startActivityForResult(intent, SEE_MORE_RC);
            }
        });
    }

}
