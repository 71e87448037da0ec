/*
 * Shows the details screen for a glucose entry: a tab bar swaps between a measurement fragment and
 * a medication fragment that share one container, while two grids list the day-level and
 * time-slot-level additional info. Both info lists start from the launching intent's extras. They
 * are replaced through AddTimeslotInfoDialog, which calls back onInfoSelected. The header's
 * validate button reads the medication fragment's selection and returns it with both info lists as
 * an OK result. The header is built in initData with saveListener, so setupListeners has to have
 * run before initData.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mygluco.adapters.AdditionalInfoAdapter;
import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;
import fr.sybenex.bewellconnect.mygluco.dialogs.AddTimeslotInfoDialog;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoDetailsMeasurementFragment;
import fr.sybenex.bewellconnect.mygluco.fragments.GlucoDetailsMedicationFragment;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class GlucoDetailsActivity extends BaseActivity implements AddTimeslotInfoDialog.InfoSelectedListener {

    /**
     * Extra keys; the day and time-slot keys are used both to read the lists in readIntentExtras
     * and to send them back in returnResult, so the caller reads its result under the same names
     * it sent.
     */
    public static final String
            MEASUREMENT_TIMESTAMP_KEY = "MEASUREMENT_TIMESTAMP_KEY",
            DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY = "DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY",
            DETAILS_ADDITIONAL_DAY_INFO_KEY = "DETAILS_ADDITIONAL_DAY_INFO_KEY";

    private ElvisTabIndicator tabIndicator;
    /**
     * Index 0 is the measurement fragment's tag and index 1 the medication fragment's; these
     * indexes are also the tab positions that showFragment receives.
     */
    private String[] fragmentTags;
    /**
     * Replaced from the intent extras on start and again from the medication fragment when saving.
     */
    private ArrayList<Medication> selectedMedications = new ArrayList<>();
    private ExpandableHeightGridView slotInfoGrid, dayInfoGrid;
    /**
     * Both lists start empty, so updateVisibility has lists to test even when the intent has no
     * extras; each is later replaced as a whole rather than edited in place.
     */
    private List<String> timeslotInfo = new ArrayList<>(), dayInfo = new ArrayList<>();
    private AdditionalInfoAdapter slotInfoAdapter, dayInfoAdapter;
    private TextView addTimeslotText, addDayText;
    private View.OnClickListener saveListener;

    /**
     * Only the measurement fragment gets arguments, and they are the whole intent extras bundle;
     * the medication fragment is created without any.
     */
    private void addFragments() {
        fragmentTags = new String[]{
                GlucoDetailsMeasurementFragment.class.getSimpleName(),
                GlucoDetailsMedicationFragment.class.getSimpleName()};

        // Fragments restored with the activity are already in the manager under these tags.
        if (getFragmentManager().findFragmentByTag(fragmentTags[0]) != null)
            return;

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        GlucoDetailsMeasurementFragment measurementFragment = new GlucoDetailsMeasurementFragment();
        setFragmentArguments(measurementFragment);

        // Both fragments go into the same container, so both would show; onResume calls
        // showFragment, which detaches all but the selected one.
        transaction.add(R.id.lay_fragment_container, measurementFragment, fragmentTags[0]);
        transaction.add(R.id.lay_fragment_container, new GlucoDetailsMedicationFragment(), fragmentTags[1]);

        transaction.commit();
    }

    /**
     * Makes the fragment at position the only attached one in a single transaction: for position 1
     * the measurement fragment (tag 0) is detached and the medication fragment (tag 1) attached.
     */
    private void showFragment(int position) {
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTags[position]);

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        for (int i = 0; i < fragmentTags.length; i++)
            if (i != position)
                transaction.detach(getFragmentManager().findFragmentByTag(fragmentTags[i]));

        transaction.attach(fragment);
        transaction.commit();
        // Runs the commit at once rather than later on the main thread, so the switch is done
        // before this method returns.
        getFragmentManager().executePendingTransactions();
    }

    private void setFragmentArguments(GlucoDetailsMeasurementFragment fragment) {
        fragment.setArguments(getIntent().getExtras());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gluco_details_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        tabIndicator = (ElvisTabIndicator) viewHolder.get(R.id.indicator);
        slotInfoGrid = (ExpandableHeightGridView) viewHolder.get(R.id.gv_slotInfo);
        dayInfoGrid = (ExpandableHeightGridView) viewHolder.get(R.id.gv_dayInfo);
        addDayText = viewHolder.getTextView(R.id.txt_add_day_details);
        addTimeslotText = viewHolder.getTextView(R.id.txt_add_timeslot_details);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                showFragment(position);
            }
        });
        // Kept in a field because initData hands it to the header's validate button.
        saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment medsFragment = getFragmentManager().findFragmentByTag(fragmentTags[1]);
                // The cast relies on tag 1 being the GlucoDetailsMedicationFragment added in
                // addFragments; the list is held as an ArrayList because returnResult sends it as
                // a parcelable array list extra.
                selectedMedications = (ArrayList<Medication>) ((GlucoDetailsMedicationFragment) medsFragment).getSelectedMedications();
                if (selectedMedications == null)
                    finish();
                returnResult();
            }
        };
        viewHolder.get(R.id.txt_add_timeslot_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddInfoDialog(false);
            }
        });

        viewHolder.get(R.id.txt_add_day_details).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddInfoDialog(true);
            }
        });

        viewHolder.getImageButton(R.id.imb_editDayInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddInfoDialog(true);
            }
        });
        viewHolder.getImageButton(R.id.imb_editSlotInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddInfoDialog(false);
            }
        });
    }

    /**
     * Sends the medication selection and both info lists back with RESULT_OK and closes the
     * screen; the casts expect the info lists to be ArrayLists.
     */
    private void returnResult() {
        Intent intent = new Intent();
        // Same literal key that readIntentExtras reads, so the caller gets back lists in the same
        // shape it sent.
        intent.putParcelableArrayListExtra("DETAILS_MEDICAL_SELECTED_LIST_KEY", selectedMedications);
        intent.putStringArrayListExtra(DETAILS_ADDITIONAL_DAY_INFO_KEY, (ArrayList<String>) dayInfo);
        intent.putStringArrayListExtra(DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY, (ArrayList<String>) timeslotInfo);
        setResult(Activity.RESULT_OK, intent);
        finish();

    }

    /**
     * isForDay picks the list passed as already selected, the title and the dialog's day type, and
     * the same flag comes back through onInfoSelected to say which list to replace.
     */
    private void showAddInfoDialog(boolean isForDay) {
        AddTimeslotInfoDialog.Builder builder = new AddTimeslotInfoDialog.Builder();
        builder.withContext(this);
        builder.withSelectedInfo(isForDay ? dayInfo : timeslotInfo);
        builder.setTitle(isForDay ? R.string.mygluco_day_additional_info : R.string.mygluco_time_slot_additional_info);
        builder.withDayType(isForDay);

        builder.build().show(GlucoDetailsActivity.this);
    }

    @Override
    protected void initData() {
        // saveListener must already be set here, because the validate button receives the field's
        // value at this moment.
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).addExtraButton(R.drawable.ic_top_bar_validate, saveListener).build();
        readIntentExtras();
        updateVisibility();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addFragments();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the selected tab on every resume, which also detaches the fragment that
        // addFragments added but the tab does not show.
        showFragment(tabIndicator.getSelectedIndex());
    }

    // Reads the selected medications and the additional info lists from the intent extras.
    public void readIntentExtras() {
        // Without extras the lists stay empty and neither grid gets an adapter.
        if (getIntent().getExtras() != null) {
            // Read under the same literal key that returnResult writes, while the two info lists
            // use the public constants.
            selectedMedications = (ArrayList<Medication>) getIntent().getExtras().get("DETAILS_MEDICAL_SELECTED_LIST_KEY");
            timeslotInfo = getIntent().getExtras().getStringArrayList(DETAILS_ADDITIONAL_TIMESLOT_INFO_KEY);
            dayInfo = getIntent().getExtras().getStringArrayList(DETAILS_ADDITIONAL_DAY_INFO_KEY);
            setupTimeslotInfo();
            setupDayInfo();
        }
    }

    /**
     * Returns the live list rather than a copy.
     */
    public List<Medication> getSelectedMedications() {
        return selectedMedications;
    }

    /**
     * Stores a copy, so later changes to the caller's list do not reach this activity.
     */
    public void setSelectedMedications(List<Medication> list) {
        selectedMedications = new ArrayList<Medication>(list);
    }


    @Override
    public void onInfoSelected(List<String> infoList, boolean isForDay) {
        if (isForDay) {
            dayInfo = infoList;
            setupDayInfo();
        } else {
            timeslotInfo = infoList;
            setupTimeslotInfo();
        }
        updateVisibility();
    }

    /**
     * A new adapter is built each time because the field may now point to a different list object;
     * the grid is expanded and disabled, leaving changes to the edit button and the dialog.
     */
    private void setupDayInfo() {
        dayInfoAdapter = new AdditionalInfoAdapter(this, dayInfo, false, dayInfo, false);
        dayInfoGrid.setAdapter(dayInfoAdapter);
        dayInfoGrid.setExpanded(true);
        dayInfoGrid.setEnabled(false);
        updateVisibility();

    }

    /**
     * Same steps as setupDayInfo for the time-slot list; the only argument that differs is the
     * third, true here.
     */
    private void setupTimeslotInfo() {
        slotInfoAdapter = new AdditionalInfoAdapter(this, timeslotInfo, true, timeslotInfo, false);
        slotInfoGrid.setAdapter(slotInfoAdapter);
        slotInfoGrid.setExpanded(true);
        slotInfoGrid.setEnabled(false);
        updateVisibility();

    }

    /**
     * Each list toggles between its add prompt and its edit layout: an empty day list shows
     * txt_add_day_details and hides lay_editDayInfo, and one entry or more does the opposite.
     */
    private void updateVisibility() {
        addDayText.setVisibility(dayInfo.isEmpty() ? View.VISIBLE : View.GONE);
        addTimeslotText.setVisibility(timeslotInfo.isEmpty() ? View.VISIBLE : View.GONE);
        viewHolder.get(R.id.lay_editSlotInfo).setVisibility(timeslotInfo.isEmpty() ? View.GONE : View.VISIBLE);
        viewHolder.get(R.id.lay_editDayInfo).setVisibility(dayInfo.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
