/*
 * Shows one stored thermometer measurement read-only: its date, its value rounded for display, the
 * unit label, and a colour and smiley taken from the stored grading. The measurement comes from
 * the fragment arguments under TermoSeeMoreActivity.TERMO_MEASUREMENT. Without arguments, only the
 * goal box is filled.
 */
package fr.sybenex.bewellconnect.mythermo.fragments;

import android.widget.RadioGroup;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.mythermo.activities.TermoSeeMoreActivity;
import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurement;
import fr.sybenex.bewellconnect.mythermo.views.PersonalGoalBox;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class TermoSeeMoreFragment extends BaseFragment {

    private TermoMeasurement measurement;
    private PersonalGoalBox goalBox;

    /**
     * The selected smiley is fully opaque and the other two are at half opacity. The radio group
     * needs at least three children.
     */
    private void setSmileSelection(int selectedIndex) {
        RadioGroup smiley = (RadioGroup) views.get(R.id.rg_smile);
        for (int i = 0; i < 3; i++) {
            float alpha = (i == selectedIndex) ? 1f : 0.5f;
            smiley.getChildAt(i).setAlpha(alpha);
        }
    }

    private void updateDate() {
        views.getTextView(R.id.txt_date)
                .setText(DateUtils2.getOficialDateFormatWithLocale(measurement.getTime()));
    }

    private void updateDisplay() {
        NumberFormat formatter = NumberFormat.getInstance(Locale.getDefault());
        // Stays 0 if the formatted text cannot be parsed, so a parse failure shows zero rather
        // than the raw value.
        float temperatureRounded = 0;
        try {
            // Formats with UnitFormat and 1, then parses with the default-locale NumberFormat,
            // matching how the measure screen rounds its value.
            Number num = formatter.parse(UnitFormat.format(measurement.getTemp().getDoubleValue(), 1));
            temperatureRounded = num.floatValue();
        } catch (ParseException e) {
            Logs.e(e);
        }

        int background = R.drawable.ic_temp_measure_green;
        int smile = 0;
        // The colour comes from the grading saved with the measurement, not from the current goal,
        // so a later goal change does not recolour old entries.
        MeasurementColor color = MeasurementColor.from(measurement.getBwGrading());
        // ORANGE gives the yellow drawable and the middle smiley, and RED the red drawable and the
        // last smiley. Anything else stays green with the first smiley.
        switch (color) {
            case ORANGE:
                background = R.drawable.ic_temp_measure_yellow;
                smile = 1;
                break;
            case RED:
                background = R.drawable.ic_temp_measure_red;
                smile = 2;
                break;
        }

        setSmileSelection(smile);
        views.getTextView(R.id.txt_temperature).setText(AppUtils.formatFloat(temperatureRounded));
        views.getTextView(R.id.txt_metrics).setText(Units.temp().getLabel());
        views.get(R.id.lay_temperature).setBackgroundResource(background);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mytermo_see_more_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        goalBox = (PersonalGoalBox) views.get(R.id.personal_goal_box);
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // The goal box is refreshed before the argument check, so it is filled even when no
        // measurement is passed.
        goalBox.updateGoalTexts();
        if (getArguments() != null) {
            measurement = (TermoMeasurement) getArguments()
                    .getSerializable(TermoSeeMoreActivity.TERMO_MEASUREMENT);
            updateDate();
            updateDisplay();
        }
    }

}
