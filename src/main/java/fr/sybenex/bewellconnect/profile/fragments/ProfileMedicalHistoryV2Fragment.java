/*
 * Shows the current profile's disease list read-only, with the medical note as a list footer, or
 * an empty-state message when both are absent. Creation and reload both fetch the stored profile
 * and go through showHistory. showHistory rebuilds the adapter on each call and keeps a single
 * footer view across calls.
 */
package fr.sybenex.bewellconnect.profile.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.adapters.DiseaseItemAdapter;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * User profile - Medical History view mode
 */
public class ProfileMedicalHistoryV2Fragment extends BaseFragment {

    /**
     * Footer that holds the note; it is inflated and attached on the first non-empty showHistory
     * call, then reused so later reloads add no further footers.
     */
    View footerView;

    private ListView list;
    private ProfileListResponse profile;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_view_mode_any_framgent;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        list = views.getListView(R.id.lv_content);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Starts in the empty layout; showHistory switches to the list when there is anything to
        // show.
        list.setVisibility(View.GONE);
        views.getViewGroup(R.id.container_empty).setVisibility(View.VISIBLE);

        profile = Dao.profile().getCurrentProfile();
        showHistory(profile.getDiseasesList(), profile.getMedicalNote());
    }

    public void reload() {
        profile = Dao.profile().getCurrentProfile();
        showHistory(profile.getDiseasesList(), profile.getMedicalNote());
    }

    private void showEmptyState() {
        list.setVisibility(View.GONE);
        views.get(R.id.container_empty).setVisibility(View.VISIBLE);
        views.getTextView(R.id.container_empty_msg).setText(R.string.profile_no_medical_history);
    }

    private void showHistory(List<DiseaseItem> diseases, String medicalNote) {
        // Emptiness is tested on the untrimmed note: a note of only spaces skips the empty state,
        // then trims to "" so the list shows with the footer hidden.
        if (ListUtils.isEmpty(diseases) && (medicalNote == null || medicalNote.equals(""))) {
            showEmptyState();
            return;
        }

        // A null list with a non-empty note still needs an array for the adapter, so it becomes
        // empty and only the footer shows.
        if (diseases == null) {
            diseases = new ArrayList<>();
        }

        String note = medicalNote == null ? "" : medicalNote;
        note = note.trim();
        views.get(R.id.container_empty).setVisibility(View.GONE);
        list.setVisibility(View.VISIBLE);
        DiseaseItemAdapter diseaseItemAdapter = new DiseaseItemAdapter(getActivity(), diseases.toArray(new DiseaseItem[0]));
        list.setAdapter(diseaseItemAdapter);
        if (footerView == null) {
            // Inflated with a null parent because the list attaches it as a footer.
            footerView = getActivity().getLayoutInflater().inflate(R.layout.profile_medical_history_v2_footer_item, null);
            list.addFooterView(footerView);
        }


        // The footer is hidden rather than removed, so a later reload with a note can show it
        // again.
        if (TextUtils.isEmpty(note)) {
            footerView.setVisibility(View.GONE);
        } else {
            footerView.setVisibility(View.VISIBLE);

            TextView txtDiseaseName = (TextView) footerView.findViewById(R.id.txt_notes);
            txtDiseaseName.setText(note);
        }
    }

}
