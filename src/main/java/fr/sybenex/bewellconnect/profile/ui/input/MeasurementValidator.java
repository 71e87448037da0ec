/*
 * Text input for a numeric measurement whose limits, decimal places and unit come from subclasses.
 * While the field has focus it holds only the number; keys are limited to digits, and a
 * DecimalInputFilter is bounded by getMinValue, getMaxValue and getNumberOfDigitsAfterSeparator.
 * When focus leaves, the text is stored through setValue and shown with the unit appended. A text
 * watcher rewrites typed separators to the locale's decimal separator, and validate checks
 * required fields against the stored value.
 */
package fr.sybenex.bewellconnect.profile.ui.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.textfield.TextInputLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DecimalInputFilter;

import java.text.DecimalFormatSymbols;

public abstract class MeasurementValidator extends TextInputLayout {

    /**
     * The number as last stored by setValue, without the unit; null input is stored as an empty
     * string.
     */
    private String value;
    private String previousText;
    private boolean required;

    protected String unit;
    protected TextInputLayout inputLayout;
    protected EditText inputField;

    abstract public void setUnit();

    abstract public double getMinValue();

    abstract public double getMaxValue();

    abstract public int getNumberOfDigitsAfterSeparator();

    public MeasurementValidator(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public MeasurementValidator(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public MeasurementValidator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View view = inflate(context, R.layout.layout_measurement, this);
        inputLayout = view.findViewById(R.id.textInputLayout);

        // getEditText is overridden to return inputField, which nothing has set at this point, so
        // the inner EditText of the inflated layout is looked up and coloured instead.
        inputField = getEditText();

        if (inputField == null) {
            inputField = view.findViewById(R.id.editTextInside);
            inputField.setTextColor(ContextCompat.getColor(context, R.color.black));
            inputField.setHintTextColor(ContextCompat.getColor(context, R.color.grey_9d));
        }

        // Attributes are read by index from the MeasurementValidator styleable; an input type of
        // -1 means the attribute is absent.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MeasurementValidator, defStyle, 0);

        if (a != null) {
            String hint = a.getString(1);
            setValue(a.getString(0));
            unit = a.getString(2);
            required = a.getBoolean(4, false);
            int inputType = a.getInt(3, -1);

            setHint(hint);

            // Called after unit is read from the attributes and before the first text is shown, so
            // a subclass can set or replace unit.
            setUnit();

            final TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    previousText = charSequence.toString();
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    String decimalSeparator = String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator());
                    // The watcher is detached while it rewrites the text; otherwise the setText
                    // below would call afterTextChanged again without end.
                    inputField.removeTextChangedListener(this);
                    String text = editable.toString();

                    // Rewriting happens only for even input types (number or datetime class, or
                    // TYPE_NULL) and only while the unit suffix is absent, so the unfocused text
                    // with its unit is left alone.
                    if ((inputField.getInputType() % 2 == 0) && !text.contains(getUnit())) {

                        // replace the decimal separator
                        text = text.replace(",", decimalSeparator);
                        // In a locale whose separator is a comma, both "3.5" and "3,5" become
                        // "3,5".
                        text = text.replace(".", decimalSeparator);

                        // the separator was removed: cut the text where the separator used to be
                        if (!text.contains(decimalSeparator) && previousText.contains(String.valueOf(decimalSeparator)) && text.length() > 0) {
                            // Example with a dot separator: previousText is "12.5", the user
                            // deletes the dot, text becomes "125", and it is cut at index 2 to
                            // "12".
                            try {
                                text = text.substring(0, previousText.indexOf(decimalSeparator));
                            } catch (StringIndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                        }

                        // A leading separator gets a zero in front, so ".5" becomes "0.5".
                        if (text.startsWith(decimalSeparator)) {
                            text = "0" + text;
                        }
                    }

                    inputField.setText(text);
                    // Puts the caret at the end of the rewritten text.
                    inputField.setSelection(text.length());
                    inputField.addTextChangedListener(this);
                }
            };

            if (inputField != null) {
                inputField.addTextChangedListener(textWatcher);
                // Shows the attribute value with its unit, as the field does whenever it is not
                // focused.
                inputField.setText(getValueAndUnit());

                inputField.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            // On focus the unit is removed by showing only the stored value;
                            // typing is then limited to unsigned decimal digits within the
                            // subclass bounds.
                            inputField.setText(getValue());

                            if (!TextUtils.isEmpty(unit)) {
                                inputField.setKeyListener(DigitsKeyListener.getInstance(false, true));
                                inputField.setFilters(new InputFilter[]{
                                        new DecimalInputFilter(getMinValue(),
                                                               getMaxValue(),
                                                               getNumberOfDigitsAfterSeparator())});
                            }
                        } else {
                            // On focus loss the typed text is stored before the unit is appended,
                            // so value holds only the number.
                            setValue(inputField.getText().toString());
                            if (!TextUtils.isEmpty(unit)) {
                                inputField.setKeyListener(null);
                                inputField.setFilters(new InputFilter[]{});
                                inputField.setText(getValueAndUnit());
                            }
                        }
                    }
                });
                // Applied last, and only when the attribute is present (it is -1 when absent).
                if (inputType != -1) {
                    inputField.setInputType(inputType);
                }
            }

            a.recycle();
        }
    }

    public String getUnit() {
        return unit;
    }

    public double getDoubleValue() {
        if (!TextUtils.isEmpty(getValue())) {
            // Commas become dots before parsing, so "3,5" gives 3.5; an empty value gives 0 here,
            // while getDoubleValueOrNull returns null.
            return Double.parseDouble(getValue().replace(",", "."));
        } else {
            return 0;
        }
    }

    public Double getDoubleValueOrNull() {
        if (!TextUtils.isEmpty(getValue())) {
            return Double.parseDouble(getValue().replace(",", "."));
        } else {
            return null;
        }
    }

    public String getValue() {
        return value;
    }

    @Override
    public EditText getEditText() {
        return inputField;
    }

    public String getValueAndUnit() {
        if (TextUtils.isEmpty(getValue())) {
            return "";
        }

        if (TextUtils.isEmpty(getUnit())) {
            return getValue();
        } else {
            // For value "72" and unit "kg" this returns "72 kg".
            return getValue() + " " + getUnit();
        }
    }

    public EditText getValueEditText() {
        return inputField;
    }

    /**
     * Disables the input field
     */
    public void disableInput() {
        inputField.setInputType(InputType.TYPE_NULL);
        inputField.setKeyListener(null);
    }


    /**
     * Validates the input text.
     * A required field must not be empty, otherwise an error message is shown.
     *
     * @return true if it's valid
     */
    public boolean validate() {
        // Clearing focus first runs the focus-loss path, which stores the field's current text in
        // value before the check.
        if (hasFocus()) {
            clearFocus();
        }

        if (!required || !TextUtils.isEmpty(value.trim())) {
            inputField.setError(null);
            return true;
        }

        inputField.setError(getContext().getString(R.string.general_field_mandatory));
        // Focus goes back to the failing field so the error is seen.
        requestFocus();
        return false;
    }

    @Override
    public void setHint(CharSequence hint) {
        if (inputLayout != null) {
            inputLayout.setHint(hint);
        }
    }

    public void setText(String text) {
        // Focus is taken and released around the write so the focus-loss path runs afterwards,
        // storing the text again and showing it with the unit.
        requestFocus();
        setValue(text);
        inputField.setText(text);
        clearFocus();
    }

    public void setValue(String value) {

        if (value == null) {
            value = "";
        } else if (value.endsWith(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()))) {
            value = value.substring(0, value.length() - 1);
        }

        this.value = value;
    }

}
