/*
 * Shows the ECG heart-rate summary: a pulse indicator, a pulse average over a range picked with a
 * date switcher, and two goal cards showing the normal and danger ranges. The goal texts are
 * rebuilt from the current profile on creation, on page selection and on return from the goal
 * editor. The pulse views are rebuilt each time the fragment becomes menu-visible. The goal cards
 * are held in goalItems, which linkUI fills and which refreshGoals and the layout listener index
 * directly.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.content.Intent;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.common.summary.AverageViewHolder;
import fr.sybenex.bewellconnect.common.summary.AveragePresenter;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementsPresenter;
import fr.sybenex.bewellconnect.myecg.activities.EcgChangeGoalsActivity;
import fr.sybenex.bewellconnect.mytensio.data.PulseConverter;
import fr.sybenex.bewellconnect.mytensio.views.TensioGoalItem;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherReference;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV2;

import java.util.Date;

public class EcgSummaryFragment extends BaseFragment implements OnPageSelectedListener {

    public static final String TAG = EcgSummaryFragment.class.getSimpleName();

    /**
     * Request code passed to the goal-edit warning dialog; onActivityResult matches it to refresh
     * the goals.
     */
    public static final int REQ_CODE_CHANGE_GOALS = 111;

    /**
     * Index 0 is the normal-range card and index 1 is the danger card.
     */
    private TensioGoalItem[] goalItems;

    private void setupDateSwitcher() {
        DateSwitcherV2 pulseDateSwitcher = (DateSwitcherV2) views.get(R.id.lay_pulse_avg).findViewById(R.id.avg_date_switcher_v2);
        pulseDateSwitcher.setModuleColor(R.color.ecg);
        pulseDateSwitcher.setStateKey(getString(R.string.dsv2_tensio_pulse_avg));
        // Each interval change rebuilds the average from scratch through updatePulseAverage.
        pulseDateSwitcher.setOnDateIntervalChangedListener(
                new DateSwitcherV2.DateIntervalListener() {
                    @Override
                    public void onIntervalChanged(DateSwitcherReference view, Date startDate, Date endDate) {
                        updatePulseAverage();
                    }
                });
    }

    /**
     * Builds a new holder, converter and presenter on every call and asks the presenter to load
     * the average for the "HR" key; nothing is cached between calls.
     */
    private void updatePulseAverage() {
        AverageViewHolder viewHolder = new AverageViewHolder(views.get(R.id.lay_pulse_avg));
        viewHolder.setAvgTextSize(getActivity().getResources().getDimension(R.dimen.txt_55_px));
        viewHolder.setLoadingColor(R.color.ecg);

        PulseConverter converter = new PulseConverter(getResources());

        AveragePresenter presenter = new AveragePresenter(viewHolder, converter, "HR");
        presenter.loadAverage();
    }

    /**
     * Follows the same pattern as the average: each call makes a new group view and presenter for
     * the pulse layout in the ECG color, then loadMeasurements fills it.
     */
    private void setupPulseIndicator() {
        MeasurementGroupView viewHolder = new MeasurementGroupView(views.get(R.id.lay_pulse), R.drawable.bkg_hb_indicator_orange, R.string.general_pulse);
        viewHolder.setupInfoButton(ContextCompat.getColor(getActivity(), R.color.ecg), null);
        viewHolder.setProgressWheelColor(R.color.ecg);
        viewHolder.setArrowArrowColor(ContextCompat.getColor(getActivity(), R.color.ecg));
        viewHolder.setTextSize(getResources().getDimension(R.dimen.txt_55_px));

        PulseConverter converter = new PulseConverter(getResources());

        MeasurementsPresenter presenter = new MeasurementsPresenter(viewHolder, converter, "HR");
        presenter.loadMeasurements();
    }

    private void refreshPulseViews() {
        setupPulseIndicator();
        updatePulseAverage();
    }

    // Pads the shorter first line so both goal items end up with the same height
    private void syncGoalLineCounts() {
        // The listener waits for layout because a TextView's line count is only known once its
        // text has been measured.
        goalItems[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int normalLineCount = goalItems[0].getTxtLine1().getLineCount();
                int dangerLineCount = goalItems[1].getTxtLine1().getLineCount();
                // Example: with 1 line against 2, the first card gets one trailing newline; equal
                // counts leave both cards unchanged.
                if (normalLineCount < dangerLineCount) {
                    goalItems[0].setLine1Text(goalItems[0].getLine1Text() + "\n");
                } else if (normalLineCount > dangerLineCount) {
                    goalItems[1].setLine1Text(goalItems[1].getLine1Text() + "\n");
                }

                // Remove listener
                goalItems[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_summary_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        goalItems = new TensioGoalItem[2];
        goalItems[0] = (TensioGoalItem) views.get(R.id.goal_pulse_normal);
        goalItems[1] = (TensioGoalItem) views.get(R.id.goal_pulse_danger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Goals are refreshed whatever the result code, so a cancelled edit also redraws them.
        if (requestCode == REQ_CODE_CHANGE_GOALS) {
            refreshGoals();
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        refreshGoals();
    }

    @Override
    public void onPageSelected(int position) {
        refreshGoals();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.ibtn_edit_goals).setOnClickListener(view -> {
            // A profile with an enrollment cannot edit goals and gets the locked dialog. Otherwise
            // the warning dialog receives this fragment and the request code, so the result comes
            // back to onActivityResult.
            if (Dao.profile().getCurrentProfile().getEnrollment() != null) { //immutable goals
                GoalDialogs.showLockedGoalsDialog(getActivity(), EcgChangeGoalsActivity.class, Module.ECG);
            } else {
                GoalDialogs.showEditGoalsWarningDialog(activity, EcgSummaryFragment.this, EcgChangeGoalsActivity.class, Module.ECG, REQ_CODE_CHANGE_GOALS);
            }
        });
        setupDateSwitcher();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Both pulse views reload each time menu visibility turns on; turning it off does nothing.
        if (menuVisible) {
            refreshPulseViews();
        }
    }

    public void refreshGoals() {
        // Skipped while the activity is finishing, so views are not touched during teardown.
        if (!activity.isFinishing()) {
            HeartRateGoals goals = new HeartRateGoals(Dao.profile().getCurrentProfile());
            // The casts truncate the goal values. Example: greenMin 60 and greenMax 100 show as
            // "60 - 99 bpm", and a hypo limit of 120 shows as ">119 bpm" on the danger card.
            int normalMax = (int) goals.getGreenMax();
            int normalMin = (int) goals.getGreenMin();
            int dangerMin = (int) goals.getHypoLimit();
            goalItems[0].setLine1Text(goalItems[0].getLine1Text());
            goalItems[0].setLine2Text(normalMin + " - " + (normalMax - 1) + " " + getResources().getString(R.string.unit_bpm));
            goalItems[1].setLine2Text(">" + (dangerMin - 1) + " " + getResources().getString(R.string.unit_bpm));
            goalItems[1].setLine1Text(goalItems[1].getLine1Text());
            syncGoalLineCounts();
        }
    }

}
