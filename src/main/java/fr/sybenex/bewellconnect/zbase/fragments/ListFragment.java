/*
 * Base for paged list screens: it binds a PagingListView, asks over the event bus for each page of
 * LIMIT items of the current profile, and wires the find and call buttons.
 */
package fr.sybenex.bewellconnect.zbase.fragments;

import com.paging.listview.PagingBaseAdapter;
import com.paging.listview.PagingListView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.find.activities.FindActivity;
import fr.sybenex.bewellconnect.util2.CallUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;

public abstract class ListFragment extends BaseEventBusFragment implements OnPageSelectedListener {

    public static final int LIMIT = 15;
    public static final String TAG = "termo_list_fragment";
    protected PagingListView listView;
    protected PagingBaseAdapter adapter;
    protected int offset;
    /**
     * -1 marks an unknown page count; only 0 stops further page requests.
     */
    protected int totalPages = -1;
    protected int highlightColor = R.color.checkup_blue;
    protected String profileId;

    @Override
    protected int getLayoutId() {
        return R.layout.base_fragment_list;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        listView = (PagingListView) views.getListView(R.id.listView);
        // Reads the current profile without a null check, so one must exist when the UI is linked.
        profileId = Dao.profile().getCurrentProfile().getId();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        listView.setPagingableListener(() -> {
            // Any value but 0, including the initial -1, requests LIMIT items starting at offset;
            // at 0 the list is told that loading finished, with false and no new items.
            if (totalPages != 0)
                eventBus.post(new Events.ListRequestEvent(profileId, offset, LIMIT));
            else listView.onFinishLoading(false, null);
        });

        views.get(R.id.btn_find).setOnClickListener(v -> showActivity(FindActivity.class));

        // highlightColor is a color resource id handed to the call dialog.
        views.get(R.id.btn_call).setOnClickListener(v -> CallUtils.showPhoneCallDialog(getActivity(), highlightColor));
    }

    @Override
    public void onPageSelected(int position) {
        // nothing
    }
}
