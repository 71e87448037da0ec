/*
 * Keeps an EditText holding a decimal number limited to a set count of integer and fraction
 * digits. beforeTextChanged saves the text and selection, onTextChanged updates cursorPosition,
 * and afterTextChanged normalizes the separator, checks the separator count and length, then
 * reformats the text, keeps it as typed, or restores the saved text. The watcher detaches itself
 * around each setText so its own change does not call it again, then reattaches and puts the
 * selection at the end.
 */
package fr.sybenex.bewellconnect.util2;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.dralerio.utils.Logs;

import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;

public class DecimalTextWatcher implements TextWatcher {

    private EditText       editText;

    private NumberFormat numberFormat;
    private String       previousText = "";
    private int          cursorPosition;

    private int    maxIntegerDigits;
    private int    maxFractionDigits;
    private int    maxLength;

    /**
     * The format floors extra fraction digits and disables grouping; maxLength counts the integer
     * digits, the fraction digits and one separator, so 3 and 1 give 5.
     */
    public DecimalTextWatcher(EditText editText, int maxInteger, int maxFraction) {
        numberFormat = NumberFormat.getNumberInstance();
        maxIntegerDigits = 6;
        maxFractionDigits = 1;
        maxLength = maxIntegerDigits + maxFractionDigits + 1;
        this.editText = editText;
        maxIntegerDigits = maxInteger;
        maxFractionDigits = maxFraction;
        maxLength = maxIntegerDigits + maxFractionDigits + 1;

        numberFormat.setMaximumIntegerDigits(maxIntegerDigits);
        numberFormat.setMaximumFractionDigits(maxFractionDigits);
        numberFormat.setGroupingUsed(false);
        numberFormat.setRoundingMode(RoundingMode.FLOOR);
    }

    /**
     * Counts occurrences of c, so "1.2.3" with '.' gives 2; more than one separator fails the
     * length check.
     */
    public int countChar(String null_path, char c) {
        int count = 0;
        for (int i = 0; i < null_path.length(); ++i) {
            if (null_path.charAt(i) == c)
                count++;
        }
        return count;
    }

    @Override
    public void afterTextChanged(Editable s) {
        editText.removeTextChangedListener(this);
        // Both ',' and '.' become the default locale's separator, so "1,5" and "1.5" are handled
        // the same way whatever the keyboard sends.
        String path = s.toString().replace(',', DecimalFormatSymbols.getInstance().getDecimalSeparator()).replace('.', DecimalFormatSymbols.getInstance().getDecimalSeparator());
        int decimalSeparatorCount = countChar(path, DecimalFormatSymbols.getInstance().getDecimalSeparator());
        int length = path.length();

        // With no separator, the length may be at most maxIntegerDigits. With one
        // separator, the length may be at most maxLength (integer digits, separator, fraction
        // digits). For example, 3 and 1 give maxLength 5, so "123.4" passes.
        boolean isNumberSafe = (decimalSeparatorCount <= 1) && (decimalSeparatorCount == 0 ? (length <= maxIntegerDigits) : (length < maxLength + 1));
        if (isNumberSafe) {
            // Text ending in the separator is kept as typed so decimals can follow; reformatting
            // it would drop the separator. Likewise, allowed fraction digits ending in zero are kept.
            if (length > 1 && path.lastIndexOf(String.valueOf(DecimalFormatSymbols.getInstance().getDecimalSeparator())) != length - 1
                    && !(decimalSeparatorCount == 1 && path.endsWith("0") && length - path.lastIndexOf(DecimalFormatSymbols.getInstance().getDecimalSeparator()) - 1 <= maxFractionDigits)) {
                // Parses with the default locale, matching the separator set above, then reformats
                // with the floored format: with 3 and 1, "12.34" passes the length check and
                // becomes "12.3".
                NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                try {
                    double value = format.parse(path).doubleValue();
                    editText.setText(numberFormat.format(value));
                } catch (ParseException e) {
                    Logs.e(e);
                }
            } else if (decimalSeparatorCount == 1 && length == 1){
                editText.setText("");
            } else {
                editText.setText(path);
            }
        } else {
            // Invalid input: restore the text from before the change.
            editText.setText(previousText);
        }
        editText.addTextChangedListener(this);

        // cursorPosition is clamped to maxIntegerDigits or maxLength when the text reaches those
        // lengths, but the selection is then always placed at the end of the text.
        if (editText.getText().toString().length() > 0) {
            if (decimalSeparatorCount == 0 && length >= maxIntegerDigits && cursorPosition > maxIntegerDigits) {
                cursorPosition = maxIntegerDigits;
            } else if (decimalSeparatorCount > 0 && length >= maxLength && cursorPosition > maxLength) {
                cursorPosition = maxLength;
            }
            try {
                editText.setSelection(editText.getText().toString().length());
            } catch (Exception e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Saved before each change so afterTextChanged can restore the text when the new input
        // fails the checks.
        this.cursorPosition = editText.getSelectionEnd();
        this.previousText = s.toString();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editText.getText().toString().length() > 0) {
            // With start 2, count 1 and before 0 this gives 3; it is skipped while the field is
            // empty.
            cursorPosition = start + count - before;
        }
    }

}
