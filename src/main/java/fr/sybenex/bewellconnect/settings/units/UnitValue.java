/*
 * Holds one measurement for a settings key, together with the key's default unit and the unit the
 * user selected, both read once at construction. Setters convert the value through the
 * UnitConverter between those two units. Format methods then fill text, which appendLabel or
 * prefixWithLabel extend and showIn puts into a view. Setters and formatters return this, so calls
 * chain.
 */
package fr.sybenex.bewellconnect.settings.units;

import android.widget.TextView;

import com.dralerio.view.util.ViewHolder;

import fr.sybenex.bewellconnect.settings.units.converters.UnitConverter;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class UnitValue {

    private static final int DEFAULT_DIGITS = 2;
    private static final String NO_VALUE_PLACEHOLDER= "-";

    /**
     * Fixed for the object's life. A changed setting reaches callers only through a new instance,
     * which Units.clearCache forces.
     */
    final int selectedUnit;
    final int defaultUnit;
    /**
     * Holds whichever unit the last setter produced: the selected unit after setFromDefaultUnit,
     * the default unit after setFromSelectedUnit, and the value as given after setRawValue.
     */
    private double value;
    private int decimals = DEFAULT_DIGITS;
    private String text;
    private UnitConverter unitDefinition;

    UnitValue(UnitConverter unitDefinition) {
        this.unitDefinition = unitDefinition;
        String key = unitDefinition.getKey();
        defaultUnit = UnitTable.getDefaultUnit(key);
        selectedUnit = Dao.settings().localDao().getInt(key, defaultUnit);
    }

    public UnitValue appendLabel() {
        // Needs text to have been set by a format call first. A zero value keeps text as the "-"
        // placeholder, without a label.
        if (value == 0) {
            return this;
        }
        String appendable = UnitTable.getStringLabel(selectedUnit, value);
        this.text += " " + appendable;
        return this;
    }

    public UnitValue setValueAndFormat(double value) {
        setFromDefaultUnit(value);
        formatWithDigits(DEFAULT_DIGITS);
        return this;
    }

    public UnitValue formatWithDigits(int digits) {
        // Zero, including a value never set, shows as "-" rather than a number; 3.456 with 2
        // digits gives "3.46".
        if (value != 0) {
            text = UnitFormat.format(value, digits);
        } else {
            text = NO_VALUE_PLACEHOLDER;
        }
        return this;
    }

    public UnitValue prefixWithLabel(String prefix) {
        if (value == 0) {
            // Only a zero value is rewritten, replacing "-" with the prefix and the label; any
            // other value keeps its formatted text.
            text = prefix + " " + UnitTable.getStringLabel(selectedUnit, value);
        }
        return this;
    }

    public void showIn(TextView textView) {
        textView.setText(text);
    }

    public void showIn(ViewHolder viewHolder, int id) {
        TextView textView = viewHolder.getTextView(id);
        textView.setText(text);
    }

    public UnitValue formatDefault() {
        return formatWithDigits(DEFAULT_DIGITS);
    }

    public UnitValue setRawValue(double value) {
        this.value = value;
        return this;
    }

    public UnitValue setFromSelectedUnit(double value) {
        this.value = unitDefinition.convert(value, selectedUnit, defaultUnit);
        return this;
    }

    public String getText() {
        return text;
    }

    public int getIntValue() {
        // Truncates toward zero: 72.9 gives 72 and -1.5 gives -1.
        return (int) value;
    }

    public UnitValue setFromDefaultUnit(double value) {
        this.value = unitDefinition.convert(value, defaultUnit, selectedUnit);
        return this;
    }

    public String getLabel() {
        return UnitTable.getStringLabel(selectedUnit, value);
    }

    public double getRoundedValue() {
        return DecimalUtils.roundToOneDecimal(value);
    }


    public double getValue() {
        return value;
    }

    /**
     * After setFromDefaultUnit or setMetricValue the value is already in the user's unit.
     */
    public UnitValue convertToUserDefined() {
        return this;
    }

    /**
     * A metric value, shown in the user's unit.
     */
    public UnitValue setMetricValue(double value) {
        return setFromDefaultUnit(value);
    }

    public double getMetricValue() {
        // Passes selectedUnit then defaultUnit, the reverse of setFromDefaultUnit, so it assumes
        // the value is in the user's unit.
        return unitDefinition.convert(value, selectedUnit, defaultUnit);
    }

    /**
     * A value the user entered in his unit.
     */
    public UnitValue setDisplayValue(double value) {
        return setRawValue(value);
    }

    public UnitValue setDecimals(int decimals) {
        this.decimals = decimals;
        return this;
    }

    public String getFormattedValue() {
        // Uses decimals, which formatWithDigits ignores, and does not substitute "-" for zero.
        return UnitFormat.format(value, decimals);
    }
}
