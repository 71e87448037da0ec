/*
 * Hosts a view pager of oxygen history pages, steered by a drop-down picker and a date switcher.
 * While the fragment is between onResume and onPause, graph, list and pie request events arrive on
 * the shared bus. Each handler fills in any missing dates from the date switcher, fetches data
 * through the oxy DAO, and posts the matching update event on the inherited eventBus. A change to
 * the date interval, or the fragment becoming visible, reloads only the page currently shown,
 * through loadGraphData. Selecting a page also sets the screen orientation: pages 1 and 2 may
 * rotate, and every other page is locked to portrait.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.app.Fragment;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import com.dralerio.utils.Logs;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.myoxy.adapters.MyOxyHistoryPagerAdapter;
import fr.sybenex.bewellconnect.zbase.views.CustomViewPager;
import fr.sybenex.bewellconnect.myoxy.historylist.AbsMyOxyHistoryFragment;
import fr.sybenex.bewellconnect.mytensio.fragments.BusProvider;
import fr.sybenex.bewellconnect.profile.activities.BetterSpinnerWithoutIndicator;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.fragments.BaseEventBusFragment;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV3;

import java.util.Date;

public class MyOxyHistoryFragment extends BaseEventBusFragment implements BusProvider {

    public static final String TAG = MyOxyHistoryFragment.class.getSimpleName();

    /**
     * The date switcher is the single source of the date range. Both the request handlers'
     * defaults and loadGraphData read it.
     */
    private DateSwitcherV3 dateSwitcher;
    private CustomViewPager viewPager;
    /**
     * Created in onCreateFinished. Its getTag maps a page index to the tag that
     * refreshCurrentFragment uses to find that page's fragment.
     */
    private MyOxyHistoryPagerAdapter pagerAdapter;
    private BetterSpinnerWithoutIndicator picker;
    /**
     * Starts at 1 to match resetPicker, which opens page 1. The picker moves the pager only when
     * the tapped position differs from the page currently shown.
     */
    private int selectedIndex = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.myoxy_fragment_main;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        dateSwitcher = (DateSwitcherV3) findViewById(R.id.date_switcher);
        viewPager = (CustomViewPager) views.get(R.id.vp_main);
        picker = (BetterSpinnerWithoutIndicator) views.get(R.id.sp_picker);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Pages are built on the child fragment manager, the same manager refreshCurrentFragment
        // searches by tag.
        pagerAdapter = new MyOxyHistoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter must be set before resetPicker calls setCurrentItem(1). setupPicker's
        // initial label is then overwritten at once by resetPicker's SPO2_LEVEL_GRAPHIC label.
        setupPicker();
        resetPicker();
        picker.setTextIsSelectable(false);

        // The screen starts locked to portrait. onPageSelected relaxes the lock only for pages 1
        // and 2.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Logs.d(MyOxyHistoryFragment.class.getSimpleName(), "###@ onCreateFinished() SCREEN_ORIENTATION_PORTRAIT "  + hashCode());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logs.d(TAG, "###@ onDestroy() " + hashCode());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logs.d(TAG, "###@ onDestroyView() " + hashCode());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the call in onResume on the shared bus, the same bus getBus returns.
        // Results below are posted on the inherited eventBus instead.
        fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        fr.sybenex.bewellconnect.common.bus.BusProvider.getBus().register(this);
    }

    @Subscribe
    public void requestOxyData(final Events.GraphRequestEvent event) {
        Logs.d(TAG, "requestOxyData(GraphRequestEvent) #1");
        // Null fields are filled in on the event object itself. The update event posted later
        // wraps this same object, so its receivers see the range that was actually requested.
        if (event.from == null) {
            event.from = dateSwitcher.getStartDate();
        }
        if (event.to == null) {
            event.to = dateSwitcher.getEndDate();
        }
        if (event.reference == null) {
            event.reference = dateSwitcher.getDateSwitcheReference();
        }
        // Only onDataSuccess is overridden here. The result is posted as a GraphUpdateEvent with
        // the flag false, the request and the data, on eventBus rather than on the shared bus.
        Dao.oxy().getOxyData(event.profileId, event.from, event.to, event.page, event.limit, new DataOperationListener<DashboardResponseItem, Exception>() {
            @Override
            public void onDataSuccess(DashboardResponseItem result) {
                Logs.d(TAG, "requestOxyData(GraphRequestEvent) #2");
                eventBus.post(new Events.GraphUpdateEvent<>(false, event, result));
            }
        });
        // The jump to page 1 happens right after the fetch is issued, without waiting for its
        // result.
        if (event.isChangePage()) {
            viewPager.setCurrentItem(1);
        }
    }

    @Subscribe
    public void requestOxyData(final Events.ListRequestEvent event) {
        Logs.d(TAG, "requestOxyData(ListRequestEvent) #1");
        if (event.from == null) {
            event.from = dateSwitcher.getStartDate();
        }
        if (event.to == null) {
            event.to = dateSwitcher.getEndDate();
        }
        if (event.reference == null) {
            event.reference = dateSwitcher.getDateSwitcheReference();
        }
        // Same defaulting and fetch as the graph handler, but the result goes out as a
        // ListUpdateEvent and the page is never changed.
        Dao.oxy().getOxyData(event.profileId, event.from, event.to, event.page, event.limit, new DataOperationListener<DashboardResponseItem, Exception>() {
            @Override
            public void onDataSuccess(DashboardResponseItem result) {
                Logs.d(TAG, "requestOxyData(ListRequestEvent) #2");
                eventBus.post(new Events.ListUpdateEvent<>(false, event, result));
            }
        });
    }

    @Subscribe
    public void requestOxyData(final Events.PieRequestEvent event) {
        Logs.d(TAG, "requestOxyData(PieRequestEvent) #1");
        if (event.from == null) {
            event.from = dateSwitcher.getStartDate();
        }
        if (event.to == null) {
            event.to = dateSwitcher.getEndDate();
        }
        if (event.reference == null) {
            event.reference = dateSwitcher.getDateSwitcheReference();
        }

        // Same defaulting and fetch again, with the result posted as a PieUpdateEvent.
        Dao.oxy().getOxyData(event.profileId, event.from, event.to, event.page, event.limit, new DataOperationListener<DashboardResponseItem, Exception>() {

            @Override
            public void onDataSuccess(DashboardResponseItem result) {
                Logs.d(TAG, "requestOxyData(PieRequestEvent) #2");
                eventBus.post(new Events.PieUpdateEvent<>(false, event, result));
            }
        });
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Pages 1 and 2 may rotate freely, the others stay in portrait
                if (index == 1 || index == 2) {
                    Logs.d(MyOxyHistoryFragment.this.getClass().getSimpleName(), "###@ onPageSelected() SCREEN_ORIENTATION_UNSPECIFIED "  + MyOxyHistoryFragment.this.hashCode());
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                } else {
                    Logs.d(MyOxyHistoryFragment.this.getClass().getSimpleName(), "###@ onPageSelected() SCREEN_ORIENTATION_PORTRAIT "  + MyOxyHistoryFragment.this.hashCode());
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // Keeps up to 10 pages on each side of the current one created rather than torn down.
        viewPager.setOffscreenPageLimit(10);
        // Any interval change reloads only the visible page, with the new range read back from the
        // date switcher.
        dateSwitcher.setOnDateIntervalChangedListener((reference, start, end) -> refreshCurrentFragment());
        picker.setOnItemClickListener((parent, view, position, id) -> {
            // Tapping the page already shown only resets the label. Any other position is stored
            // in selectedIndex, labelled, and opened in the pager. Both branches then drop the
            // picker's focus.
            if(viewPager.getCurrentItem() == position){
                picker.setText(((OxyPickerOption) parent.getItemAtPosition(position)).resId);
            }
            else{
                selectedIndex = position;
                picker.setText(((OxyPickerOption) parent.getItemAtPosition(position)).resId);
                viewPager.setCurrentItem(position);
            }
            picker.clearFocus();
        });
    }

    private void setupPicker(){
        // The default getView would fill the text from the item itself. This override swaps in the
        // option's string resource, and the cast requires the item layout's root to be a TextView.
        ArrayAdapter<OxyPickerOption> adapter = new ArrayAdapter<OxyPickerOption>(getActivity(),  R.layout.item_oxy_history_picker, OxyPickerOption.values()){
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView)super.getView(position, convertView, parent);
                view.setText(getItem(position).resId);
                return view;
            }
        };

        picker.setAdapter(adapter);
        picker.setText(OxyPickerOption.SPO2_AND_PULSE_LIST.resId);
        picker.setTypeface(FontManager.getFontManager(getActivity()).getTypeface(FontManager.SEMIBOLD));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The 8-pixel drop-down offset is applied only on Lollipop and later.
            picker.setDropDownVerticalOffset(8);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only when the fragment becomes visible. Becoming hidden does nothing.
        if (isVisibleToUser) {
            refreshCurrentFragment();
        }
    }

    public void refreshCurrentFragment() {
        // If the current page's fragment has not been created yet, or is not an
        // AbsMyOxyHistoryFragment, nothing is loaded.
        String currentTag = pagerAdapter.getTag(viewPager.getCurrentItem());
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag(currentTag);
        if (currentFragment != null) {
            if (currentFragment instanceof AbsMyOxyHistoryFragment) {
                loadGraphData((AbsMyOxyHistoryFragment) currentFragment);
            }
        }
    }

    public void loadGraphData(AbsMyOxyHistoryFragment historyFragment) {
        // Passes the switcher's reference id, the inherited userId and the current start and end,
        // the same range the request handlers fall back to, with -1 for the last two arguments.
        historyFragment.loadHistory(dateSwitcher.getDateSwitcheReference().getId(),
                userId,
                dateSwitcher.getStartDate(),
                dateSwitcher.getEndDate(),
                -1,
                -1);
    }

    public void setDate(Date date) {
        dateSwitcher.setDate(date);
    }

    @Subscribe
    public void autoScrollTo(Events.AutoScrollToEvent event) {
        // The pager is looked up through views, and the event is ignored if that lookup returns
        // null. event.pageIndex is used as given.
        if (views.getViewPager(R.id.vp_main) != null) {
            views.getViewPager(R.id.vp_main).setCurrentItem(event.pageIndex);
        }
    }

    @Subscribe
    public void displayFragment(Events.DisplayGraphFragment event) {
        Logs.d(TAG, "displayFragment(DisplayGraphFragment)");
        if ( event != null ) {
            // event.fragmentIndex is used directly as the page index, with no range check here.
            viewPager.setCurrentItem(event.fragmentIndex);
            if (views.getViewPager(R.id.vp_main) != null) {
                views.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
            }
        }
    }

    @Subscribe
    public void displayFragment(Events.DisplayMeasurementFragment event) {
        Logs.d(TAG, "displayFragment(DisplayMeasurementFragment)");
        if ( event != null ) {
            // Same handling as DisplayGraphFragment, driven by the measurement event's
            // fragmentIndex.
            viewPager.setCurrentItem(event.fragmentIndex);
            if (views.getViewPager(R.id.vp_main) != null) {
                views.getViewPager(R.id.vp_main).setCurrentItem(event.fragmentIndex);
            }
        }
    }

    @Override
    public Bus getBus() {
        // Returns the shared bus on which the request events arrive, not the inherited eventBus
        // where the update events are posted.
        return fr.sybenex.bewellconnect.common.bus.BusProvider.getBus();
    }

    public void resetPicker() {
        // selectedIndex is left unchanged here. After a reset, it keeps whatever position the
        // picker last stored.
        picker.setText(OxyPickerOption.SPO2_LEVEL_GRAPHIC.resId);
        picker.clearFocus();
        viewPager.setCurrentItem(1);
    }
}
