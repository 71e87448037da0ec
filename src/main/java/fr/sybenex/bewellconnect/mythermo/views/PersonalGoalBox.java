/*
 * Shows the temperature ranges from the current profile's goals as four text lines, plus a title
 * taken from an XML attribute. The constructors only read the title and inflate the layout, so
 * nothing is shown until updateGoalTexts is called. That method loads the goals, passes each bound
 * through Units.temp, formats it to one decimal and writes each range followed by the unit label.
 */
package fr.sybenex.bewellconnect.mythermo.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoal;
import fr.sybenex.bewellconnect.goals.temperature.TemperatureGoals;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class PersonalGoalBox extends LinearLayout {

    private TextView dangerousView;

    private TextView normalView;

    private TextView orangeView;

    private TextView underObsView;

    private TextView titleView;

    /**
     * Read from attribute index 0; it is null when the view is built without attributes, which
     * leaves the title view empty after updateGoalTexts.
     */
    private String title;

    private Context context;


    public PersonalGoalBox(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PersonalGoalBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readStyledAttributes(attrs);
        initViews();
    }

    public PersonalGoalBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readStyledAttributes(attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PersonalGoalBox(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readStyledAttributes(attrs);
        this.context = context;
        initViews();
    }

    private void readStyledAttributes(AttributeSet attrs) {
        if (attrs == null)
            return;
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.TermoPersonalGoalBox);
        title = attributes.getString(0);
        attributes.recycle();
    }

    private void initViews() {
        inflate(getContext(), R.layout.mythermo_personal_goal_box, this);
        underObsView = (TextView) findViewById(R.id.txt_diagnosis_underobs);
        normalView = (TextView) findViewById(R.id.txt_diagnosis_normal);
        orangeView = (TextView) findViewById(R.id.txt_diagnosis_orange);
        dangerousView = (TextView) findViewById(R.id.txt_diagnosis_dangerous);
        titleView = (TextView)findViewById(R.id.txt_personal_goal_box_title);
    }

    /**
     * Each bounds array is read at indices 0 and 1, so every getter must return at least two
     * values. Each of the three range lines uses index 0 as its start and index 1 minus a tenth as
     * its end: green low bounds fill underObsView, orange low bounds fill normalView, and green
     * high bounds fill orangeView. The danger line uses only the red low bound at index 1 and the
     * red high bound at index 0.
     */
    public void updateGoalTexts(){
        TemperatureGoals temperatureGoals = new TemperatureGoal(Dao.profile().getCurrentProfile());

        double[] obsValues = temperatureGoals.getGreenLowBounds();
        double[] orangeValues = temperatureGoals.getGreenHighBounds();
        double[] normalValues = temperatureGoals.getOrangeLowBounds();
        double[] dangerousLeftValues = temperatureGoals.getRedLowBounds();
        double[] dangerousRightValues = temperatureGoals.getRedHighBounds();

        String unit = Units.temp().getLabel();

        UnitValue unit0 = Units.temp();
        unit0.setFromDefaultUnit(obsValues[0]);
        unit0.formatWithDigits(1);
        String value0 = unit0.getText();

        // Upper bounds are shown one tenth below the range end
        final UnitValue unit01 = Units.temp();
        final UnitValue unit0Def = Units.temp();
        unit0Def.setFromDefaultUnit(obsValues[1]);
        unit01.setRawValue(unit0Def.getValue() - 0.1);
        unit01.formatWithDigits(1);
        final String value01 = unit01.getText();

        // The range is printed as the start, a spaced dash and the end, then the unit label with
        // no space between, for example 36.0 - 37.4 followed by the label.
        underObsView.setText(String.format("%1$s - %2$s", value0, value01) + unit);

        UnitValue unit1 = Units.temp();
        unit1.setFromDefaultUnit(normalValues[0]);
        unit1.formatWithDigits(1);
        String value1 = unit1.getText();

        final UnitValue unit11 = Units.temp();
        final UnitValue unit1Def = Units.temp();
        unit1Def.setFromDefaultUnit(normalValues[1]);
        unit11.setRawValue(unit1Def.getValue() - 0.1);
        unit11.formatWithDigits(1);
        final String value11 = unit11.getText();

        normalView.setText(String.format("%1$s - %2$s", value1, value11) + unit);

        UnitValue unit2 = Units.temp();
        unit2.setFromDefaultUnit(orangeValues[0]);
        unit2.formatWithDigits(1);
        String value2 = unit2.getText();

        final UnitValue unit21 = Units.temp();
        final UnitValue unit2Def = Units.temp();
        unit2Def.setFromDefaultUnit(orangeValues[1]);
        unit21.setRawValue(unit2Def.getValue() - 0.1);
        unit21.formatWithDigits(1);
        final String value21 = unit21.getText();

        orangeView.setText(String.format("%1$s - %2$s", value2, value21) + unit);

        // Red is shown as two open-ended sides joined by the general_and string: below the red low
        // bound's end, and at or above the red high bound's start, e.g. < 35.0 and ≥ 39.0 followed
        // by the unit label.
        UnitValue unit32 = Units.temp();
        unit32.setFromDefaultUnit(dangerousLeftValues[1]);
        unit32.formatWithDigits(1);
        String value32 = unit32.getText();

        UnitValue unit42 = Units.temp();
        unit42.setFromDefaultUnit(dangerousRightValues[0]);
        unit42.formatWithDigits(1);
        String value42 = unit42.getText();

        String dangerousTxt = "< " + value32 + " " +
                this.context.getString(R.string.general_and) + " ≥ " +
                value42 + unit;
        dangerousView.setText(dangerousTxt);

        titleView.setText(title);
    }
}
