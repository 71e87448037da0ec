/*
 * Edit-mode medical history for the profile editor: a swipe-to-delete list of selected diseases
 * plus a free-text note. Diseases are chosen in a separate picker screen that receives and returns
 * the whole selection. For a new profile, the selection and note are first prefilled from the
 * stored profile. When the editor calls setListener, the selection is converted to
 * MedicalHistoryInfo entries and written with the note into ProfileEditSession. selectedItems is
 * both the list sent to the picker and the list saved, so deletions reported by the adapter are
 * applied to it too.
 */
package fr.sybenex.bewellconnect.profile.fragments.v2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.hudomju.swipe.OnItemClickListener;
import com.hudomju.swipe.SwipeableItemClickListener;
import com.hudomju.swipe.adapter.RecyclerViewAdapter;
import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mygluco.adapters.MyLinearLayoutManager;
import fr.sybenex.bewellconnect.profile.activities.v2.ProfileEditActivity;
import fr.sybenex.bewellconnect.profile.activities.v2.SelectPathologyActivity;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.ui.behaviors.ProfileScrollable;
import fr.sybenex.bewellconnect.adapters.DiseaseListAdapter;
import fr.sybenex.bewellconnect.profile.edit.ChangeListener;
import fr.sybenex.bewellconnect.profile.edit.ChangeSource;
import fr.sybenex.bewellconnect.profile.edit.ProfileEditSession;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.views.SwipeDismissTouchListener;

import java.util.ArrayList;
import java.util.List;

public class ProfileEditMedHistoryFragment extends BaseFragment implements ChangeSource, ProfileScrollable, DiseaseListAdapter.DeleteListener {
    /**
     * Request code for the disease picker; results with any other request code are ignored.
     */
    public static final int DISEASE_ITEMS_CODE = 0x02c3;

    /**
     * Swipe handler that allows at most one pending dismissal at a time (see canDismiss).
     */
    private SwipeDismissTouchListener<RecyclerViewAdapter> swipeHelper;

    private EditText noteInput;
    private DiseaseListAdapter adapter;
    private ProfileListResponse profile;
    /**
     * Read from the host intent's NEW_PROFILE_KEY; the profile prefill happens only when it is
     * true.
     */
    private boolean newProfile;
    /**
     * Kept as an ArrayList because it is passed as a parcelable list extra; picker results replace
     * it entirely.
     */
    private ArrayList<DiseaseItem> selectedItems = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * Maps stored history to disease items by code. Entries with a null code are skipped, and
     * null, empty or code-less input returns a new empty list without a lookup; codes [A, null]
     * query only A.
     */
    private List<DiseaseItem> toDiseaseItems(List<MedicalHistoryInfo> src) {
        List<String> diseaseKeyList = new ArrayList<>();
        if (src == null) return new ArrayList<>();
        if (src.isEmpty()) return new ArrayList<>();
        for (MedicalHistoryInfo item : src) {
            if (item.getCode() != null) {
                diseaseKeyList.add(item.getCode());
            }
        }
        if (diseaseKeyList.isEmpty()) return new ArrayList<>();
        return Dao.profile().getMatchingDiseases(diseaseKeyList);
    }

    public static ProfileEditMedHistoryFragment getInstance() {
        return new ProfileEditMedHistoryFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_edit_med_history_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        Intent i = getActivity().getIntent();
        // Read before the adapter is built, because the adapter takes this flag.
        newProfile = i.getBooleanExtra("NEW_PROFILE_KEY", false);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        adapter = new DiseaseListAdapter(getActivity(), selectedItems, newProfile, this);

        noteInput = views.getEditText(R.id.txt_addNote);
        // setupRecycler also loads the profile field, which onCreateFinished later reads for the
        // prefill.
        setupRecycler();

        // Gives initial focus to the add area instead of the note field, whose focus handler hides
        // the header.
        views.get(R.id.lay_empty_add).requestFocus();

    }

    private void setupRecycler() {
        profile = Dao.profile().getCurrentProfile();

        MyLinearLayoutManager layoutManager = new MyLinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        swipeHelper = new SwipeDismissTouchListener<>(new RecyclerViewAdapter(recyclerView),
                new SwipeDismissTouchListener.DismissCallbacks<RecyclerViewAdapter>() {
                    @Override
                    public boolean canDismiss(int position) {
                        // Swiping a different row first undoes the earlier pending dismissal;
                        // returning true lets every row be swiped.
                        if (swipeHelper.hasPendingDismiss() && swipeHelper.getPendingPosition() != position) {
                            swipeHelper.undoPending();
                        }
                        return true;
                    }

                    @Override
                    public void onDismiss(RecyclerViewAdapter recyclerView, final int position) {
                        adapter.removeItem(position);
                    }
                });
        recyclerView.setOnTouchListener(swipeHelper);
        recyclerView.addOnScrollListener((RecyclerView.OnScrollListener) swipeHelper.createScrollListener());
        recyclerView.addOnItemTouchListener(new SwipeableItemClickListener(getActivity(), new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Tapping the row's txt_deleted view confirms the pending removal; any other tap
                // restores the row.
                if (view.getId() == R.id.txt_deleted) {
                    swipeHelper.commitPending();
                } else {
                    swipeHelper.undoPending();
                }
            }
        }));
    }

    @Override
    public boolean hasChanges() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled picker leaves the selection unchanged.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case DISEASE_ITEMS_CODE:
                    Bundle extras = data.getExtras();
                    // The returned list replaces selectedItems, so later picker launches and
                    // saving use it.
                    selectedItems = extras.getParcelableArrayList("KEY_SELECTED_ITEMS");
                    adapter.setItems(selectedItems);
                    break;
            }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The stored history and note are copied in only for a new profile; otherwise the editor
        // starts empty.
        if (newProfile) {
            // The cast requires getMatchingDiseases to return an ArrayList.
            selectedItems = (ArrayList<DiseaseItem>) toDiseaseItems(profile.getMedicalHistory());
            adapter.setItems(selectedItems);
            if (profile.getMedicalNote() != null) {
                noteInput.setText(profile.getMedicalNote());
            }
        }
        // The adapter is set again after any prefill.
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.lay_empty_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SelectPathologyActivity.class);
                intent.putParcelableArrayListExtra("KEY_SELECTED_ITEMS", selectedItems);
                startActivityForResult(intent, DISEASE_ITEMS_CODE);
            }
        });

        views.get(R.id.imb_add_medical_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both add controls open the same picker through the lay_empty_add click handler.
                views.get(R.id.lay_empty_add).performClick();
            }
        });

        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    ((ProfileEditActivity) activity).hideHeader();
                }
            }
        });
    }

    @Override
    public void setListener(ChangeListener listener) {
        ProfileEditSession session = ProfileEditSession.getInstance();
        ArrayList<MedicalHistoryInfo> medHistory = new ArrayList<>();
        // An empty or null selection saves an empty list, not null.
        if (!ListUtils.isEmpty(selectedItems)) {
            for (DiseaseItem item : selectedItems) {
                medHistory.add(new MedicalHistoryInfo(item));
            }
        }
        // The note is passed as typed, without trimming.
        session.setMedicalHistory(medHistory, noteInput.getText().toString());
        listener.onChanged();
    }

    @Override
    public boolean isScrollable() {
        // True only when the container scroll view is at its top.
        return views.get(R.id.sv_container).getScrollY() == 0;
    }

    @Override
    public void onItemDelete(int position) {
        // Keeps selectedItems aligned by position with the adapter's deletion, since this list is
        // what gets saved and sent to the picker.
        selectedItems.remove(position);
    }
}
