/*
 * Checks a TextView's numeric text against rules collected by the nested builder: a mandatory flag
 * and optional integer minimum and maximum. Callers chain newBuilder(view), the setters and
 * build(), then call validate(). validate maps both separators to the default locale's, parses the
 * text, and tests parse failure, then mandatory, then maximum, then minimum. The first failing
 * rule sets an error on the view, focuses it and returns false; otherwise it returns true.
 */
package fr.sybenex.bewellconnect.util2;

import android.content.Context;
import android.widget.TextView;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;

import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class FieldValidator {

    /**
     * The builder itself is kept, not copied, so setter calls on it after build() still change
     * this validator's rules.
     */
    private ValidatorBuilder config;

    private FieldValidator(ValidatorBuilder validatorBuilder) {
        this.config = validatorBuilder;
    }

    /**
     * Resolves the message from the view's own context before showing it.
     */
    private void showError(TextView textView, int idResource) {
        Context context = textView.getContext();
        String error = context.getString(idResource);
        showError(textView, error);
    }

    private void showError(TextView textView, String error) {
        textView.setError(error);
        // Focus moves to the failing field so the error is visible to the user.
        textView.requestFocus();
    }

    public static ValidatorBuilder newBuilder(TextView textView) {
        return new ValidatorBuilder(textView);
    }

    public boolean validate() {
        String text = config.textView.getText().toString().replace(',', DecimalFormatSymbols.getInstance().getDecimalSeparator())
                .replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
        double value = 0.0d;
        try {
            NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
            value = format.parse(text).doubleValue();
        } catch (ParseException e) {
            // On a parse failure, including empty text, value stays 0.0. Empty text is handled
            // below; other unparsable text fails when a limit is set.
            Logs.e(e);
            if (!text.isEmpty() && (config.hasMaxLimit || config.hasMinLimit)) {
                showError(config.textView, R.string.mycoach_invalid_value);
                return false;
            }
        }

        // Checked after parsing so that empty text, which also fails to parse, passes when the
        // field is optional.
        if (config.isMandatory && text.isEmpty()) {
            showError(config.textView, R.string.general_field_mandatory);
            return false;
        }
        // Limits are ints but compared as doubles: with a maximum of 10, "10.5" fails and the
        // message is formatted with 10.
        if (config.hasMaxLimit && !text.isEmpty() && value > config.maxValue) {
            String error = config.context.getString(R.string.highest_value_allowed, config.maxValue);
            showError(config.textView, error);
            return false;
        }
        // Example: a minimum of 5 rejects "4.9", as Double.compare(4.9, 5.0) is below 0.
        if (config.hasMinLimit && !text.isEmpty() && Double.compare(value, config.minValue) < 0) {
            String error = config.context.getString(R.string.lowest_value_allowed, config.minValue);
            showError(config.textView, error);
            return false;
        }
        return true;
    }


    public static class ValidatorBuilder {
        private TextView textView;
        /**
         * Captured from the view at construction and used by validate to format the limit
         * messages.
         */
        private Context  context;

        private boolean hasMaxLimit  = false;
        private boolean isMandatory  = false;
        private boolean hasMinLimit  = false;
        /**
         * Each limit is only applied when its setter has set the matching has* flag, so an unset 0
         * is never compared.
         */
        private int     maxValue;
        private int     minValue;

        public ValidatorBuilder(TextView textView) {
            this.textView = textView;
            this.context = textView.getContext();
        }

        public ValidatorBuilder setMaxValue(int maxValue) {
            this.hasMaxLimit = true;
            this.maxValue = maxValue;
            return this;
        }

        public FieldValidator build() {
            return new FieldValidator(this);
        }

        public ValidatorBuilder setMandatory() {
            isMandatory = true;
            return this;
        }

        public ValidatorBuilder setMinValue(int minValue) {
            this.hasMinLimit = true;
            this.minValue = minValue;
            return this;
        }
    }
}
