/*
 * Shows the temperature summary page: two goal rows with the normal and danger limits from the
 * current profile, a latest-measurements group, and an averages block whose date range comes from
 * a date switcher. Fresh presenters rebuild both data blocks when the page becomes visible, when a
 * goal edit returns, and when the switcher range changes. The fragment is on the event bus only
 * between onResume and onPause. While it is, a "Temperature" TextEvent hides the averages block,
 * and the next setMenuVisibility(true) shows it again. The goal rows are kept in goalItems, which
 * linkUI fills and showTemperatureGoals and alignGoalLines read.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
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
import fr.sybenex.bewellconnect.common.summary.AveragePresenter;
import fr.sybenex.bewellconnect.common.summary.AverageViewHolder;
import fr.sybenex.bewellconnect.common.summary.MeasurementGroupView;
import fr.sybenex.bewellconnect.common.summary.MeasurementsPresenter;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoals;
import fr.sybenex.bewellconnect.mytensio.views.TensioGoalItem;
import fr.sybenex.bewellconnect.mythermo.data.TemperatureSummaryAvgConverter;
import fr.sybenex.bewellconnect.mythermo.data.TemperatureSummaryConverter;
import fr.sybenex.bewellconnect.mythermo.data.events.ChangeGoalEvent;
import fr.sybenex.bewellconnect.mythermo.editgoals.ThermoEditGoalsActivity;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;
import fr.sybenex.bewellconnect.zbase.ui.dateswitcher.DateSwitcherV2;

public class TermoSummaryFragment extends BaseFragment implements OnPageSelectedListener {

    /**
     * Request code handed to the edit-goals dialog and matched in onActivityResult, so the goal
     * rows and both summaries reload when that screen returns.
     */
    public static final int REQ_CODE_CHANGE_GOALS = 100;

    /**
     * Created in onCreateFinished; onActivityResult uses it to delay the ChangeGoalEvent post.
     */
    private Handler handler;
    /**
     * Index 0 is the normal-temperature row and index 1 the danger row; showTemperatureGoals and
     * alignGoalLines depend on that order.
     */
    private TensioGoalItem[] goalItems;

    private void initAverageStyle() {
        ((TextView) views.get(R.id.average_measure_title)).setText(getString(R.string.mythermo_average_good_measures));
        ((ProgressWheel) views.get(R.id.pb_loading_avg)).setBarColor(ContextCompat.getColor(getActivity(), R.color.termo));
    }

    private void showTemperatureGoals() {
        // Bounds are read from the profile's goals on every call, so an edited goal shows up
        // without recreating the fragment.
        TemperatureGoals goals = new TemperatureGoal(Dao.profile().getCurrentProfile());

        double[] orangeBonds = goals.getOrangeLowBounds();
        double[] redBonds = goals.getRedHighBounds();

        String valueString;
        String unit = Units.temp().getLabel();
        String limString;

        //orange temperature
        UnitValue orangeTemp = Units.temp();
        // The normal row uses the second orange-low bound as its strict upper limit;
        // setFromDefaultUnit turns the stored value into the display unit, and the text is
        // formatted to one decimal.
        orangeTemp.setFromDefaultUnit(orangeBonds[1]);
        orangeTemp.formatWithDigits(1);
        valueString = orangeTemp.getText();
        // For example, a formatted value of 37.5 with the label °C gives "< 37.5 °C".
        limString = "< " + valueString + " " + unit;

        goalItems[0].setLine1Text(getString(R.string.mythermo_normal_temp));
        goalItems[0].setLine2Text(limString);

        //red temperature
        UnitValue redTemp = Units.temp();
        // The danger row uses the first red-high bound as an inclusive lower limit, formatted the
        // same way and shown with "≥".
        redTemp.setFromDefaultUnit(redBonds[0]);
        redTemp.formatWithDigits(1);
        valueString = redTemp.getText();
        limString = "≥ " + valueString + " " + unit;

        goalItems[1].setLine1Text(getString(R.string.mythermo_danger_temp));
        goalItems[1].setLine2Text(limString);

        // Runs after both line-one texts are set, because the alignment compares their rendered
        // line counts.
        alignGoalLines();
    }

    private void showAverageMeasurements() {
        views.get(R.id.lay_thermo_summary_avg_measurements).setVisibility(View.VISIBLE);
    }

    private void setupDateSwitcher() {
        DateSwitcherV2 dateSwitcher = (DateSwitcherV2) views.get(R.id.avg_date_switcher_v2);
        dateSwitcher.setModuleColor(R.color.termo);
        dateSwitcher.setStateKey(getString(R.string.mythermo_dsv2_termo_avg));
        // Any change to the switcher's interval reloads only the averages block; the
        // latest-measurements group is left as it is.
        dateSwitcher.setOnDateIntervalChangedListener((reference, start, end) -> loadAverageSummary());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytermo_summary_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        goalItems = new TensioGoalItem[2];
        goalItems[0] = (TensioGoalItem) views.get(R.id.goal_temp_normal);
        goalItems[1] = (TensioGoalItem) views.get(R.id.goal_temp_danger);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches on the request code alone, so the refresh runs whatever resultCode the edit
        // screen returns.
        if(requestCode == REQ_CODE_CHANGE_GOALS) {
            showTemperatureGoals();
            loadSummary();
            loadAverageSummary();
            // Other bus subscribers get a ChangeGoalEvent 300 ms after the local refresh has been
            // started.
            handler.postDelayed(() ->
                            BusProvider.getBus().post(new ChangeGoalEvent())
                    , 300);
        }
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();

        // Must exist before onActivityResult posts to it.
        handler = new Handler();

        showTemperatureGoals();
        initAverageStyle();
    }

    @com.squareup.otto.Subscribe
    public void onNoDataReceived(TextEvent textEvent) {
        Logs.d("BUS EVENT", "bus event");
        // "Temperature" is the same key this fragment passes to both presenters; events carrying
        // any other text are ignored.
        if(textEvent.getText().equals("Temperature")){
             hideAverageMeasurements();
        }
    }

    @Override
    public void onPageSelected(int selectedPage) {
        // Both page selection and onResume lock this page to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the register call in onResume, so bus events reach the fragment only while it
        // is resumed.
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getBus().register(this);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        views.get(R.id.ibtn_edit_goals)
                .setOnClickListener(v ->  {
                    // A profile with an enrollment gets the locked-goals dialog; otherwise the
                    // warning dialog gets this fragment and REQ_CODE_CHANGE_GOALS, so a result
                    // arrives in onActivityResult.
                    if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
                        GoalDialogs.showLockedGoalsDialog(getActivity(), ThermoEditGoalsActivity.class, Module.TERMO);
                    } else {
                        GoalDialogs.showEditGoalsWarningDialog(
                                getActivity(),
                                this,
                                ThermoEditGoalsActivity.class,
                                Module.TERMO,
                                REQ_CODE_CHANGE_GOALS);
                    }
                } );

        setupDateSwitcher();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        // Becoming visible makes the averages block visible again, undoing any earlier hide from a
        // TextEvent, and reloads both blocks.
        if(visible == true){
            showAverageMeasurements();
            loadSummary();
            loadAverageSummary();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This path reloads only the latest-measurements group; averages are refreshed by
        // setMenuVisibility and the date switcher.
        if(isVisibleToUser) {
            loadSummary();
        }
    }

    private void alignGoalLines() {
        // Waits for the first layout pass, because line counts are only known once the rows have
        // been measured.
        goalItems[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int line1NormalLines = goalItems[0].getTxtLine1().getLineCount();
                int line1DangerLines = goalItems[1].getTxtLine1().getLineCount();

                // Appends one newline to the row whose title takes fewer lines, so the two titles
                // end up the same height. For example, with 1 line against 2, the normal title
                // gains a trailing line break. A gap of more than one line is reduced by only one.
                if (line1NormalLines < line1DangerLines) {
                    goalItems[0].setLine1Text(goalItems[0].getLine1Text() + "\n");
                } else if (line1NormalLines > line1DangerLines) {
                    goalItems[1].setLine1Text(goalItems[1].getLine1Text() + "\n");
                }
                // The listener removes itself, so the alignment runs once per showTemperatureGoals
                // call and never adds newlines again on later layouts.
                goalItems[0].getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void loadAverageSummary(){
        TemperatureSummaryAvgConverter converter = new TemperatureSummaryAvgConverter();
        // Each call wraps the same averages layout in a new holder and presenter; nothing from
        // earlier loads is kept.
        AverageViewHolder avgHolder = new AverageViewHolder(views.get(R.id.lay_thermo_summary_avg_measurements));
        AveragePresenter avgPresenter = new AveragePresenter(avgHolder, converter, "Temperature");
        avgPresenter.loadAverage();
    }

    private void loadSummary(){
        TemperatureSummaryConverter converter = new TemperatureSummaryConverter();
        MeasurementGroupView groupView = new MeasurementGroupView(views.get(R.id.lay_thermo_summary_measurements),
                R.drawable.ic_summary_thermo, R.string.mythermo_temperature);
        groupView.setArrowResId(R.drawable.ic_measurement_summary_arrow);
        groupView.setupInfoButton(getResources().getColor(R.color.termo), null);
        groupView.setProgressWheelColor(R.color.termo);
        // "Temperature" selects the data for this module; onNoDataReceived matches TextEvents
        // against the same key.
        MeasurementsPresenter presenter = new MeasurementsPresenter(groupView, converter, "Temperature");

        presenter.loadMeasurements();
    }

    private void hideAverageMeasurements() {
        // GONE removes the block from layout entirely, not just from view, until
        // showAverageMeasurements runs again.
        views.get(R.id.lay_thermo_summary_avg_measurements).setVisibility(View.GONE);
    }
}
