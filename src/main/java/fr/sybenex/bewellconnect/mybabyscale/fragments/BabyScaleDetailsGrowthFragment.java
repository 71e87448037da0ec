/*
 * Shows a baby's head circumference and height in a RecyclerView, or an empty-state panel when
 * both are zero. Values come from the BabyScaleData in the arguments when the activity is created,
 * or from AddManualDataGrowthDialog edits. Both paths go through applyGrowthData, which sorts the
 * entries, replaces growthList, rebuilds the adapter, toggles the empty state and posts
 * GrowthValues on the bus when there are exactly two entries. applyGrowthData uses
 * growthRecyclerView from setupRecyclerView, so onCreateFinished must have run before any data is
 * applied.
 */
package fr.sybenex.bewellconnect.mybabyscale.fragments;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.babyscale.adapter.GrowthDetailsAdapter;
import fr.sybenex.bewellconnect.babyscale.events.GrowthValues;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.Growth;
import fr.sybenex.bewellconnect.mybabyscale.dialogs.AddManualDataGrowthDialog;
import fr.sybenex.bewellconnect.mygluco.adapters.MyLinearLayoutManager;
import fr.sybenex.bewellconnect.profile.ui.ListDividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BabyScaleDetailsGrowthFragment extends BaseFragment {

    public static final String TAG = "BabyScaleDetailsGrowthFragment";
    public static final String SCALEDATA_INFO = BabyScaleData.class.getSimpleName();
    /**
     * Used only as the target-fragment request code for the growth dialog.
     */
    private static final int ADD_MANUAL_DATA_GROWTH = 999;
    private AddManualDataGrowthDialog addDataDialog;
    private RecyclerView growthRecyclerView;
    private GrowthDetailsAdapter growthAdapter;

    private BabyScaleData babyScaleData;
    /**
     * Starts empty so that updateEmptyState in onCreateFinished shows the empty panel before any
     * data is loaded.
     */
    private List<Growth> growthList = new ArrayList<>();

    private void applyGrowthData(List<Growth> list) {
        // The caller's list is sorted in place; the head and height split at indexes 0 and 1 below
        // depends on this order.
        Collections.sort(list);
        growthList = list;

        boolean hasNonzeroData = false;

        // check if all values are set to 0
        for (Growth growth : list) {
            // Any non-zero value counts as data, negative ones included.
            if (growth.getValue() != 0) {
                hasNonzeroData = true;
            }
        }

        // An empty list also lands here, because the loop never sets the flag; no adapter is built
        // and nothing is posted.
        if (!hasNonzeroData) {
            // there's no data to display so we will empty the adapter.
            growthList = new ArrayList<>();
            updateEmptyState();
            return;
        }

        // A new adapter is built for each update instead of changing the existing one.
        growthAdapter = new GrowthDetailsAdapter(getActivity(), growthList);
        growthRecyclerView.setAdapter(growthAdapter);
        updateEmptyState();

        // Only a pair is posted, read by position: for example head 35 and height 50 sorted into
        // that order post GrowthValues(35, 50).
        if (list.size() == 2) {
            final Growth g1 = list.get(0);
            final Growth g2 = list.get(1);

            int headValue = g1.getValue();
            int heightValue = g2.getValue();

            final GrowthValues gv = new GrowthValues(headValue, heightValue);
            BusProvider.getBus().post(gv);
        }
    }

    public static BabyScaleDetailsGrowthFragment newInstance(final BabyScaleData data) {
        final BabyScaleDetailsGrowthFragment fragment = new BabyScaleDetailsGrowthFragment();

        final Bundle bundle = new Bundle();

        // With null data the bundle stays empty, so onActivityCreated reads null and the fragment
        // shows its empty state.
        if (data != null) {
            bundle.putSerializable(SCALEDATA_INFO, data);
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.babyscale_details2_fragment;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Relies on newInstance having set the arguments; a fragment created another way has none
        // and fails here.
        babyScaleData = (BabyScaleData) getArguments().getSerializable(SCALEDATA_INFO);

        loadFromBabyScaleData();
    }

    private void setupRecyclerView() {

        growthRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        growthRecyclerView.setLayoutManager(layoutManager);
        // At this point growthAdapter is the one onCreateFinished built over the current, usually
        // empty, growthList.
        growthRecyclerView.setAdapter(growthAdapter);
        growthRecyclerView.addItemDecoration(new ListDividerDecoration(getActivity(), DividerItemDecoration.VERTICAL));
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        updateEmptyState();

        growthAdapter = new GrowthDetailsAdapter(getActivity(), growthList);

        views.getImageView(R.id.imv_edit).setColorFilter(ContextCompat.getColor(getActivity(), R.color.baby_scale));
        views.getImageView(R.id.imv_edit).setImageResource(R.drawable.ic_gluco_medication_edit);
        setupRecyclerView();
    }

    private void updateEmptyState() {
        // The empty panel and the data container are always shown one at a time.
        views.get(R.id.lay_empty_add).setVisibility(growthList.isEmpty() ? View.VISIBLE : View.GONE);
        views.get(R.id.lay_container).setVisibility(growthList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.get(R.id.lay_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAddDialog();
            }
        });

        views.get(R.id.imv_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showAddDialog();
            }
        });
    }

    private void showAddDialog() {
        // A non-empty list is handed to the dialog as the same object, not a copy.
        List<Growth> growthArrayList = growthList;

        // With nothing entered, the dialog gets two placeholders, head circumference and height,
        // built with the two-argument Growth constructor.
        if (growthList.isEmpty()) {
            growthArrayList = new ArrayList<Growth>();
            growthArrayList.add(new Growth(getResources().getString(R.string.babyscale_head_circumference), 1));
            growthArrayList.add(new Growth(getResources().getString(R.string.babyscale_height), 0));
        }

        AddManualDataGrowthDialog.Builder builder =
                new AddManualDataGrowthDialog.Builder(getActivity(), Module.BABYSCALE);
        builder.setTitleRes(R.string.babyscale_growth);
        builder.setCancelableTouchOutside(true);
        builder.setItems(growthArrayList);
        addDataDialog = builder.build();
        addDataDialog.setListener(new AddManualDataGrowthDialog.GrowthSelectionListener() {
            @Override
            public void onItemsSelected(final List<Growth> list) {
                // Whatever the dialog returns replaces the whole list through the same path as
                // loaded data.
                applyGrowthData(list);
            }
        });

        addDataDialog.setTargetFragment(this, ADD_MANUAL_DATA_GROWTH);
        if (!addDataDialog.isVisible()) {
            addDataDialog.show(getActivity());
        }
    }

    private void loadFromBabyScaleData() {
        final ArrayList<Growth> growthArrayList = new ArrayList<>();

        if (babyScaleData != null) {
            // A non-positive head circumference is stored as a 0 entry, so non-null data always
            // yields exactly two entries and the bus post in applyGrowthData can happen.
            growthArrayList.add(babyScaleData.getHeadCirc() > 0 ?
                    new Growth(getResources().getString(R.string.babyscale_head_circumference),
                            babyScaleData.getHeadCirc(), 1) : new Growth(getResources().getString(R.string.babyscale_head_circumference), 0, 1));

            growthArrayList.add(babyScaleData.getBodyHeight() > 0 ?
                    new Growth(getResources().getString(R.string.general_height_key), babyScaleData.getBodyHeight(), 0)
                    : new Growth(getResources().getString(R.string.general_height_key), 0, 0));
        }


        // Null data gives an empty list, which applyGrowthData turns into the empty state.
        applyGrowthData(growthArrayList);
    }
}
