/*
 * Shows a glucose summary screen with three parts: goal ranges per meal period from the current
 * profile's goals, the meal tags whose readings fell below or above target, and an HbA1c value
 * with a colour grade. onCreateFinished runs loadGoals, loadSummary, showGoalTitle and loadHba1c
 * in that order. onResume runs loadGoals again, so edited goals show when the user returns. The
 * summary and HbA1c requests share one progress wheel, so whichever callback arrives first hides
 * it while the other may still be running. The LoaderCallbacks methods create no loader and ignore
 * results.
 */
package fr.sybenex.bewellconnect.mygluco.fragments;

import android.app.LoaderManager;
import android.content.Loader;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.android.volleyV2.VolleyError;
import com.github.mikephil.charting.data.CombinedData;
import com.dralerio.fragments.BaseFragment;
import com.pnikosis.materialishprogress.ProgressWheel;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.GoalDialogs;
import fr.sybenex.bewellconnect.goals.GoalSettings;
import fr.sybenex.bewellconnect.goals.ValueRange;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoalSource;
import fr.sybenex.bewellconnect.goals.gluco.GlucoseGoals;
import fr.sybenex.bewellconnect.mygluco.data.holders.GlucoHBA1CResponse;
import fr.sybenex.bewellconnect.mygluco.editgoals.GlucoEditGoalsActivity;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fragment for showing MyGluco summary of : levels, HbA1C, in/out target, goals.
 */
public class GlucoSummaryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<CombinedData>, OnPageSelectedListener {
    public final static String TAG = GlucoSummaryFragment.class.getSimpleName();

    /**
     * Compared against getBwGrading in showHba1c; any grading other than green or red is drawn
     * orange.
     */
    public static final String INDICATOR_GREEN = "green";
    public static final String INDICATOR_RED = "red";
    public static final String INDICATOR_ORANGE = "orange";

    /**
     * Bound in linkUI, so showProgress and hideProgress rely on linkUI having run first.
     */
    private ProgressWheel progressWheel;

    /**
     * Hold the tag keys from the summary map, replaced with new lists on each successful load; a
     * tag whose value is "+/-" goes into both lists.
     */
    List<String> hypoEntries = new ArrayList<>();
    List<String> hyperEntries = new ArrayList<>();

    private void showProgress() {
        progressWheel.setVisibility(View.VISIBLE);
    }

    private void hideProgress() {
        progressWheel.setVisibility(View.GONE);
    }

    /**
     * Converts a value stored in the default glucose unit into the user's chosen unit and formats
     * it with one decimal digit.
     */
    private String formatGlucose(double value) {
        UnitValue goalValue = Units.glucose();
        goalValue.setFromDefaultUnit(value);
        goalValue.formatWithDigits(1);
        return goalValue.getText();
    }

    private void showGoalRange(int viewId, ValueRange range) {
        // The upper bound is shown as range.to - 1, so the range is treated as end-exclusive: a
        // range from 70 to 181 is shown as 70 - 180, converted to the display unit.
        views.getTextView(viewId).setText(String.format("%s - %s", formatGlucose(range.from), formatGlucose(range.to - 1)));
    }

    private void showHba1c(GlucoHBA1CResponse object) {
        // -1 means no HbA1c value; the layout then keeps whatever visibility the layout file gives
        // it.
        if (object.getHbA1C() != -1) {
            views.get(R.id.lay_hba1c_summary).setVisibility(View.VISIBLE);
            views.getTextView(R.id.txt_hba1c_values).setText(UnitFormat.format(AppUtils.roundDecimals(object.getHbA1C(), 1), 1) + " %");
            // ContextCompat.getColor needs a context, so a detached fragment still gets the text
            // but the indicator colour stays as it was.
            if (getActivity() == null) {
                return;
            }
            // The orange case shares its branch with default, so any grading string that is not
            // recognised shows orange.
            switch (object.getBwGrading()) {
                case INDICATOR_GREEN:
                    views.get(R.id.v_hba1c_indicator).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.indicator_green));
                    break;
                case INDICATOR_ORANGE:
                default:
                    views.get(R.id.v_hba1c_indicator).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.indicator_orange));
                    break;
                case INDICATOR_RED:
                    views.get(R.id.v_hba1c_indicator).setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.indicator_red));
                    break;
            }

        }

    }

    private String buildLabel(int prefixId, int labelId) {
        // getString needs an attached fragment, so an empty label is returned instead.
        if (!isAdded()) return "";
        // A prefix id of -1 drops both the prefix and the hyphen; otherwise the result is the
        // prefix, "-", then the label, as in the pre label followed by the breakfast label.
        return (prefixId != -1 ? getString(prefixId) + "-" : "") + getString(labelId);
    }

    private String describeTag(String glucoseTag) {
        // Any tag that is not listed falls back to the pre-breakfast label.
        switch (glucoseTag) {
            case "night":
                return buildLabel(-1, R.string.mygluco_night);
            case "post_breakfast":
                return buildLabel(R.string.mygluco_post_label, R.string.mygluco_breakfast);
            case "pre_breakfast":
                return buildLabel(R.string.mygluco_pre_label, R.string.mygluco_breakfast);
            case "pre_lunch":
                return buildLabel(R.string.mygluco_pre_label, R.string.mygluco_lunch);
            case "post_lunch":
                return buildLabel(R.string.mygluco_post_label, R.string.mygluco_lunch);
            case "post_dinner":
                return buildLabel(R.string.mygluco_post_label, R.string.mygluco_dinner);
            case "pre_dinner":
                return buildLabel(R.string.mygluco_pre_label, R.string.mygluco_dinner);
            case "evening":
                return buildLabel(-1, R.string.mygluco_evening);
            default:
                return buildLabel(R.string.mygluco_pre_label, R.string.mygluco_breakfast);
        }
    }

    private String joinLabels(List<String> glucoseTags) {
        String aggregateLabels = "";
        if (!glucoseTags.isEmpty()) {
            for (String tag : glucoseTags) {
                aggregateLabels += describeTag(tag);
                // No newline is added after the last tag. Lists filled from the summary map hold
                // unique keys, so indexOf finds each tag's own position.
                if (glucoseTags.indexOf(tag) != glucoseTags.size() - 1) {
                    aggregateLabels += "\n";
                }
            }
        }

        return aggregateLabels;
    }

    private void refreshSummary() {
        // The "no summary" placeholder shows only when both lists are empty. The error path also
        // lands here and redraws whatever the lists last held.
        views.get(R.id.lay_no_summary).setVisibility(hyperEntries.isEmpty() && hypoEntries.isEmpty() ? View.VISIBLE : View.GONE);
        views.get(R.id.lay_hyper_summary).setVisibility(!hyperEntries.isEmpty() ? View.VISIBLE : View.GONE);
        views.get(R.id.lay_hypo_summary).setVisibility(hypoEntries.isEmpty() ? View.GONE : View.VISIBLE);

        final String hypoLabels = joinLabels(hypoEntries);
        final String hyperLabels = joinLabels(hyperEntries);

        views.getTextView(R.id.txt_hypo_values).setText(hypoLabels);
        views.getTextView(R.id.txt_hyper_values).setText(hyperLabels);

    }

    @Override
    public Loader<CombinedData> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public void onLoadFinished(Loader<CombinedData> loader, CombinedData data) {

    }

    @Override
    public void onLoaderReset(Loader<CombinedData> loader) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.mygluco_summary_fragment;
    }


    @Override
    protected void linkUI() {
        super.linkUI();
        progressWheel = (ProgressWheel) views.get(R.id.progressBar);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Goals and the title are drawn from local profile data, while the summary and HbA1c load
        // asynchronously and fill their views in callbacks.
        loadGoals();
        loadSummary();
        showGoalTitle();
        loadHba1c();
    }

    @Override
    public void onPageSelected(int position) {
        // Locks this page to portrait each time it is selected in the pager.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGoals();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void setListeners() {
        views.get(R.id.btn_goal).setOnClickListener(view -> {
            // A profile with an enrollment gets the locked-goals dialog instead of the edit
            // warning.
            if (Dao.profile().getCurrentProfile().getEnrollment() != null) {
                GoalDialogs.showLockedGoalsDialog(getActivity(), GlucoEditGoalsActivity.class, Module.GLUCO);
            } else {
                GoalDialogs.showEditGoalsWarningDialog(activity, this, GlucoEditGoalsActivity.class, Module.GLUCO, -1);
            }
        });

    }

    /**
     * Uses only the first green range of each goal setting; any goal that is null leaves its text
     * view as it was.
     */
    private void loadGoals() {
        GlucoseGoalSource goals = new GlucoseGoals(Dao.profile().getCurrentProfile());
        GoalSettings preGoal = goals.getPreMealGoal();
        GoalSettings postGoal = goals.getPostMealGoal();
        GoalSettings nightMealGoal = goals.getNightGoal();
        GoalSettings eveningMealGoal = goals.getEveningGoal();
        GoalSettings fastingGoal = goals.getGlucoseGoal();

        if (preGoal != null) {
            showGoalRange(R.id.txt_premeal_goal, preGoal.green.get(0));

        }
        if (postGoal != null)
            showGoalRange(R.id.txt_postmeal_goal, postGoal.green.get(0));

        if (nightMealGoal != null)
            showGoalRange(R.id.txt_night_goal, nightMealGoal.green.get(0));

        if (eveningMealGoal != null)
            showGoalRange(R.id.txt_evening_goal, eveningMealGoal.green.get(0));

        if (fastingGoal != null) {
            // The fasting goal's first green range sets both thresholds: below its start counts as
            // hypo, and at or above its end counts as hyper.
            views.getTextView(R.id.txt_goal_hypo).setText("<" + formatGlucose(fastingGoal.green.get(0).from));
            views.getTextView(R.id.txt_goal_hyper).setText("≥ " + formatGlucose(fastingGoal.green.get(0).to));
        }

    }

    private void showGoalTitle() {
        // Looks up the label of the user's glucose unit for a value of 1.0 and puts it into the
        // summary title.
        String goalUnit = UnitTable.getStringLabel("glucose", 1.0);
        views.getTextView(R.id.txt_goal_title).setText(getString(R.string.mygluco_levels_summary, goalUnit));
    }

    public void loadSummary() {
        showProgress();
        final String userId = Dao.profile().getCurrentProfile().getId();
        Dao.gluco().getSummaryTendency(userId, new DataOperationListener<Map<String, String>, VolleyError>() {
            @Override
            public void onDataError(VolleyError data) {
                hideProgress();
                // On error the lists are not reset, so the previous result, or the initial empty
                // lists, is shown again.
                refreshSummary();
                super.onDataError(data);
            }

            @Override
            public void onDataSuccess(Map<String, String> data) {
                super.onDataSuccess(data);
                hideProgress();

                // New lists are made before the loop, so tags from an earlier load do not pile up.
                hypoEntries = new ArrayList<>();
                hyperEntries = new ArrayList<>();

                for (Map.Entry<String, String> entry : data.entrySet()) {
                    // Map values other than "+/-", "Hypo" and "Hyper" are ignored, so their tags
                    // appear in neither list.
                    switch (entry.getValue()) {
                        case "+/-":
                            hyperEntries.add(entry.getKey());
                            hypoEntries.add(entry.getKey());
                            break;

                        case "Hypo":
                            hypoEntries.add(entry.getKey());
                            break;
                        case "Hyper":
                            hyperEntries.add(entry.getKey());
                            break;
                    }
                }


                refreshSummary();
            }
        });
    }


    public void loadHba1c() {
        final String userId = Dao.profile().getCurrentProfile().getId();
        // Uses the same progress wheel as loadSummary.
        showProgress();
        Dao.gluco().getHba1c(userId, new DataOperationListener<GlucoHBA1CResponse, VolleyError>() {
            @Override
            public void onDataError(VolleyError data) {
                super.onDataError(data);
                hideProgress();
            }

            @Override
            public void onDataSuccess(GlucoHBA1CResponse object) {
                super.onDataSuccess(object);
                hideProgress();
                showHba1c(object);
            }
        });
    }

}
