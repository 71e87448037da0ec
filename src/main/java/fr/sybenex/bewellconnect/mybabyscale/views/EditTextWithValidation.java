/*
 * A compound field for entering a liquid quantity: it holds an EditText and a units label, and
 * checks the typed number against a min/max range. readAttributes takes the bounds from XML before
 * init inflates the layout and wires the Done key and the touch handler. validate parses the text
 * and passes the result to setValidationState, which either shows an error or clears it and sends
 * getValue to the registered ValueCallback. The error, invalidValue and skipValidation fields are
 * shared between these paths. The Context must be a BaseActivity, because init casts it.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;
import com.dralerio.utils.Utils;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DecimalTextWatcher;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;

public class EditTextWithValidation extends RelativeLayout {

    private static final int DECIMAL_NO = 2;
    /**
     * Used as the styleable index of the minimum value; index 1 holds the maximum.
     */
    private static final int MAGIC_2 = 2;
    private static final long MAGIC_300 = 300;
    private static final float MAGIC_0_01 = 0.01f;
    private static final float MAGIC_999_99 = 999.99f;
    /**
     * Index of the right drawable in the left, top, right, bottom array returned by
     * getCompoundDrawables.
     */
    private static final int DRAWABLE_RIGHT = 2;

    private EditText editText;
    private TextView unitsTextView;

    /**
     * Boxed and null until an XML attribute sets them. If validate compares against a null bound,
     * the unboxing exception is caught and shown as the invalid-value error.
     */
    private Double minValue, maxValue;
    private String unit;

    private boolean error = false;
    /**
     * True when the text could not be parsed, as opposed to a number outside the range; it picks
     * which error message is shown.
     */
    private boolean invalidValue = false;
    private boolean skipValidation = false;
    private ValueCallback callback;
    private Context context;

    public EditTextWithValidation(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EditTextWithValidation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        readAttributes(attrs);
        init();
    }

    public EditTextWithValidation(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs);
        init();
    }

    @TargetApi(21)
    public EditTextWithValidation(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        readAttributes(attrs);
        init();
    }

    private void readAttributes(AttributeSet attrs) {
        if (attrs == null) {
            return;
        }

        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.EditTextWithValidationItem);
        // The float goes through its String form so that, for example, 0.1f becomes the double 0.1
        // and not 0.10000000149.
        if (attributes.hasValue(MAGIC_2)) {
            minValue = Double.parseDouble(String.valueOf(attributes.getFloat(MAGIC_2, MAGIC_0_01)));
        }
        if (attributes.hasValue(1)) {
            maxValue = Double.parseDouble(String.valueOf(attributes.getFloat(1, MAGIC_999_99)));
            // Only the maximum is converted from the default unit into the selected liquids unit
            // and cut to two decimals; the minimum is kept as written in XML.
            UnitValue uv = Units.liquids();
            uv.setFromDefaultUnit(maxValue);
            maxValue = AppUtils.decimalsWithoutRounding(uv.getValue(), DECIMAL_NO);
        }
        attributes.recycle();
    }

    private void setValidationState(final boolean error, final boolean invalid) {

        if (error) {
            invalidValue = invalid;
            // A range error shows minValue and maxValue in the message; an unparsable value shows
            // the generic invalid message. Requesting focus makes the error popup visible.
            editText.setError(!invalid ? getResources().getString(R.string.babyscale_range_notification, minValue, maxValue) : getResources().getString(R.string.babyscale_invalid_value));
            editText.requestFocus();
        } else {
            editText.setError(null);
            editText.clearFocus();
            // Empty text passes validation but is not numeric, so no callback is sent, and
            // getValue is never asked to parse an empty string.
            if (callback != null && isNumeric()) {
                callback.onValueChanged(getValue());
            }
        }

        this.error = error;
        invalidValue = invalid;
    }

    /**
     * Sets adjust-resize on the host window before inflating; this cast fails if the Context is
     * not a BaseActivity.
     */
    private void init() {
        ((BaseActivity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        RelativeLayout.inflate(getContext(), R.layout.edit_text_validation, this);

        editText = (EditText) findViewById(R.id.edt_value);
        unitsTextView = (TextView) findViewById(R.id.txt_units);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        editText.setHint(context.getString(R.string.general_add));
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for every editor action, not only Done.
                Utils.hideKeyboard(editText);
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Validation runs 300 ms later on the current thread's looper. skipValidation
                    // is read when the delay ends, so a change made within that delay still
                    // applies.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!skipValidation) {
                                validate();
                            }
                        }
                    }, MAGIC_300);

                    return true;
                }

                return false;
            }
        });

        // A tap on the right compound drawable shows the current validation error.
        editText.setOnTouchListener(new OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Only an ACTION_UP whose x falls within the right drawable's width from the
                    // field's right edge counts. Returning true consumes it, so the tap does not
                    // reach the EditText.
                    if (editText.getCompoundDrawables() != null && editText.getCompoundDrawables()[DRAWABLE_RIGHT] != null
                            && (event.getX() >= (editText.getWidth() - editText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width()))) {
                        if (!skipValidation) {
                            setValidationState(true, invalidValue);
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        if (unit == null) {
            unitsTextView.setText(Units.liquids().getLabel());
        } else {
            unitsTextView.setText(unit);
        }

        // Moving focus to the label keeps the edit field from starting out focused.
        editText.clearFocus();
        unitsTextView.requestFocus();
    }

    private boolean isNumeric() {
        try {
            // Commas become dots so a comma decimal separator is accepted, e.g. "12,5" parses as
            // 12.5.
            Double.parseDouble(editText.getText().toString().replaceAll(",", "."));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void resetBackground() {
        editText.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
    }

    public boolean hasError() {
        return error;
    }

    public void validate() {
        try {
            // Empty input counts as valid and clears any error.
            if (editText.getText().toString().isEmpty()) {
                setValidationState(false, false);
                return;
            }

            double aDouble = AppUtils.decimalsWithoutRounding(Double.parseDouble(editText.getText().toString().replaceAll(",", ".")), DECIMAL_NO);
            // Both bounds are inclusive. Any parse failure lands in the catch below as an invalid
            // value.
            if (minValue <= aDouble && aDouble <= maxValue) {
                setValidationState(false, false);
            } else {
                setValidationState(true, false);
            }
        } catch (Exception e) {
            Logs.e(e);
            setValidationState(true, true);
        }
    }

    public EditText getEditText() {
        return editText;
    }

    public TextView getUnitsTextView() {
        return unitsTextView;
    }

    /**
     * Throws NumberFormatException on empty or non-numeric text, so callers must check the text
     * first, as setValidationState does with isNumeric.
     */
    public Double getValue() {
        double value = Double.parseDouble((editText.getText().toString()).replaceAll(",", "."));
        value = AppUtils.decimalsWithoutRounding(value, DECIMAL_NO);
        // Zero is returned directly without going through the unit conversion.
        if (Double.compare(0, value) == 0) {
            return 0.0;
        }

        UnitValue l = Units.liquids();
        l.setFromSelectedUnit(value);
        l.formatWithDigits(DECIMAL_NO);

        // The value is taken from the two-digit formatted text, so the result carries at most the
        // precision of that formatting.
        return Double.parseDouble(l.getText().replaceAll(",", "."));
    }

    public interface ValueCallback {
        void onValueChanged(Double value);
    }

    public void setCallback(ValueCallback callback) {
        this.callback = callback;
    }

    /**
     * The value is a number in the default unit; it is shown converted to the selected liquids
     * unit, and the label is reset to that unit's label. A non-numeric string throws.
     */
    public void setData(String value) {

        UnitValue uv = Units.liquids();
        uv.setFromDefaultUnit(Double.parseDouble(value));
        uv.formatWithDigits(DECIMAL_NO);
        editText.setText(uv.getText());
        unitsTextView.setText(Units.liquids().getLabel());

    }

    public void setData(String value, String label) {

        UnitValue uv = Units.liquids();
        uv.setFromDefaultUnit(Double.parseDouble(value));
        uv.formatWithDigits(DECIMAL_NO);
        editText.setText(uv.getText());

        // A null label leaves the current label unchanged.
        if (label != null) {
            unitsTextView.setText(label);
        }
    }

    public void setDigits(int before, int after) {
        // Each call adds one more watcher, so repeated calls stack their limits.
        editText.addTextChangedListener(new DecimalTextWatcher(editText, before, after));
    }

    // The given text is ignored; the hint is always the default one.
    public void setHint(String text) {
        editText.setHint(context.getString(R.string.general_add));
    }

    public void setSkipValidation(boolean skipValidation) {
        this.skipValidation = skipValidation;
    }

    public void setUnit(String unit) {
        // Only the label changes; the value and the bounds stay in the liquids unit.
        this.unit = unit;
        unitsTextView.setText(unit);
    }
}
