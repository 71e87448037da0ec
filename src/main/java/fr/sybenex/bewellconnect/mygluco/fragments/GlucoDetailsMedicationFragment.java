/*
 * Keeps two lists: the full medication catalogue for the current profile, loaded on demand through
 * Dao.gluco(), and the user's selection, which the RecyclerView displays. Tapping the placeholder
 * or the edit button loads the catalogue if it is still empty. It then opens
 * MedicationPickerDialog, or a dialog leading to GlucoMedicationActivity when nothing is
 * available. The picker targets this fragment, so its choice comes back through onActivityResult
 * and replaces the selection. The new selection goes to GlucoDetailsActivity or, under any other
 * host, onto the bus as a MedicationList.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volleyV2.VolleyError;
import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;
import com.dralerio.fragments.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoDetailsActivity;
import fr.sybenex.bewellconnect.mygluco.activities.GlucoMedicationActivity;
import fr.sybenex.bewellconnect.mygluco.adapters.MedicationListAdapter;
import fr.sybenex.bewellconnect.mygluco.adapters.MyLinearLayoutManager;
import fr.sybenex.bewellconnect.mygluco.data.events.MedicationList;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.data.holders.MedicineResponse;
import fr.sybenex.bewellconnect.mygluco.dialogs.MedicationPickerDialog;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.views.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlucoDetailsMedicationFragment extends BaseFragment {
    public static final String TAG = "GlucoDetailsMedicationFragment";
    /**
     * Request codes that onActivityResult uses to tell a picker result from a return from the
     * add-medication screen.
     */
    private static final int DETAILS_MEDICAL_FRAGMENT_CODE = 701;
    private static final int ADD_MEDICATION_CODE = 702;
    /**
     * Extras key under which the picker result carries the new selection list.
     */
    public static final String DETAILS_MEDICAL_SELECTED_LIST_KEY = "DETAILS_MEDICAL_SELECTED_LIST_KEY";
    private MedicationPickerDialog pickerDialog;
    private BaseRoundDialog roundDialog;
    /**
     * Catalogue loaded from the server; both tap handlers check whether it is empty to choose
     * between loading it and showing the picker.
     */
    private List<Medication> medications;
    /**
     * Selection shown in the list; taken from GlucoDetailsActivity when available and replaced as
     * a whole after each picker result.
     */
    private List<Medication> selectedMedications;
    private RecyclerView recyclerView;
    private MedicationListAdapter adapter;
    private SwipeDismissTouchListener<RecyclerViewAdapter> swipeHelper;
    private ProgressWheel progressWheel;
    /**
     * True when the host is not GlucoDetailsActivity; set in onCreateFinished, it decides where a
     * new selection is delivered.
     */
    private boolean standalone;
    /**
     * Prevents a second request while one is in flight; both response callbacks clear it.
     */
    private boolean loadingMedications;

    public GlucoDetailsMedicationFragment() {
        medications = new ArrayList<>();
        selectedMedications = new ArrayList<>();
        standalone = false;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_details2_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        progressWheel = (ProgressWheel) views.get(R.id.progressBar);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, leaving the current selection and list as they were.
        if (resultCode == getActivity().RESULT_OK) {
            if (requestCode == DETAILS_MEDICAL_FRAGMENT_CODE) {
                Bundle deviceBundle = data.getExtras();
                List<Medication> selectedNow = (List<Medication>) deviceBundle.get(fr.sybenex.bewellconnect.mygluco.fragments.GlucoDetailsMedicationFragment.DETAILS_MEDICAL_SELECTED_LIST_KEY);
                // The returned list is copied into a fresh ArrayList that this fragment then holds
                // as its selection.
                selectedMedications = new ArrayList<>(selectedNow);
                // Non-standalone hosts get the list through a cast to GlucoDetailsActivity; any
                // other host gets it as a bus event.
                if (!standalone) {
                    ((GlucoDetailsActivity) getActivity()).setSelectedMedications(selectedMedications);
                }else{
                    BusProvider.getBus().post(new MedicationList(selectedMedications));
                }
                // A new adapter is built because selectedMedications now refers to a different
                // list than the one given to the previous adapter. recyclerView is set in
                // setupRecyclerView, so this step relies on onCreateFinished having run.
                adapter = new MedicationListAdapter(getActivity(), selectedMedications, false);
                recyclerView.setAdapter(adapter);
                updateEmptyState();
            }
            if (requestCode == ADD_MEDICATION_CODE) {
                // Returning from the add screen only re-syncs the in-memory catalogue with the
                // selection; no server load happens here.
                refreshMedications();
            }
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        refreshMedications();
        // The host type decides standalone; a null selection from the activity keeps the empty
        // list made in the constructor.
        if (getActivity() instanceof GlucoDetailsActivity) {
            if (((GlucoDetailsActivity) (getActivity())).getSelectedMedications() != null)
                selectedMedications = ((GlucoDetailsActivity) (getActivity())).getSelectedMedications();
        }else{
            standalone = true;
        }
        // Placeholder and list visibility are set from the selection chosen just above, before the
        // adapter is attached.
        updateEmptyState();
        adapter = new MedicationListAdapter(getActivity(), selectedMedications, false);
        // The adapter must exist before this call, which attaches it to the RecyclerView.
        setupRecyclerView();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.lay_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an empty catalogue a tap fetches it first; loadMedications then opens the
                // picker or the no-medication dialog itself.
                if (medications.isEmpty()) {
                    loadMedications();
                } else {
                    showMedicationPicker();
                }
            }
        });
        views.get(R.id.imb_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!medications.isEmpty()) {
                    showMedicationPicker();
                } else {
                    loadMedications();
                }
            }
        });
    }

    private void showMedicationPicker() {
        MedicationPickerDialog.Builder pickerBuilder = new MedicationPickerDialog.Builder(getActivity(), Module.GLUCO);
        pickerBuilder.setTitle(R.string.mygluco_medication_info);
        pickerBuilder.setCancelableTouchOutside(true);
        // The picker receives this fragment's live selection and catalogue lists, not copies made
        // here.
        pickerBuilder.setSelectedMeds(selectedMedications);
        pickerBuilder.setCollection(medications);

        pickerDialog = pickerBuilder.build();
        // Targeting this fragment with DETAILS_MEDICAL_FRAGMENT_CODE routes the picker's result to
        // onActivityResult.
        pickerDialog.setTargetFragment(this, DETAILS_MEDICAL_FRAGMENT_CODE);

        if (!pickerDialog.isVisible()) {
            pickerDialog.show(getActivity());
        }
    }

    private void showNoMedicationDialog() {
        BaseRoundDialog.Builder roundBuilder = new BaseRoundDialog.Builder(getActivity(), Module.GLUCO);
        roundBuilder.setTitleRes(R.string.mygluco_medication_info);
        roundBuilder.addButtonsFromContext(getActivity(), new int[]{R.string.general_cancel, R.string.mygluco_edit_lbl});
        roundBuilder.setMessageRes(R.string.mygluco_no_medication_dialog_message);
        roundBuilder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {
            @Override
            public void onCompositeClick(DialogFragment origin, int id) {
                // Only id 1 starts the medication screen for a result; any other id does nothing
                // in this listener.
                if (id == 1) {
                    Intent intent = new Intent(getActivity(), GlucoMedicationActivity.class);
                    startActivityForResult(intent, ADD_MEDICATION_CODE);
                }
            }
        });
        roundBuilder.setButtonsOrientation(LinearLayout.HORIZONTAL);

        roundDialog = roundBuilder.create();
        if (!roundDialog.isVisible()) {
            roundDialog.show(getActivity());
        }
    }

    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    private void loadMedications() {
        // Returns early while a request is pending, so repeated taps do not start parallel loads.
        if (loadingMedications) {
            return;
        }
        loadingMedications = true;
        showProgress();
        // Fetches medicine settings for the current profile's id; the progress wheel stays visible
        // until either callback hides it.
        Dao.gluco().getMedicineSettings(Dao.profile().getCurrentProfile().getId(), new DataOperationListener<MedicineResponse, VolleyError>() {
            @Override
            public void onDataError(VolleyError t) {
                loadingMedications = false;
                hideProgress();
                // Even on failure the user gets a dialog: the picker if the catalogue already has
                // entries, otherwise the no-medication dialog.
                if (medications.isEmpty()) {
                    showNoMedicationDialog();
                } else {
                    showMedicationPicker();
                }
                // A null error skips the base handler and returns after the dialogs above.
                if (t == null) {
                    return;
                }
                super.onDataError(t);
            }

            @Override
            public void onDataSuccess(MedicineResponse data) {
                loadingMedications = false;
                super.onDataSuccess(data);
                List<Medication> aux;
                // Pills are appended before insulins, and each list is reversed in place first;
                // e.g. pills [A, B] and insulins [C] add B, A, C. Both tap handlers start a load
                // only when the catalogue is empty, so this fills an empty list.
                if (!data.getPills().isEmpty()) {
                    aux = data.getPills();
                    Collections.reverse(aux);
                    medications.addAll(aux);
                }
                if (!data.getInsulins().isEmpty()) {
                    aux = data.getInsulins();
                    Collections.reverse(aux);
                    medications.addAll(aux);
                }
                // Selected objects are synced into the fresh catalogue before the picker opens.
                refreshMedications();
                hideProgress();
                if (medications.isEmpty()) {
                    showNoMedicationDialog();
                } else {
                    showMedicationPicker();
                }
            }
        });
    }


    private void setupRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        swipeHelper = new SwipeDismissTouchListener<>(new RecyclerViewAdapter(recyclerView),
                new SwipeDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Returns false for every position, refusing dismissal of any row.
                        return false;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter view, int position) {
                    }
                });
        recyclerView.setOnTouchListener(swipeHelper);
        recyclerView.setOnScrollListener((RecyclerView.OnScrollListener) swipeHelper.createScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // A click on the txt_deleted view commits the pending swipe action; a click
                // anywhere else undoes it.
                if (v.getId() == R.id.txt_deleted) {
                    swipeHelper.commitPending();
                } else {
                    swipeHelper.undoPending();
                }
            }
        }));
    }

    private void updateEmptyState() {
        // Exactly one of the placeholder and the list container is visible, chosen by whether the
        // selection is empty.
        views.get(R.id.lay_empty_add).setVisibility(selectedMedications.size() > 0 ? View.GONE : View.VISIBLE);
        views.get(R.id.lay_container).setVisibility(selectedMedications.size() > 0 ? View.VISIBLE : View.GONE);
    }

    public void refreshMedications() {
        for (Medication medication : selectedMedications) {
            // Matching uses Medication's equals, through contains and indexOf.
            if (medications.contains(medication)) {
                int medIndex = medications.indexOf(medication);
                // Removing and re-adding at the same index swaps in the selected object without
                // moving the others; e.g. catalogue [X, Y, Z] with a selected Y' equal to Y
                // becomes [X, Y', Z].
                medications.remove(medIndex);
                medications.add(medIndex, medication);
                medications.get(medications.indexOf(medication)).updateObject(medication);
            }
        }
    }


    /**
     * Returns the live list, so callers see later changes until a picker result replaces it with a
     * new list.
     */
    public List<Medication> getSelectedMedications() {
        return selectedMedications;
    }
}
