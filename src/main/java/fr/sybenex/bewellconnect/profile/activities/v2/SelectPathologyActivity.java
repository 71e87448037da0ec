/*
 * Lets the user pick medical-history entries from disease categories shown in a list with pinned
 * section headers. The categories come from a cache in Dao.profile() when that cache was stored
 * for the current profile; otherwise fetchMedicalHistoryList loads them and refreshes the cache.
 * Entries passed in through KEY_SELECTED_ITEMS seed the adapter. Tapping one entry posts it on the
 * event bus, while the select button returns the adapter's selection as the activity result. The
 * activity registers with the bus in initData and unregisters in onDestroy.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.squareup.otto.Bus;

import de.halfbit.pinnedsection.PinnedSectionListView;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.adapters.PathologyAdapter;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseItem;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalListResponse;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.Events;

import java.util.ArrayList;
import java.util.List;

public class SelectPathologyActivity extends BaseActivity {

    private PinnedSectionListView listView;
    private PathologyAdapter adapter;
    private ProgressWheel progressWheel;
    private Bus bus;


    /**
     * The same extra key carries the incoming preselection and the returned list.
     */
    public static final String KEY_SELECTED_ITEMS = "KEY_SELECTED_ITEMS";

    /**
     * Starts empty so the activity holds a list when no extras are passed.
     */
    private ArrayList<DiseaseItem> selectedItems = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_pathology;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        // The casts assume the layout declares these ids with these view types.
        listView = (PinnedSectionListView) viewHolder.get(R.id.listView);
        progressWheel = (ProgressWheel) viewHolder.get(R.id.progressBar);
    }

    @Override
    protected void initData() {
        super.initData();
        // This registration is paired with the unregister call in onDestroy, and the two must stay
        // in step.
        bus = BusProvider.getBus();
        bus.register(this);

        PageHeaders.newPageHeader(Module.PROFILE, this, R.string.profile_medical_history_lbl).build();

        // With no extras the empty default list stays; with extras, the list stored under
        // KEY_SELECTED_ITEMS replaces it, and Bundle returns null if that key is absent.
        if (getIntent().getExtras() != null) {
            selectedItems = getIntent().getExtras().getParcelableArrayList(KEY_SELECTED_ITEMS);
        }

        loadDiseases();

    }

    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Each call builds a new adapter from selectedItems and sets it on the list, replacing any
     * earlier adapter.
     */
    private void populateDiseases(List<DiseaseCategoryItem> diseaseCategories) {
        List<DiseaseItem> diseaseItems = new ArrayList<>();
        for (DiseaseCategoryItem diseaseCategoryItem : diseaseCategories) {
            diseaseItems.addAll(diseaseCategoryItem.getDiseases());
        }

        adapter = new PathologyAdapter(this, diseaseCategories, selectedItems);
        listView.setDividerHeight(1);
        listView.setAdapter(adapter);
    }


    @Override
    protected void setupListeners() {
        super.setupListeners();
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // entries of type 1 cannot be picked
                if ( adapter.getItem(position).getType() == 1 ) {
                    return;
                }
                // A pickable entry is posted to bus listeners as an add event, and the screen
                // closes without setting a result.
                bus.post(new Events.MedicalHistoryItemAddEvent(adapter.getItem(position)));

                finish();
            }
        });
        viewHolder.get(R.id.tv_select).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once the list is shown, the adapter's current selection becomes both the field
                // value and the result extra.
                if (adapter != null) {
                    selectedItems = adapter.getSelectedItems();
                }
                // If the list never loaded, adapter is still null and the preselection passed in
                // is returned unchanged.
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(KEY_SELECTED_ITEMS, selectedItems);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * The cache is used only when it is non-null, non-empty and stored under the current profile's
     * id. Otherwise the list is fetched, and the progress wheel shows until the fetch succeeds or
     * fails.
     */
    public void loadDiseases() {
        final String currentProfile = Dao.profile().getCurrentProfile().getId();
        String savedProfileId = Dao.profile().getDiseaseCategoriesLanguage();
        List<DiseaseCategoryItem> diseaseCategoryItems = Dao.profile().getDiseaseCategories();
        if (diseaseCategoryItems != null && !diseaseCategoryItems.isEmpty() && currentProfile.equals(savedProfileId)) {
            populateDiseases(diseaseCategoryItems);
        } else {
            showProgress();
            Dao.profile().fetchMedicalHistoryList(currentProfile, new DataOperationListener<MedicalListResponse, Exception>() {
                @Override
                public void onDataSuccess(MedicalListResponse response) {
                    super.onDataSuccess(response);
                    // Saving the categories and recording the profile id happen before the null
                    // check, so a response without categories is still stored.
                    Dao.profile().saveDiseaseCategories(response.getCategories());
                    Dao.profile().setDiseaseCategoriesLanguage(currentProfile);
                    if (response.getCategories() != null) {
                        populateDiseases(response.getCategories());
                    }
                    // The wheel is hidden on both the success path and the error path.
                    hideProgress();
                }

                @Override
                public void onDataError(Exception exception) {
                    super.onDataError(exception);
                    hideProgress();
                }
            });
        }
    }


    public static final String NO_DISEASE_ITEM_KEY = "NO_DISEASE_ITEM_KEY";
    public static final String DISEASE_ITEM_KEY = "DISEASE_ITEM_KEY";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bus.unregister(this);
    }
}
