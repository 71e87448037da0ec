/*
 * Shows one page of oxygen measurements as a list, with find and call buttons below it. When this
 * page becomes visible, it hands itself to its parent MyOxyHistoryFragment through loadGraphData.
 * loadHistory shows progress and passes the profile, dates and paging values to the presenter.
 * Results come back through the HistoryView callbacks, which hide progress and switch between the
 * list and the no-data text. A row is removed from the adapter only after the presenter reports
 * that the delete succeeded.
 */
package fr.sybenex.bewellconnect.myoxy.historylist;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.find.activities.FindActivity;
import fr.sybenex.bewellconnect.myoxy.adapters.OxyHistoryListAdapter;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurement;
import fr.sybenex.bewellconnect.myoxy.fragments.MyOxyHistoryFragment;
import fr.sybenex.bewellconnect.callbacks.ItemActionListener;
import fr.sybenex.bewellconnect.util2.CallUtils;

import java.util.Date;
import java.util.List;

public class MyOxyHistoryListFragment extends AbsMyOxyHistoryFragment implements HistoryView {

    public final static String TAG = MyOxyHistoryListFragment.class.getSimpleName();
    private ListView listView;
    private TextView emptyText;
    private View buttonsLayout;
    private OxyHistoryListAdapter adapter;
    /**
     * Built when the field is initialised, with this fragment as its view. It lives as long as the
     * fragment.
     */
    private HistoryPresenter presenter = new HistoryPresenterImpl(this);

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_myoxy_history_list;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        listView = (ListView) views.get(R.id.lv_list);
        emptyText = (TextView) views.get(R.id.txt_no_data);
        buttonsLayout = views.get(R.id.ll_btns_find_call);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The find and call buttons are shown once creation has finished, whatever the load
        // result.
        buttonsLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling here keeps late callbacks from updating the views of a destroyed fragment.
        presenter.cancelRequests();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.btn_find).setOnClickListener(v -> showActivity(FindActivity.class));
        views.get(R.id.btn_call).setOnClickListener(v -> CallUtils.showPhoneCallDialog(getActivity(), -1));
    }

    @Override
    public void loadHistory(int chartType, String profileId, Date fromDate, Date toDate, int offset, int limit) {
        // Progress is shown before the request, and every HistoryView callback hides it again.
        showProgress();
        presenter.loadItems(profileId, fromDate, toDate, offset, limit);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Logs.d(TAG, "###@ setUserVisibleHint(" + isVisibleToUser + ") " + hashCode());
        // The cast assumes this fragment is nested inside a MyOxyHistoryFragment. The isAdded
        // check skips hints sent while the fragment is detached.
        if (isVisibleToUser && isAdded()) {
            ((MyOxyHistoryFragment) getParentFragment()).loadGraphData(this);
        }
    }

    @Override
    public void showItems(List<OxyMeasurement> mes) {
        hideProgress();
        // An empty page shows the no-data text instead of the list.
        if (mes.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built for each result, so the list shows only the latest page
            // rather than adding it to earlier rows.
            adapter = new OxyHistoryListAdapter(getActivity(), new ItemActionListener<OxyMeasurement>() {
                @Override
                public void onItemDelete(OxyMeasurement oxyMes, int position) {
                    showProgress();
                    // The bundle id picks the record to delete, and the position comes back in
                    // onItemDeleted to remove that row.
                    presenter.deleteItem(oxyMes.measurements.getBundleId(), position);
                }

                @Override
                public void onItemView(OxyMeasurement measurement, int position, ViewHolder viewHolder) {

                }
            });
            adapter.addMoreItems(mes);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onItemDeleted(int position) {
        hideProgress();
        // Removing the last row hides the list and shows the no-data text, as an empty load does.
        adapter.removeItem(position);
        if (adapter.getCount() == 0) {
            views.getListView(R.id.lv_list).setVisibility(View.GONE);
            views.getTextView(R.id.txt_no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadError() {
        hideProgress();
        // One toast covers both failed loads and failed deletes.
        Toast.makeText(getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
    }

}
