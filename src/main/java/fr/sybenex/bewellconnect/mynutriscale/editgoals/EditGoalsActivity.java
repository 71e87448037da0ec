/*
 * Screen where the user picks a keep, lose or gain weight goal and sees its effect. initData reads
 * the day's consumed calories from the intent extra TODAY_INFO and the stored goal type, then
 * checks the matching radio button. Each radio change stores the new type in goalType and redraws
 * the pie chart, the per-macro texts and the calorie progress. The done button in the header saves
 * that type to the profile, runs SaveWeightGoalUsecase and closes the screen.
 */
package fr.sybenex.bewellconnect.mynutriscale.editgoals;

import android.os.Bundle;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mynutriscale.calculategoals.SaveWeightGoalUsecase;
import fr.sybenex.bewellconnect.mynutriscale.calculategoals.EnergyExpenditureCalculator;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;
import fr.sybenex.bewellconnect.mynutriscale.summary.MyNutriscaleSummaryInfoView;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class EditGoalsActivity extends BaseActivity {
    private MyNutriscaleSummaryInfoView.TodayInfo todayInfo;
    private GoalPieDataFactory chartFactory;
    /**
     * Current choice, shared by the radio listener, the done button and all three update methods.
     */
    private WeightGoalType goalType;
    private PieChart pieChart;
    private View.OnClickListener onDoneClickListener;

    @Override
    protected int getLayoutId() {
        return R.layout.mynutriscale_edit_goals_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();

        pieChart = findViewById(R.id.goals_chart);

    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Built here but handed to the header in initData, so this must run first or the header
        // gets a null listener.
        onDoneClickListener = view -> {
            Dao.profile().saveWeightGoalType(goalType);
            new SaveWeightGoalUsecase().saveWeightGoal();
            EditGoalsActivity.this.finish();
        };
        // A check id outside the three buttons leaves goalType unchanged, but the views are still
        // redrawn.
        viewHolder.getRadioGroup(R.id.rg_goal_type).setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_same_weight:
                    goalType = WeightGoalType.KEEP;
                    break;
                case R.id.rb_lose_weight:
                    goalType = WeightGoalType.LOSE;
                    break;
                case R.id.rb_gain_weight:
                    goalType = WeightGoalType.GAIN;
                    break;
            }
            updateChart();
            updateMacroDescriptions();
            updateCalorieInfo();
        });
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.NUTRISCALE, this)
            .addExtraButton(R.drawable.ic_done_white, onDoneClickListener)
            .build();

        Bundle extras = getIntent().getExtras();
        // The starting intent must carry a TodayInfo under TODAY_INFO; updateCalorieInfo reads its
        // consumed calories.
        todayInfo = (MyNutriscaleSummaryInfoView.TodayInfo) extras.getSerializable("TODAY_INFO");
        this.goalType = Dao.profile().getWeightGoalType();

        chartFactory = new GoalPieDataFactory();
        selectGoalTypeButton();
        updateCalorieInfo();
    }

    /**
     * Any type other than LOSE or GAIN checks the keep button. Checking a button fires the group
     * listener, which draws the chart and macro texts that initData does not draw itself.
     */
    private void selectGoalTypeButton() {
        switch (this.goalType) {
            case LOSE:
                viewHolder.getRadioButton(R.id.rb_lose_weight).setChecked(true);
                break;
            case GAIN:
                viewHolder.getRadioButton(R.id.rb_gain_weight).setChecked(true);
                break;
            default:
                viewHolder.getRadioButton(R.id.rb_same_weight).setChecked(true);
                break;
        }
    }

    /**
     * Daily energy from the profile is scaled by 1 for KEEP, 0.9 for LOSE and 1.1 for GAIN, then
     * rounded. With 2000 kcal and LOSE the target is 1800, so 900 kcal consumed shows 50% and sets
     * the bar to 50.
     */
    private void updateCalorieInfo() {
        float modifierPercent = (goalType == WeightGoalType.KEEP ? 1f : goalType == WeightGoalType.LOSE ? 0.9f : 1.1f);
        EnergyExpenditureCalculator caloriesCalculator = new EnergyExpenditureCalculator(Dao.profile().getCurrentProfile());
        float recommendedCalories = caloriesCalculator.calculateDailyEnergy();

        recommendedCalories = Math.round(modifierPercent * recommendedCalories);

        float recommendedPercent = (float) Math.round(((this.todayInfo.caloriesConsumedRounded / recommendedCalories) * 100d));

        viewHolder.getTextView(R.id.txt_kcal_consumed).setText(
                getString(R.string.nutriscale_kcal_consumed, (int) this.todayInfo.caloriesConsumedRounded));

        viewHolder.getTextView(R.id.txt_kcal_intake).setText(
                getString(R.string.nutriscale_kcal_reco, (int) recommendedCalories));

        viewHolder.getTextView(R.id.txt_percent).setText((int) recommendedPercent + "%");

        viewHolder.getProgressBar(R.id.progress).setProgress((int) recommendedPercent);
    }

    private void updateChart() {
        PieData pieData = chartFactory.getPieData(goalType);

        pieChart.setUsePercentValues(true);
        // Since this runs from the radio listener, the fill animation replays on every goal
        // change.
        pieChart.animateY(1000);
        pieChart.setData(pieData);
        pieChart.invalidate();
        pieChart.getLegend().setEnabled(false);
        pieChart.setDescription("");
        pieChart.setDrawHoleEnabled(false);
        pieChart.setDrawCenterText(true);
    }

    private void updateMacroDescriptions() {
        // Same scaled target as updateCalorieInfo; carbs and proteins use 4 kcal per gram and
        // lipids 9. With 1800 kcal and LOSE, carbs at 0.48 read 216g - 864 Kcal.
        float modifierPercent = (goalType == WeightGoalType.KEEP ? 1f : goalType == WeightGoalType.LOSE ? 0.9f : 1.1f);
        EnergyExpenditureCalculator caloriesCalculator = new EnergyExpenditureCalculator(Dao.profile().getCurrentProfile());
        float recommendedCalories = caloriesCalculator.calculateDailyEnergy();

        recommendedCalories = modifierPercent * recommendedCalories;
        recommendedCalories = Math.round(recommendedCalories);

        String carbsValue = chartFactory.formatMacroLabel((int) recommendedCalories, 4, goalType.carbs);
        String proteinsValue = chartFactory.formatMacroLabel((int) recommendedCalories, 4, goalType.proteins);
        String lipidsValue = chartFactory.formatMacroLabel((int) recommendedCalories, 9, goalType.lipids);

        viewHolder.getTextView(R.id.txt_carbs_description).setText(carbsValue);
        viewHolder.getTextView(R.id.txt_proteins_description).setText(proteinsValue);
        viewHolder.getTextView(R.id.txt_lipids_description).setText(lipidsValue);
    }
}
