/*
 * Lets the user enter or edit one baby scale measurement: weight, growth values, feeding details
 * and a list of behaviours. Three detail fragments share one container, and a tab indicator
 * attaches one and detaches the rest. Their values reach this activity as Otto bus events, which
 * fill babyScaleData and feedingInfo. If the starting intent carries a BabyScaleData, the activity
 * edits existing data and saving returns everything in the result intent. Otherwise it posts a new
 * measurement through the Dao with a loading dialog and returns the chosen date.
 */
package fr.sybenex.bewellconnect.mybabyscale.activities;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.babyscale.adapter.BehaviourGridAdapter;
import fr.sybenex.bewellconnect.values.FloatValue;
import fr.sybenex.bewellconnect.babyscale.events.GrowthValue;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.mybabyscale.dialogs.AddBehaviourDialog;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleDetailsFeedingFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleDetailsGrowthFragment;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleDetailsWeightFragment;
import fr.sybenex.bewellconnect.mygluco.views.ElvisTabIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.dialogs.LoadingDialog;
import fr.sybenex.bewellconnect.zbase.fragments.DateTimePickerFragment;
import fr.sybenex.bewellconnect.zbase.views.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BabyScaleEnterDataActivity extends BaseActivity implements AddBehaviourDialog.BehaviourSelectionListener {

    /**
     * Result extra keys, set only after a successful post: CHANGE_DATE always holds the
     * measurement Date, and ADD_WEIGHT_VALUE is true only when a nonzero weight was entered.
     */
    public static final String CHANGE_DATE = "change_date";
    public static final String ADD_WEIGHT_VALUE = "add_weight_value";

    DateTimePickerFragment.DateTimePickerListener dateTimeListener = new DateTimePickerFragment.DateTimePickerListener() {
        @Override
        public void onDateTimeSet(int year, int month, int day, int hour, int minute, SublimeRecurrencePicker.RecurrenceOption option, String s) {
            // Starts from the current time and overwrites only year to minute, so seconds and
            // milliseconds stay those of now. The month goes straight into Calendar.MONTH, so the
            // picker must report it zero-based.
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);

            date = calendar.getTime();
            updateDateView();
        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onDateTimeRequested() {
            // Reopens the same picker when it asks for the date and time again.
            showDatePicker();
        }
    };

    public FeedingInfo getFeedingInfo() {
        return feedingInfo;
    }

    /**
     * Created only on the post path in saveData, so it is null while editing existing data;
     * hideLoadingDialog allows for that.
     */
    protected LoadingDialog progressDialog;
    /**
     * Defaults to the moment the activity is created and changes only through the picker. Only new
     * entries use it.
     */
    private Date date = new Date();
    private View.OnClickListener saveClickListener;
    /**
     * True when the intent supplied a BabyScaleData. It hides the date row and makes save return a
     * result instead of posting.
     */
    private boolean hasExistingData;
    private BabyScaleData babyScaleData;
    private FeedingInfo feedingInfo;
    private ArrayList<String> behaviours;
    private ExpandableHeightGridView behaviourGrid;
    private BehaviourGridAdapter behaviourAdapter;
    private ElvisTabIndicator tabIndicator;

    /**
     * The index of each tag is the tab position passed to selectTab.
     */
    private String[] fragmentTags;


    private void addFragments() {
        fragmentTags = new String[]{"BabyScaleDetailsMeasurementFragment",
                "BabyScaleDetailsGrowthFragment",
                "BabyScaleDetailsFeedingFragment"};

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.add(R.id.lay_fragment_container, BabyScaleDetailsWeightFragment.newInstance(babyScaleData),
                "BabyScaleDetailsMeasurementFragment");
        transaction.add(R.id.lay_fragment_container, BabyScaleDetailsGrowthFragment.newInstance(babyScaleData),
                "BabyScaleDetailsGrowthFragment");
        transaction.add(R.id.lay_fragment_container, BabyScaleDetailsFeedingFragment.newInstance(),
                "BabyScaleDetailsFeedingFragment");


        transaction.commit();
        // Runs the add at once so that selectTab, called next, can find all three fragments by
        // tag.
        getFragmentManager().executePendingTransactions();

        selectTab(0);
    }

    /**
     * Requires at least one entered value. For example, weight 3.2 with everything else empty
     * passes. All zeros, null feeding info and no behaviours fail, and the save button then shows
     * an error toast.
     */
    private boolean hasData() {

        return babyScaleData.getBodyHeight() > 0
                || babyScaleData.getBodyWeight() > 0f
                || babyScaleData.getHeadCirc() > 0
                || feedingInfo != null
                || !behaviours.isEmpty();
    }

    private void updateBehaviourViews() {
        // Shows the add prompt when no behaviour is chosen and the behaviour grid when one or more
        // are.
        viewHolder.get(R.id.txt_add_data).setVisibility(behaviours.isEmpty() ? View.VISIBLE : View.GONE);
        viewHolder.get(R.id.lay_behaviour_info).setVisibility(behaviours.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void updateDateView() {
        // New entries show the chosen date. Existing data keeps its own date, so the date row and
        // its dividers are hidden.
        if (!hasExistingData) {
            String dateStr = DateUtils2.getOficialDateFormat(date);
            viewHolder.getTextView(R.id.txt_date).setText(dateStr);
        } else {
            viewHolder.get(R.id.date_top_divider).setVisibility(View.GONE);
            viewHolder.get(R.id.date_bottom_divider).setVisibility(View.GONE);
            viewHolder.get(R.id.lay_date).setVisibility(View.GONE);
        }
    }

    private void saveData() {
        // Edit mode: returns the edited holders keyed by their simple class names. Behaviours go
        // out under SELECTED_BEHAVIOURS, which differs from the key initData reads them from.
        if (hasExistingData) {
            Intent intent = new Intent();
            intent.putExtra(FeedingInfo.class.getSimpleName(), feedingInfo);
            intent.putExtra(BabyScaleData.class.getSimpleName(), babyScaleData);
            intent.putStringArrayListExtra("SELECTED_BEHAVIOURS", behaviours);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // New-entry mode: the loading dialog cannot be cancelled, and the post uses the
            // current profile with the source label "Manual Data".
            progressDialog = LoadingDialog.show(this, null, false);
            Dao.babyScale().postMeasurement(this, date, babyScaleData, feedingInfo, behaviours, "Manual Data", Dao.profile().getCurrentProfile(), new DataOperationListener() {
                @Override
                public void onDataError(Object data) {
                    // On failure the dialog closes and the activity stays open, so the user can
                    // try again.
                    super.onDataError(data);
                    hideLoadingDialog();
                }

                @Override
                public void onDataSuccess(Object data) {
                    super.onDataSuccess(data);
                    MixpanelTracker.getInstance().trackEvent("MEASURE_MANUAL_MYBABYSCALE");
                    // Updates profile values before finish, which closes the screen, while date
                    // and babyScaleData are still those of this post.
                    updateProfileMeasures();
                    hideLoadingDialog();
                    Toast.makeText(BabyScaleEnterDataActivity.this, R.string.general_measurement_send_succesfully, Toast.LENGTH_SHORT).show();

                    Intent intent = new Intent();
                    intent.putExtra(CHANGE_DATE, date);
                    if (babyScaleData.getBodyWeight() != 0) {
                        intent.putExtra(ADD_WEIGHT_VALUE, true);
                    }
                    setResult(RESULT_OK, intent);
                    finish();

                }
            });
        }
    }

    private void refreshBehaviourList() {

        // Builds a fresh adapter for each change, passing the same list as both the items and the
        // selection. The grid is disabled, so it only displays and is edited through the dialog.
        behaviourAdapter = new BehaviourGridAdapter(this, behaviours, behaviours, false);
        behaviourGrid.setAdapter(behaviourAdapter);
        behaviourGrid.setExpanded(true);
        behaviourGrid.setEnabled(false);
        updateBehaviourViews();
    }

    private void showBehaviourDialog() {
        AddBehaviourDialog.Builder builder = new AddBehaviourDialog.Builder();
        builder.withContext(this);
        // Preselects the current behaviours. The new list comes back through
        // onBehaviourDataSelected, which this activity implements for the dialog.
        builder.setSelectedData(behaviours);
        builder.setTitle(R.string.babyscale_behaviour_information);
        builder.setTitleColorRes(R.color.baby_scale);
        AddBehaviourDialog dialog = builder.build();
        dialog.show(this);
    }

    private void showDatePicker() {
        DateTimePickerFragment picker = new DateTimePickerFragment();
        picker.setListener(dateTimeListener);
        picker.enableTimeSelection();
        picker.setColor(R.color.baby_scale);
        picker.show(getFragmentManager(), "SUBLIME_PICKER");
    }

    private void updateProfileMeasures() {
        ProfileListResponse profile = Dao.profile().getCurrentProfile();
        // The refresh flag is saved even when the time check below skips the profile update.
        Dao.profile().saveRefreshFlag(true);

        if (profile.getId().equals(Dao.profile().getCurrentProfile().getId())) {
            Calendar now = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            // Compares only the minute fields within the same hour. Now 14:05 with a measure at
            // 14:04 gives 1 and updates. A measure at 13:59 fails the hour test. A later minute
            // gives a negative diff, which also passes.
            int minuteDiff = now.get(Calendar.MINUTE) - calendar.get(Calendar.MINUTE);


            // Only measures taken just now update the profile's current values
            if (DateUtils2.isToday(date) && now.get(Calendar.HOUR_OF_DAY) == calendar.get(Calendar.HOUR_OF_DAY) && minuteDiff < 2) {

                // Weight is stored as entered. Height goes through a length UnitValue filled from
                // the selected unit before storing.
                if (babyScaleData.getBodyWeight() > 0) {
                    profile.setSVWeight(babyScaleData.getBodyWeight());
                }
                if (babyScaleData.getBodyHeight() > 0) {
                    UnitValue height = Units.length();
                    height.setFromSelectedUnit(babyScaleData.getBodyHeight());
                    profile.setSVHeight((float) height.getValue());
                }

            }
        }
    }

    private void selectTab(int position) {
        // A position past the last tag is ignored. Otherwise every other fragment is detached and
        // the chosen one attached, all in one transaction.
        if (position >= fragmentTags.length) {
            return;
        }
        Fragment fragment = getFragmentManager().findFragmentByTag(fragmentTags[position]);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        for (int i = 0; i < fragmentTags.length; i++) {

            if (i != position) {
                transaction.detach(getFragmentManager().findFragmentByTag(fragmentTags[i]));
            }
        }
        transaction.attach(fragment);
        transaction.commit();
        getFragmentManager().executePendingTransactions();
    }


    @Override
    protected void setupListeners() {
        super.setupListeners();

        viewHolder.get(R.id.lay_date).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Date editing is disabled for existing data, whose date row is hidden anyway.
                if (!hasExistingData) {
                    showDatePicker();
                }
            }
        });
        viewHolder.get(R.id.imb_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBehaviourDialog();
            }
        });

        tabIndicator.setOnTabChangeListener(new ElvisTabIndicator.TabChangeListener() {
            @Override
            public void onTabSelected(int position) {
                selectTab(position);
            }
        });

        // Assigned here and handed to the header in initData, so this must run first or the header
        // button gets a null listener.
        saveClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hasData()) {
                    saveData();
                } else {
                    Toast.makeText(BabyScaleEnterDataActivity.this, R.string.babyscale_add_data_error, Toast.LENGTH_SHORT).show();
                }
            }
        };
        viewHolder.get(R.id.lay_add_data).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBehaviourDialog();
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_babyscale_manual_data;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        tabIndicator = (ElvisTabIndicator) viewHolder.get(R.id.indicator);
        behaviourGrid = (ExpandableHeightGridView) viewHolder.get(R.id.gv_behaviour);
    }

    protected void hideLoadingDialog() {
        // Null whenever saveData's post path has not run.
        if (progressDialog == null) {
            return;
        }
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onBehaviourDataSelected(ArrayList<String> data) {
        // Replaces the list wholesale with the dialog's selection, then rebuilds the grid.
        behaviours = data;
        refreshBehaviourList();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in initData, so the destroyed activity stops receiving bus
        // events.
        BusProvider.getBus().unregister(this);
    }

    /**
     * Bus handlers: each overwrites the matching part of the pending measurement with the latest
     * posted value. All of them write into babyScaleData, which initData creates before
     * addFragments.
     */
    @Subscribe
    public void setDetailsInfo(FeedingInfo data) {
        this.feedingInfo = data;
    }

    @Subscribe
    public void setGrowthData(GrowthValue data) {
        // Head circumference and body height arrive together, so each growth event replaces both.
        babyScaleData.setHeadCirc(data.getHeadCirc());
        babyScaleData.setBodyHeight(data.getBodyHeight());
    }

    @Subscribe
    public void setWeightData(FloatValue data) {
        babyScaleData.setBodyWeight(data.getValue());
    }

    @Override
    protected void initData() {
        super.initData();
        BusProvider.getBus().register(this);

        PageHeaders.newPageHeaderWithCurrentProfile(Module.BABYSCALE, this)
                .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)
                .build();

        babyScaleData = (BabyScaleData) getIntent().getSerializableExtra(BabyScaleData.class.getSimpleName());
        feedingInfo = (FeedingInfo) getIntent().getSerializableExtra(FeedingInfo.class.getSimpleName());
        // Behaviours are read under the simple name of ArrayList. A missing list becomes empty, so
        // later isEmpty checks are safe.
        behaviours = getIntent().getStringArrayListExtra(ArrayList.class.getSimpleName());

        if (behaviours == null) {
            behaviours = new ArrayList<>();
        }

        // A supplied BabyScaleData means edit mode. Otherwise an empty holder is created, so the
        // fragments and bus handlers never see null.
        if (babyScaleData != null) {
            hasExistingData = true;
        } else {
            babyScaleData = new BabyScaleData();
            hasExistingData = false;
        }
        // Order matters: the date view needs hasExistingData, the fragments need babyScaleData,
        // and the behaviour grid needs the non-null list.
        updateDateView();
        addFragments();
        refreshBehaviourList();


    }
}
