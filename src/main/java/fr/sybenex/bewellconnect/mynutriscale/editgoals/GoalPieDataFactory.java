/*
 * Turns a weight goal into pie chart data with one slice each for lipids, proteins and carbs, and
 * formats the gram and kcal text for one macro.
 */
package fr.sybenex.bewellconnect.mynutriscale.editgoals;

import android.graphics.Color;
import android.graphics.Typeface;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.dralerio.view.util.FontManager;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.mynutriscale.data.WeightGoalType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

class GoalPieDataFactory {
    public GoalPieDataFactory() {
    }

    private PieData buildPieData(WeightGoalType weightGoalType){

        List<Entry> vals = new ArrayList<>();
        // Entry indexes 0, 1, 2 line up with the three labels and the three colors below, so these
        // orders must stay in step.
        vals.add(new Entry(weightGoalType.lipids, 0));
        vals.add(new Entry(weightGoalType.proteins, 1));
        vals.add(new Entry(weightGoalType.carbs, 2));

        PieDataSet dataSet = new PieDataSet(vals, "");
        dataSet.setColors(new int[]{
                R.color.nutri_scale_progress_lipids,
                R.color.nutri_scale_progress_proteins,
                R.color.nutri_scale_progress_carbs
        }, BWCApp.getAppContext());
        dataSet.setSliceSpace(1f);
        dataSet.setSelectionShift(0f);

        // Empty labels, one per entry, leave the slices unnamed.
        List<String> labels = new ArrayList<String>();
        labels.add("");
        labels.add("");
        labels.add("");

        PieData data = new PieData(labels, dataSet);

        Typeface tf = FontManager.getFontManager(BWCApp.getAppContext()).getTypeface(5);
        data.setValueTextSize(15f);
        data.setValueTypeface(tf);
        DecimalFormat mFormat = new DecimalFormat("###,###,###");
        // Slice values arrive as percents because the activity turns on percent values; this
        // pattern drops decimals.
        data.setValueFormatter(new DecimalPercentFormatter(mFormat));
        data.setValueTextColor(Color.WHITE);
        return data;
    }

    public PieData getPieData(WeightGoalType subject){
        PieData data = new PieData();
        WeightGoalType weightGoalType;
        switch (subject){
            case KEEP:
                weightGoalType = WeightGoalType.KEEP;
                break;
            case LOSE:
                weightGoalType = WeightGoalType.LOSE;
                break;
            case GAIN:
                weightGoalType = WeightGoalType.GAIN;
                break;
            // Returns empty data instead of a styled pie when no case matches.
            default:
                return data;
        }
        return buildPieData(weightGoalType);
    }

    /**
     * Multiplies energy by the share to get the macro's kcal, then divides by kcal per gram for
     * the gram count. For 2000 kcal, 4 kcal per gram and 0.48 this gives 960 kcal and 240 grams:
     * 240g - 960 Kcal.
     */
    public String formatMacroLabel(int energyIntake, int caloriesPerGram, float percent) {

        int grams = Math.round(energyIntake * percent);
        int calories = Math.round(grams / (float) caloriesPerGram);

        return calories + "g - " + grams + " Kcal";
    }
}
