/*
 * Shows oxygen saturation (SpO2) and pulse summaries, their period averages and the user's goal
 * thresholds. When the page becomes visible, setMenuVisibility shows both average panels again and
 * rebuilds every presenter, keyed "SpO2" or "HR". A no-data TextEvent arriving on the bus with one
 * of those keys hides the matching average panel, and the fragment receives these events only
 * between onResume and onPause. Goal texts come from the current profile in updateGoals, which
 * runs after creation and again when the edit-goals screen returns RESULT_OK. updateGoals relies
 * on goalItems being filled in linkUI first.
 */
package fr.sybenex.bewellconnect.myoxy.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewTreeObserver;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.common.bus.TextEvent;
import fr.sybenex.bewellconnect.common.summary.AveragePresenter;
import fr.sybenex.bewellconnect.common.summary.AverageViewHolder;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementsPresenter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.goals.oxygen.GoalsRepository;
import fr.sybenex.bewellconnect.myoxy.data.OxyLevelSummaryAvgConverter;
import fr.sybenex.bewellconnect.myoxy.data.OxyLevelSummaryConverter;
import fr.sybenex.bewellconnect.myoxy.data.OxyPulseSummaryConverter;
import fr.sybenex.bewellconnect.myoxy.editgoals.MyOxyEditGoalsActivity;
import fr.sybenex.bewellconnect.mytensio.data.PulseConverter;
import fr.sybenex.bewellconnect.mytensio.views.TensioGoalItem;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.Events;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV2;

public class OxySummaryFragment extends BaseFragment {

    public static final String TAG = "OxySummaryFragment";

    /**
     * Subtracted from the green heart-rate maximum to get the shown upper bound; for example a
     * maximum of 100 displays as "…-99 bpm".
     */
    private static final int DECREASE = 1;

    /**
     * Request code for the edit-goals screen, passed to the warning dialog and checked again in
     * onActivityResult.
     */
    private static final int EDIT_GOAL = 10;

    /**
     * Filled in linkUI in this order: SpO2 normal, SpO2 danger, pulse normal, pulse danger.
     * alignGoalLineCounts pairs index 0 with 1 and index 2 with 3.
     */
    private TensioGoalItem[] goalItems;

    /**
     * Builds a new holder and presenter on every call, so a date-switcher change simply reloads
     * the average from scratch. The key "HR" matches the text onNoDataReceived checks before
     * hiding this panel.
     */
    private void setupPulseAverage() {
        AverageViewHolder holder = new AverageViewHolder(views.get(R.id.lay_pulse_avg));
        holder.setLoadingColor(R.color.oxy);
        PulseConverter converter = new PulseConverter(getResources());
        AveragePresenter presenter = new AveragePresenter(holder, converter, "HR");
        presenter.loadAverage();
    }

    private void setupPulseSummary() {
        OxyPulseSummaryConverter converter = new OxyPulseSummaryConverter(getActivity());
        MeasurementGroupView pulse = new MeasurementGroupView(views.get(R.id.lay_pulse), R.drawable.ic_manual_data_heart, R.string.general_pulse);
        pulse.setArrowResId(R.drawable.ic_measurement_summary_arrow);
        pulse.setProgressWheelColor(R.color.oxy);
        MeasurementsPresenter pulsePresenter = new MeasurementsPresenter(pulse, converter, "HR");
        pulsePresenter.loadMeasurements();
    }

    private void hideOxyAverage() {
        views.get(R.id.lay_oxy_avg).setVisibility(View.GONE);
    }

    private void hidePulseAverage() {
        views.get(R.id.lay_pulse_avg).setVisibility(View.GONE);
    }

    private void showOxyAverage() {
        views.get(R.id.lay_oxy_avg).setVisibility(View.VISIBLE);
    }

    private void showPulseAverage() {
        views.get(R.id.lay_pulse_avg).setVisibility(View.VISIBLE);
    }

    /**
     * Both switchers share the view id avg_date_switcher_v2, so each is looked up inside its own
     * panel. Each gets a distinct state key. The listener ignores the dates it receives and just
     * rebuilds the average.
     */
    private void setupOxyDateSwitcher() {
        DateSwitcherV2 dateSwitcher = (DateSwitcherV2) views.get(R.id.lay_oxy_avg).findViewById(R.id.avg_date_switcher_v2);
        dateSwitcher.setModuleColor(R.color.oxy);
        dateSwitcher.setStateKey(getString(R.string.dsv2_oxy_level_avg));
        dateSwitcher.setOnDateIntervalChangedListener((reference, startDate, endDate) -> setupOxyAverage());
    }

    private void setupPulseDateSwitcher() {
        DateSwitcherV2 dateSwitcher = (DateSwitcherV2) views.get(R.id.lay_pulse_avg).findViewById(R.id.avg_date_switcher_v2);
        dateSwitcher.setModuleColor(R.color.oxy);
        dateSwitcher.setStateKey(getString(R.string.dsv2_oxy_pulse_avg));
        dateSwitcher.setOnDateIntervalChangedListener((reference, startDate, endDate) -> setupPulseAverage());
    }

    // Pads the shorter title of each goal pair with a line break so both items line up
    private void alignGoalLineCounts() {
        // Line counts are only known after layout, so the comparison waits for a global layout
        // pass. Example: if item 0 wraps to 1 line and item 1 to 2, item 0 gets a trailing "\n".
        // The listener removes itself after one pass, so each call adds at most one line break per
        // pair.
        goalItems[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount1 = goalItems[0].getTxtLine1().getLineCount();
                int lineCount2 = goalItems[1].getTxtLine1().getLineCount();
                if (lineCount1 < lineCount2) {
                    goalItems[0].setLine1Text(goalItems[0].getLine1Text() + "\n");
                } else if (lineCount1 > lineCount2) {
                    goalItems[1].setLine1Text(goalItems[1].getLine1Text() + "\n");
                }
                goalItems[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        goalItems[2].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int lineCount1 = goalItems[2].getTxtLine1().getLineCount();
                int lineCount2 = goalItems[3].getTxtLine1().getLineCount();
                if (lineCount1 < lineCount2) {
                    goalItems[2].setLine1Text(goalItems[2].getLine1Text() + "\n");
                } else if (lineCount1 > lineCount2) {
                    goalItems[3].setLine1Text(goalItems[3].getLine1Text() + "\n");
                }
                goalItems[2].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * Called each time the page becomes visible; loads the grouped summaries first, then both
     * averages.
     */
    private void loadSummaries() {
        setupPulseSummary();
        setupOxySummary();
        setupOxyAverage();
        setupPulseAverage();
    }

    /**
     * Same flow as the pulse average, but keyed "SpO2", the text onNoDataReceived uses to hide
     * this panel.
     */
    private void setupOxyAverage() {
        AverageViewHolder holder = new AverageViewHolder(views.get(R.id.lay_oxy_avg));
        holder.setLoadingColor(R.color.oxy);
        OxyLevelSummaryAvgConverter converter = new OxyLevelSummaryAvgConverter();
        AveragePresenter presenter = new AveragePresenter(holder, converter, "SpO2");
        presenter.loadAverage();
    }

    private void setupOxySummary() {
        OxyLevelSummaryConverter summaryConverter = new OxyLevelSummaryConverter(getActivity());
        MeasurementGroupView oxy = new MeasurementGroupView(views.get(R.id.lay_oxy), R.drawable.ic_oxygen_level_manual_data, R.string.spo2_label);
        oxy.setArrowResId(R.drawable.ic_measurement_summary_arrow);
        oxy.setProgressWheelColor(R.color.oxy);
        MeasurementsPresenter oxyPresenter = new MeasurementsPresenter(oxy, summaryConverter, "SpO2");
        oxyPresenter.loadMeasurements();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myoxy_summary_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        goalItems = new TensioGoalItem[4];
        goalItems[0] = (TensioGoalItem) views.get(R.id.goal_spo_normal);
        goalItems[1] = (TensioGoalItem) views.get(R.id.goal_spo_danger);
        goalItems[2] = (TensioGoalItem) views.get(R.id.goal_pulse_normal);
        goalItems[3] = (TensioGoalItem) views.get(R.id.goal_pulse_danger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK for the EDIT_GOAL request tells other bus subscribers the goals changed
        // and redraws the texts. A cancelled edit leaves the shown goals untouched.
        if (requestCode == EDIT_GOAL && resultCode == Activity.RESULT_OK) {
            BusProvider.getBus().post(new Events.GoalChanged());
            updateGoals();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait is forced only while this page is the one marked visible to the user.
        if (getUserVisibleHint() == true) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Logs.d(fr.sybenex.bewellconnect.myoxy.fragments.OxySummaryFragment.class.getSimpleName(), "###@ onConfigurationChanged() SCREEN_ORIENTATION_PORTRAIT " + hashCode());
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        updateGoals();
    }

    @com.squareup.otto.Subscribe
    public void onNoDataReceived(TextEvent event) {
        // The text is compared with the presenter keys; any other text is ignored and leaves both
        // panels as they are.
        if (event.getText().equals("SpO2")) {
            hideOxyAverage();
        } else if (event.getText().equals("HR")) {
            hidePulseAverage();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with the register in onResume, so no-data events are not
        // delivered while paused.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.ibtn_edit_goals).setOnClickListener(v -> {
            // A profile with an enrollment gets the locked-goals dialog, which is given no request
            // code. Otherwise the warning dialog receives this fragment and EDIT_GOAL, the request
            // code that onActivityResult checks.
            if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
                GoalDialogs.showLockedGoalsDialog(getActivity(), MyOxyEditGoalsActivity.class, Module.OXY);
            } else {
                GoalDialogs.showEditGoalsWarningDialog(activity,
                        OxySummaryFragment.this,
                        MyOxyEditGoalsActivity.class,
                        Module.OXY, EDIT_GOAL);
            }
        });
        setupOxyDateSwitcher();
        setupPulseDateSwitcher();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Both panels are shown again before loading, because a no-data event on an earlier visit
        // may have hidden them.
        if (menuVisible) {
            showOxyAverage();
            showPulseAverage();
            loadSummaries();
        }
    }

    public void updateGoals() {
        // Both goal sources are built from the current profile on every call, so a changed profile
        // is picked up the next time this runs.
        GoalsRepository goalGradingTable = new GoalGradingTable(Dao.profile().getCurrentProfile());
        HeartRateGoals heartRateGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());

        GoalSettings spoGoals = goalGradingTable.getOxygenGoal();

        // Uses the first green and first red entries, so both lists must be non-empty. The int
        // cast truncates. Example: green from 95.0 displays as "> 94%", and red to 90.0 displays
        // as "< 90%".
        int spoNormal = (int) (spoGoals.green.get(0).from - 1.0);
        int spoDanger = (int) spoGoals.red.get(0).to;

        goalItems[0].setLine2Text("> " + spoNormal + "%");
        goalItems[1].setLine2Text("< " + spoDanger + "%");

        // Example: a green minimum of 60 and a maximum of 100 display as "60-99 bpm".
        int pulseNormalMin = (int) heartRateGoals.getGreenMin();
        int pulseNormalMax = (int) heartRateGoals.getGreenMax();

        goalItems[2].setLine2Text(
                pulseNormalMin + "-" + (pulseNormalMax - DECREASE) + " bpm");

        // The danger text shows one below the hypo limit; for example a limit of 120 displays as
        // "> 119" followed by the unit string.
        int pulseDanger = (int) heartRateGoals.getHypoLimit();

        goalItems[3].setLine2Text("> " + (pulseDanger - 1) + " " + getString(R.string.unit_bpm));

        // Titles are set after the values, then the line alignment is queued for the next layout
        // pass.
        goalItems[0].setLine1Text(getString(R.string.general_goal_normal_spo));
        goalItems[1].setLine1Text(getString(R.string.general_goal_danger_spo));
        goalItems[2].setLine1Text(getString(R.string.general_goal_normal_pulse));
        goalItems[3].setLine1Text(getString(R.string.general_goal_danger_pulse));
        alignGoalLineCounts();
    }
}
