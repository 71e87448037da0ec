/*
 * Lets the user view and edit the current profile's insulin and pill lists in a single
 * RecyclerView, switching between them with a tab indicator, then post both lists back to the
 * server. bindViewHolder builds the list and its swipe-to-delete handling. setupListeners wires
 * the add, tab and save actions. initData adds the header save button and calls loadMedications,
 * which fetches the stored lists and rebuilds the adapters. The shared field medicationType
 * decides which list the shown adapter, swipe dismissals, added entries and the add dialog refer
 * to.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volleyV2.VolleyError;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.adapters.MyLinearLayoutManager;
import fr.sybenex.bewellconnect.mygluco.adapters.MedicationListAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.holders.MedicineRequest;
import fr.sybenex.bewellconnect.mygluco.data.holders.MedicineResponse;
import fr.sybenex.bewellconnect.mygluco.data.logic.MedicationColors;
import fr.sybenex.bewellconnect.mygluco.dialogs.AddMedicationDialog;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.views.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.List;

public class GlucoMedicationActivity extends BaseActivity implements MedicationSelectionListener {

    /**
     * Replaced on every updateAdapter call, so these always wrap the current insulins and pills
     * lists; swipe dismissal and onMedicationSelected notify through them.
     */
    private MedicationListAdapter insulinAdapter;
    private MedicationListAdapter pillAdapter;
    /**
     * Both lists are reassigned only when the server returns a non-empty list, and are otherwise
     * mutated in place by onMedicationSelected.
     */
    private List<Medication> pills = new ArrayList<>();
    private List<Medication> insulins = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * Shared by the touch, scroll and item-click listeners and by the tab switch, which all
     * inspect or resolve its single pending dismissal.
     */
    SwipeDismissTouchListener<RecyclerViewAdapter> swipeManager;
    // 1 = insulin, 2 = pill
    @Medication.MedicationType private int medicationType = Medication.INSULIN;
    private TextView addText;
    private ElvisTabIndicator tabIndicator;
    private ProgressWheel progressWheel;
    /**
     * Created in setupListeners and attached to the header's validate button in initData, so
     * setupListeners must have run before initData.
     */
    private View.OnClickListener saveClickListener;

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        final MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(insulinAdapter);
        swipeManager = new SwipeDismissTouchListener<>(new RecyclerViewAdapter(recyclerView), new SwipeDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
            @Override
            public boolean canDismiss(int position) {
                // Swiping a different row reverts the other row's pending dismissal, so at most
                // one row is pending at a time; it returns true, so every row can be swiped.
                if (swipeManager.hasPendingDismiss() && swipeManager.getPendingPosition() != position) {
                    swipeManager.undoPending();
                }
                return true;
            }

            @Override
            public void onDismiss(RecyclerViewAdapter item, int position) {
                // Picks the adapter for the tab currently shown, because the same RecyclerView
                // displays either list.
                MedicationListAdapter listAdapter = medicationType == Medication.INSULIN ? insulinAdapter : pillAdapter;
                listAdapter.removeItem(position);
            }
        });
        recyclerView.setOnTouchListener(swipeManager);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) swipeManager.createScrollListener());
        // A tap on the txt_deleted view confirms the pending removal; a tap anywhere else restores
        // the row.
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(this, new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (view.getId() == R.id.txt_deleted) {
                    swipeManager.commitPending();
                } else {
                    swipeManager.undoPending();
                }
            }
        }));
    }

    private void saveSettings() {
        // Sends both lists, labelled "Settings", for the current profile. On error the screen
        // closes and a toast is shown. On success RESULT_OK is returned, which also makes
        // GlucoSettingsActivity close itself.
        Dao.gluco().postMedicine("Settings", Dao.profile().getCurrentProfile().getId(), pills, insulins, new DataOperationListener<MedicineRequest, VolleyError>() {
            @Override
            public void onDataError(VolleyError error) {
                super.onDataError(error);
                finish();
                Toast.makeText(GlucoMedicationActivity.this, R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onDataSuccess(MedicineRequest response) {
                super.onDataSuccess(response);
                hideProgress();
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The progress wheel stays visible until the request ends; only the success path
                // hides it before finishing.
                showProgress();
                saveSettings();
            }
        };
        addText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddMedicationDialog.Builder builder = new AddMedicationDialog.Builder();
                // The dialog receives the colors from MedicationColors.getRemainingColors plus the
                // current type, which also picks the title.
                builder.withColors(MedicationColors.getRemainingColors(GlucoMedicationActivity.this));
                builder.withMedicationType(medicationType);
                builder.setTitle(medicationType == Medication.INSULIN ? R.string.mygluco_add_insulin : R.string.mygluco_add_pill);
                builder.build().show(GlucoMedicationActivity.this);
            }
        });
        tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                // Tab 0 means insulin and any other tab means pills. The label reads
                // getSelectedIndex() while the type uses the callback's position.
                addText.setText(tabIndicator.getSelectedIndex() == 0 ? R.string.mygluco_add_insulin : R.string.mygluco_add_pill);
                medicationType = position == 0 ? Medication.INSULIN : Medication.PILLS;
                // A pending dismissal is undone before switching, so it is not left pending when
                // the other list's adapter is attached; the null check covers a call made before
                // initRecyclerView has run.
                if(swipeManager != null && swipeManager.hasPendingDismiss()) {
                    swipeManager.undoPending();
                }
                updateAdapter();
            }
        });
    }

    public void loadMedications() {
        // Attaches adapters over the lists already held, so a list is shown while the request is
        // in flight.
        showProgress();
        updateAdapter();
        Dao.gluco().getMedicineSettings(Dao.profile().getCurrentProfile().getId(), new DataOperationListener<MedicineResponse, VolleyError>() {
            @Override
            public void onDataError(VolleyError error) {
                // The adapters are rebuilt over the unchanged local lists and the progress is
                // hidden; with a null error, hideProgress simply runs twice.
                if (error == null) {
                    hideProgress();
                }
                super.onDataError(error);
                updateAdapter();
                hideProgress();
            }

            @Override
            public void onDataSuccess(MedicineResponse response) {
                super.onDataSuccess(response);
                // An empty list in the response keeps the local one rather than clearing it.
                if (!response.getInsulins().isEmpty()) {
                    insulins = response.getInsulins();
                }
                if (!response.getPills().isEmpty()) {
                    pills = response.getPills();
                }
                hideProgress();
                updateAdapter();
            }

        });
    }

    /**
     * Both adapters are rebuilt each call, but only the one for medicationType is attached; a type
     * matching neither case leaves the current adapter in place.
     */
    protected void updateAdapter() {
        insulinAdapter = new MedicationListAdapter(this, insulins, true);
        pillAdapter = new MedicationListAdapter(this, pills, true);
        switch (medicationType) {
            case Medication.INSULIN:
                recyclerView.setAdapter(insulinAdapter);
                break;
            case Medication.PILLS:
                recyclerView.setAdapter(pillAdapter);
                break;
        }
    }

    @Override
    public void onMedicationSelected(Medication medication, boolean isEditing, int mPosition) {
        // When editing, mPosition indexes the current type's list and the existing object is
        // updated in place via updateObject; otherwise the medication is appended. Only that
        // type's adapter is notified.
        switch (medicationType) {
            case Medication.INSULIN:
                if (isEditing) {
                    insulins.get(mPosition).updateObject(medication);
                } else {
                    insulins.add(medication);
                }
                insulinAdapter.notifyDataSetChanged();
                break;
            case Medication.PILLS:
                if (isEditing) {
                    pills.get(mPosition).updateObject(medication);
                } else {
                    pills.add(medication);
                }
                pillAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gluco_medication_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // Runs before addText, tabIndicator and progressWheel are looked up, and attaches
        // insulinAdapter as it is at that moment.
        initRecyclerView();
        addText = viewHolder.getTextView(R.id.txt_add);
        tabIndicator = (ElvisTabIndicator) viewHolder.get(R.id.tab_indicator);
        progressWheel = (ProgressWheel) viewHolder.get(R.id.progressBar);
    }

    @Override
    protected void initData() {
        super.initData();
        // Loading starts only after the header is built, so the save button already exists while
        // the lists load.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener).build();
        loadMedications();
    }
}
