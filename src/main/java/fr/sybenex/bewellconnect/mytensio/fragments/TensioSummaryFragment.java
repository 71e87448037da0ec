/*
 * Shows the blood pressure and pulse summary page, with lists and averages that presenters build
 * from converters tagged "Tension" or "HR", an irregular-heartbeat (IHB) block with the last
 * detection date and a count per date interval, and six goal cards worded from the current
 * profile's goals. goalItems must be filled by linkUI before updateGoalTexts or
 * observeGoalLineCounts run, because both index into it. onCreateFinished writes the goal texts,
 * starts both IHB requests and adds one-shot layout listeners that measure the four blood pressure
 * cards and pad them to equal line counts. Each setMenuVisibility(true) shows any hidden sections
 * again and reloads every metric. While the fragment is resumed, a TextEvent from the bus hides
 * the section whose tag it carries.
 */
package fr.sybenex.bewellconnect.mytensio.fragments;

import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.common.bus.BusProvider;
import fr.sybenex.bewellconnect.common.bus.TextEvent;
import fr.sybenex.bewellconnect.common.summary.AverageViewHolder;
import fr.sybenex.bewellconnect.common.summary.AveragePresenter;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementsPresenter;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.mytensio.data.BloodPressureConverter;
import fr.sybenex.bewellconnect.mytensio.data.PulseConverter;
import fr.sybenex.bewellconnect.mytensio.data.holders.IHBNumberResponse;
import fr.sybenex.bewellconnect.mytensio.data.holders.LastIHBDetectedResponse;
import fr.sybenex.bewellconnect.mytensio.editgoals.TensioEditGoalsActivity;
import fr.sybenex.bewellconnect.mytensio.views.TensioGoalItem;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV2;

import com.squareup.otto.Subscribe;

import java.util.Date;
import java.util.Locale;

public class TensioSummaryFragment extends BaseFragment implements OnPageSelectedListener {

    public static final String TAG = "TensioSummaryFragment";

    /**
     * Request code handed to the edit-goals warning dialog along with this fragment.
     */
    private static final int CHANGE_GOALS_KEY = 701;
    /**
     * Taken off the stored upper bound of each green range before it is shown: a green range
     * ending at 140 is shown as ending at 139.
     */
    private static final int DECREASE = 1;

    /**
     * Six cards in a fixed order: 0 systolic normal, 1 systolic danger, 2 diastolic normal, 3
     * diastolic danger, 4 pulse normal, 5 pulse danger. The align methods and updateGoalTexts rely
     * on this order.
     */
    private TensioGoalItem[] goalItems;

    /**
     * Line counts of the line1 and line2 texts of cards 0 to 3, read after layout by
     * observeGoalLineCounts and compared by the align methods. They stay 0 until the first
     * measurement.
     */
    private int sysNormalLine1Lines;
    private int sysNormalLine2Lines;
    private int sysDangerLine1Lines;
    private int sysDangerLine2Lines;
    private int diaNormalLine1Lines;
    private int diaNormalLine2Lines;
    private int diaDangerLine1Lines;
    private int diaDangerLine2Lines;

    /**
     * Builds a new holder, converter and presenter on each call, so every interval change on the
     * average switcher starts a fresh load. The "Tension" tag is the same text that
     * onNoDataReceived matches to hide this section.
     */
    private void loadBloodPressureAverage() {
        AverageViewHolder avgHolder = new AverageViewHolder(views.get(R.id.lay_blood_pressure_avg));
        BloodPressureConverter bloodPressureAvgConverter = new BloodPressureConverter(getActivity());
        AveragePresenter measurementPresenter = new AveragePresenter(avgHolder,
                bloodPressureAvgConverter, "Tension");
        measurementPresenter.loadAverage();
    }

    /**
     * Sets up the blood pressure list with its heart icon, title, an info button tinted in the
     * tensio color and a red arrow drawable, then has a presenter load the measurements.
     */
    private void loadBloodPressure() {
        MeasurementGroupView bloodPressureGroup =
                new MeasurementGroupView(views.get(R.id.lay_blood_pressure),
                        R.drawable.ic_tensio_summary_heart, R.string.tensio_blood_pressure);
        bloodPressureGroup
                .setupInfoButton(getResources().getColor(R.color.tensio), null);
        bloodPressureGroup.setArrowResId(R.drawable.ic_tensio_red_arrow);
        BloodPressureConverter bloodPressureConverter = new BloodPressureConverter(getActivity());
        MeasurementsPresenter measurementPresenter = new MeasurementsPresenter(bloodPressureGroup,
                bloodPressureConverter, "Tension");
        measurementPresenter.loadMeasurements();
    }

    /**
     * Called from setListeners and again on every setMenuVisibility(true). On each interval change
     * the lambda reloads the IHB count for the new start and end and ignores the reference
     * argument.
     */
    private void setupIhbSwitcher() {
        DateSwitcherV2 ihbDateSwitcher = (DateSwitcherV2)views.get(R.id.lay_ihb).findViewById(R.id.ihb_date_switcher_v2);
        ihbDateSwitcher.setModuleColor(R.color.tensio);
        ihbDateSwitcher.setStateKey(getString(R.string.dsv2_tensio_ihb));

        ihbDateSwitcher.setOnDateIntervalChangedListener((reference1, start, end) -> loadIhbNumber(start, end));
    }

    /**
     * Shows the date of the last IHB detection, or the no-data text when there is none.
     */
    private void loadLastIhb() {
        Dao.tensio().getLastIHB(new DataOperationListener<LastIHBDetectedResponse, Exception>() {
            @Override
            public void onDataSuccess(LastIHBDetectedResponse result) {
                // Both the detection and its time must be non-null. The time is parsed and then
                // written in the locale-aware official date format.
                if (result.getLastIHBDetected() != null && result.getLastIHBDetected().getTime() != null) {
                    setIhbDateMissing(false);
                    ((TextView) views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_date)).setText(DateUtils2.getOficialDateFormatWithLocale(DateUtils2.parseDate(result.getLastIHBDetected().getTime())));
                } else
                    setIhbDateMissing(true);
            }

            @Override
            public void onDataError(Exception error) {
                // On failure the error is logged and passed on to the default handling, and the
                // date and no-data views keep whatever state they had.
                Logs.e(error);
                super.onDataError(error);
            }
        });
    }

    /**
     * Same as the blood pressure average, but the converter is built from Resources and the tag is
     * "HR".
     */
    private void loadPulseAverage() {
        AverageViewHolder avgHolder = new AverageViewHolder(views.get(R.id.lay_pulse_avg));
        PulseConverter pulseAvgConverter = new PulseConverter(getResources());
        AveragePresenter averagePresenter = new AveragePresenter(avgHolder,
                pulseAvgConverter, "HR");
        averagePresenter.loadAverage();
    }

    /**
     * Unlike the blood pressure list, no arrow drawable is set here.
     */
    private void loadPulse() {
        MeasurementGroupView pulse = new MeasurementGroupView(views.get(R.id.lay_pulse),
                R.drawable.bkg_hb_indicator_red, R.string.general_pulse);
        pulse.setupInfoButton(getResources().getColor(R.color.tensio), null);
        PulseConverter pulseConverter = new PulseConverter(getResources());
        MeasurementsPresenter measurementPresenter = new MeasurementsPresenter(pulse,
                pulseConverter, "HR");
        measurementPresenter.loadMeasurements();
    }

    /**
     * Reloads both lists and both averages. The IHB block is not touched here.
     */
    private void loadAllMetrics() {
        loadBloodPressure();
        loadPulse();
        loadBloodPressureAverage();
        loadPulseAverage();
    }

    private void hideBloodPressureAverage() {
        views.get(R.id.lay_blood_pressure_avg).setVisibility(View.GONE);
    }

    /**
     * A "HR" no-data event hides the IHB block together with the pulse average.
     */
    private void hidePulseAverageAndIhb() {
        views.get(R.id.lay_pulse_avg).setVisibility(View.GONE);
        views.get(R.id.lay_ihb).setVisibility(View.GONE);
    }

    private void showBloodPressureAverage() {
        views.get(R.id.lay_blood_pressure_avg).setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart used in setMenuVisibility to undo hidePulseAverageAndIhb.
     */
    private void showPulseAverageAndIhb() {
        views.get(R.id.lay_pulse_avg).setVisibility(View.VISIBLE);
        views.get(R.id.lay_ihb).setVisibility(View.VISIBLE);
    }

    private void setupBloodPressureAverageSwitcher() {
        DateSwitcherV2 bloodPressureAvgSwitcher = (DateSwitcherV2) views.get(R.id.lay_blood_pressure_avg)
                .findViewById(R.id.avg_date_switcher_v2);
        bloodPressureAvgSwitcher.setModuleColor(R.color.tensio);
        bloodPressureAvgSwitcher.setStateKey(getString(R.string.dsv2_tensio_blood_pressure_avg));

        // Any interval change rebuilds and reloads the average, and the dates the listener
        // receives are not used.
        bloodPressureAvgSwitcher.setOnDateIntervalChangedListener(
                (reference, startDate, endDate) -> loadBloodPressureAverage());
    }

    private void setupPulseAverageSwitcher() {
        DateSwitcherV2 pulseAvgSwitcher = (DateSwitcherV2) views.get(R.id.lay_pulse_avg).findViewById(R.id.avg_date_switcher_v2);
        pulseAvgSwitcher.setModuleColor(R.color.tensio);
        pulseAvgSwitcher.setStateKey(getString(R.string.dsv2_tensio_pulse_avg));

        pulseAvgSwitcher.setOnDateIntervalChangedListener(
                (reference, startDate, endDate) -> loadPulseAverage());
    }

    /**
     * Shows the spinner, then asks for the IHB count between start and end. Both callbacks hide
     * the spinner again.
     */
    private void loadIhbNumber(Date start, Date end) {
        setIhbLoadingVisible(View.VISIBLE);
        Dao.tensio().getLastIHBNumber(start, end, new DataOperationListener<IHBNumberResponse, Exception>() {

            @Override
            public void onDataSuccess(IHBNumberResponse result) {
                super.onDataSuccess(result);
                setIhbLoadingVisible(View.GONE);
                // A count of 0 shows the count's own no-data text instead of the number.
                if (result.getIhbnumber() == 0) {
                    setIhbNumberMissing(true);
                } else {
                    // The number's digits serve as the format string. They hold no '%', so the
                    // output is the plain number, for example 7 becomes "7".
                    setIhbNumberMissing(false);
                    ((TextView) views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_value)).
                            setText(String.format(Locale.getDefault(), Integer.toString(result.getIhbnumber())));
                }
            }

            @Override
            public void onDataError(Exception error) {
                // On error only the spinner is hidden, so the count or no-data text from the last
                // success stays on screen.
                super.onDataError(error);
                setIhbLoadingVisible(View.GONE);
            }
        });
    }

    /**
     * Keeps exactly one of the date text and the no-data text visible.
     */
    private void setIhbDateMissing(boolean missing) {
        if (missing) {
            views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_date).setVisibility(View.GONE);
            views.get(R.id.lay_ihb).findViewById(R.id.txt_no_data).setVisibility(View.VISIBLE);
        } else {
            views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_date).setVisibility(View.VISIBLE);
            views.get(R.id.lay_ihb).findViewById(R.id.txt_no_data).setVisibility(View.GONE);
        }
    }

    /**
     * Same rule as setIhbDateMissing, for the count and its own no-data text.
     */
    private void setIhbNumberMissing(boolean missing) {
        if (missing) {
            views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_value).setVisibility(View.GONE);
            views.get(R.id.lay_ihb).findViewById(R.id.txt_no_data_ihb_number).setVisibility(View.VISIBLE);
        } else {
            views.get(R.id.lay_ihb).findViewById(R.id.txt_ihb_value).setVisibility(View.VISIBLE);
            views.get(R.id.lay_ihb).findViewById(R.id.txt_no_data_ihb_number).setVisibility(View.GONE);
        }
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    private void setIhbLoadingVisible(int visibility) {
        views.get(R.id.lay_ihb).findViewById(R.id.pb_loading_ihb).setVisibility(visibility);
    }

    // pads the shorter text of each normal/danger pair with new lines so both items line up
    private void alignLine1Counts() {
        // Example: if the systolic normal title wraps to 2 lines and the danger title to 1, one
        // "\n" is added to card 1 so both take 2 lines. When the counts are equal the else loop
        // runs zero times. The pulse cards are never padded.
        if (sysNormalLine1Lines > sysDangerLine1Lines) {
            for (int i = 0; i < sysNormalLine1Lines - sysDangerLine1Lines; i++) {
                goalItems[1].setLine1Text(goalItems[1].getLine1Text() + "\n");
            }
        } else {
            for (int i = 0; i < sysDangerLine1Lines - sysNormalLine1Lines; i++) {
                goalItems[0].setLine1Text(goalItems[0].getLine1Text() + "\n");
            }
        }

        if (diaNormalLine1Lines > diaDangerLine1Lines) {
            for (int i = 0; i < diaNormalLine1Lines - diaDangerLine1Lines; i++) {
                goalItems[3].setLine1Text(goalItems[3].getLine1Text() + "\n");
            }
        } else {
            for (int i = 0; i < diaDangerLine1Lines - diaNormalLine1Lines; i++) {
                goalItems[2].setLine1Text(goalItems[2].getLine1Text() + "\n");
            }
        }
    }

    /**
     * Same padding for the value lines, whose text already holds one "\n" from the formats in
     * updateGoalTexts.
     */
    private void alignLine2Counts() {
        if (sysNormalLine2Lines > sysDangerLine2Lines) {
            for (int i = 0; i < sysNormalLine2Lines - sysDangerLine2Lines; i++) {
                goalItems[1].setLine2Text(goalItems[1].getLine2Text() + "\n");
            }
        } else {
            for (int i = 0; i < sysDangerLine2Lines - sysNormalLine2Lines; i++) {
                goalItems[0].setLine2Text(goalItems[0].getLine2Text() + "\n");
            }
        }

        if (diaNormalLine2Lines > diaDangerLine2Lines) {
            for (int i = 0; i < diaNormalLine2Lines - diaDangerLine2Lines; i++) {
                goalItems[3].setLine2Text(goalItems[3].getLine2Text() + "\n");
            }
        } else {
            for (int i = 0; i < diaDangerLine2Lines - diaNormalLine2Lines; i++) {
                goalItems[2].setLine2Text(goalItems[2].getLine2Text() + "\n");
            }
        }
    }

    // reads the line counts of the blood pressure goal items once laid out, then aligns them
    private void observeGoalLineCounts() {
        // Each listener removes itself after its first layout, so every registration reads the
        // counts once. Otherwise each later layout would add more newlines. The deprecated remove
        // method is the reason for the SuppressWarnings.
        goalItems[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                sysNormalLine1Lines = goalItems[0].getTxtLine1().getLineCount();
                sysNormalLine2Lines = goalItems[0].getTxtLine2().getLineCount();

                goalItems[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        goalItems[1].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                sysDangerLine1Lines = goalItems[1].getTxtLine1().getLineCount();
                sysDangerLine2Lines = goalItems[1].getTxtLine2().getLineCount();

                goalItems[1].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        goalItems[2].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                diaNormalLine1Lines = goalItems[2].getTxtLine1().getLineCount();
                diaNormalLine2Lines = goalItems[2].getTxtLine2().getLineCount();

                goalItems[2].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Only this last listener runs the alignment. It uses whatever counts the other three
        // fields hold at that moment.
        goalItems[3].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                diaDangerLine1Lines = goalItems[3].getTxtLine1().getLineCount();
                diaDangerLine2Lines = goalItems[3].getTxtLine2().getLineCount();

                goalItems[3].getViewTreeObserver().removeGlobalOnLayoutListener(this);

                alignLine1Counts();
                alignLine2Counts();
            }
        });
    }

    /**
     * Tints every loading wheel found in the five sections with the tensio module color.
     */
    private void tintProgressWheels() {
        int[] layoutIds = {
                R.id.lay_blood_pressure, R.id.lay_blood_pressure_avg,
                R.id.lay_pulse, R.id.lay_pulse_avg,
                R.id.lay_ihb
        };

        int[] progressIds = {
                R.id.pb_loading, R.id.pb_loading_avg, R.id.pb_loading_ihb
        };

        // Each of the five layouts is searched for all three progress ids. Null checks skip a
        // missing layout or id, and any view that is found is cast to ProgressWheel.
        for (int i = 0, layoutIdsLength = layoutIds.length; i < layoutIdsLength; i++) {
            View layout = findViewById(layoutIds[i]);
            if (layout != null) {
                for (int j = 0, progressIdsLength = progressIds.length; j < progressIdsLength; j++) {
                    View progressWheel = layout.findViewById(progressIds[j]);
                    if (progressWheel != null) {
                        ((ProgressWheel)progressWheel).setBarColor(ContextCompat.getColor(getActivity(), Module.TENSIO.color));
                    }
                }
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tensio_summary;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        // Size 6 with the index order described at the field. Cards 4 and 5 are filled with text
        // but never measured.
        goalItems = new TensioGoalItem[6];
        goalItems[0] = (TensioGoalItem) views.get(R.id.goal_sys_normal);
        goalItems[1] = (TensioGoalItem) views.get(R.id.goal_sys_danger);
        goalItems[2] = (TensioGoalItem) views.get(R.id.goal_dia_normal);
        goalItems[3] = (TensioGoalItem) views.get(R.id.goal_dia_danger);
        goalItems[4] = (TensioGoalItem) views.get(R.id.goal_pulse_normal);
        goalItems[5] = (TensioGoalItem) views.get(R.id.goal_pulse_danger);
    }

    /**
     * The goal text is written before observeGoalLineCounts so the measured counts match the new
     * text. The IHB count is loaded right away for the switcher's current interval rather than
     * waiting for an interval change.
     */
    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // update goals text
        updateGoalTexts();

        // load last detected ihb
        loadLastIhb();

        // load ihb for current switcher start-end interval
        DateSwitcherV2 switcherV2 = (DateSwitcherV2) views.get(R.id.lay_ihb).findViewById(R.id.ihb_date_switcher_v2);
        switcherV2.setModuleColor(R.color.tensio);
        loadIhbNumber(switcherV2.getStartDate(), switcherV2.getEndDate());

        observeGoalLineCounts();
        tintProgressWheels();
    }

    /**
     * Received only between register in onResume and unregister in onPause. "Tension" hides the
     * blood pressure average, "HR" hides the pulse average and the IHB block, and any other text
     * is ignored.
     */
    @Subscribe
    public void onNoDataReceived(TextEvent textEvent) {
        if (textEvent.getText().equals("Tension"))
            hideBloodPressureAverage();
        else if (textEvent.getText().equals("HR"))
            hidePulseAverageAndIhb();
    }

    /**
     * Writing the goal text again drops any earlier newline padding, so the cards are measured and
     * aligned once more. The activity is then forced back to portrait.
     */
    @Override
    public void onPageSelected(int position) {
        // update goals text
        updateGoalTexts();
        observeGoalLineCounts();

        // reset request orientation
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register in onResume, so no events reach a paused fragment.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);

        // update the goals text
        updateGoalTexts();
        // The text was just rewritten without padding, so the line counts are measured again.
        observeGoalLineCounts();
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        // If the current profile has an enrollment, the locked-goals dialog opens. Otherwise the
        // warning dialog opens with this fragment and CHANGE_GOALS_KEY for the edit screen.
        views.get(R.id.ibtn_edit_goals).setOnClickListener(v -> {
            if (Dao.profile().getCurrentProfile().getEnrollment() != null)
                GoalDialogs.showLockedGoalsDialog(getActivity(), TensioEditGoalsActivity.class, Module.TENSIO);
            else
                GoalDialogs.showEditGoalsWarningDialog(getActivity(), TensioSummaryFragment.this,
                        TensioEditGoalsActivity.class, Module.TENSIO, CHANGE_GOALS_KEY);
        });

        setupBloodPressureAverageSwitcher();
        setupPulseAverageSwitcher();
        setupIhbSwitcher();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Sections hidden by an earlier no-data event are shown before the reload, so they appear
        // again with the new load. The IHB count is not requested here and reloads when the
        // switcher interval changes.
        if (menuVisible) {
            // load all metrics to ensure data is available
            showBloodPressureAverage();
            showPulseAverageAndIhb();

            loadAllMetrics();
            loadLastIhb();
            setupIhbSwitcher();
        }
    }

    public void updateGoalTexts() {
        // Returns early while the activity is finishing, so no text is written then.
        if (activity.isFinishing()) return;
        String to = getResources().getString(R.string.general_to).toLowerCase();
        String and = getResources().getString(R.string.general_and);
        String mm = getString(R.string.unit_mmHg);
        // Renders as "low to\nhigh mmHg", with "to" in lower case.
        String valueFormat = "%d " + to + "\n%d " + mm;
        // Renders as: less-than text, low, "and", a new line, greater-or-equal text, high, mmHg.
        String dangerValueFormat = getString(R.string.lt_simple) + " %d " + and + "\n" +
                getString(R.string.ge_simple) + " %d " + mm;

        String pulseFormat = "%d " + to + " %d  bpm";
        String dangerPulseFormat = getString(R.string.gt_simple) + " %d bpm";

        HeartRateGoals hrGoals = new HeartRateGoals(Dao.profile().getCurrentProfile());
        BloodPressureGoal bpGoals = new BloodPressureGoal(Dao.profile().getCurrentProfile());

        GoalSettings systolicGoalSettings = bpGoals.getSystolicGoal();
        GoalSettings diastolicGoalSettings = bpGoals.getDiastolicGoal();

        // The casts truncate, so a stored 99.8 becomes 99.
        int pulseHigh = (int) hrGoals.getGreenMax();
        int pulseLow = (int) hrGoals.getGreenMin();
        int pulseDanger = (int) hrGoals.getHypoLimit();

        // Needs at least one green range per goal. The shown range is that range's from, and its
        // to minus DECREASE: from 120 and to 140 give "120 to\n139 mmHg".
        int normalSysGoalLow = (int) systolicGoalSettings.green.get(0).from;
        int normalSysGoalHigh = (int) systolicGoalSettings.green.get(0).to - DECREASE;

        int normalDiaGoalLow = (int) diastolicGoalSettings.green.get(0).from;
        int normalDiaGoalHigh = (int) diastolicGoalSettings.green.get(0).to - DECREASE;

        // Needs at least two red ranges. The low value is where the first red range ends and the
        // high value is where the second begins.
        int dangerSysGoalHigh = (int) systolicGoalSettings.red.get(1).from;
        int dangerSysGoalLow = (int) systolicGoalSettings.red.get(0).to;

        int dangerDiaGoalHigh = (int) diastolicGoalSettings.red.get(1).from;
        int dangerDiaGoalLow = (int) diastolicGoalSettings.red.get(0).to;

        goalItems[0].setLine1Text(getString(R.string.tensio_goal_normal_sys));
        goalItems[0].setLine2Text(String.format(Locale.getDefault(), valueFormat, normalSysGoalLow, normalSysGoalHigh));

        goalItems[1].setLine1Text(getString(R.string.tensio_goal_danger_sys));
        goalItems[1].setLine2Text(String.format(Locale.getDefault(), dangerValueFormat, dangerSysGoalLow, dangerSysGoalHigh));

        goalItems[2].setLine1Text(getString(R.string.tensio_goal_normal_dia));
        goalItems[2].setLine2Text(String.format(Locale.getDefault(), valueFormat, normalDiaGoalLow, normalDiaGoalHigh));

        goalItems[3].setLine1Text(getString(R.string.tensio_goal_danger_dia));
        goalItems[3].setLine2Text(String.format(Locale.getDefault(), dangerValueFormat, dangerDiaGoalLow, dangerDiaGoalHigh));

        goalItems[4].setLine1Text(getString(R.string.general_goal_normal_pulse));
        // Example: green min 60 and max 100 give "60 to 99  bpm".
        goalItems[4].setLine2Text(String.format(Locale.getDefault(), pulseFormat, pulseLow, pulseHigh - DECREASE));

        goalItems[5].setLine1Text(getString(R.string.general_goal_danger_pulse));
        // The hypo limit minus 1 follows the greater-than text, so a limit of 40 prints 39.
        goalItems[5].setLine2Text(String.format(Locale.getDefault(), dangerPulseFormat, pulseDanger - 1));
    }
}
