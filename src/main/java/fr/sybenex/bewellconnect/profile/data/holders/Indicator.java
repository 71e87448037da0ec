/*
 * Holds one health indicator with a grading name, a display name, a value string and detail pairs,
 * and derives what a two-sided tile shows. The back text reformats the value, the background comes
 * from Grading, and the front icon is a drawable looked up by name through the application
 * context.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.text.Spannable;
import android.text.SpannableString;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.List;

public class Indicator implements Serializable {

    private String grading;
    private String name;
    private String value;
    private List<ValueUnitPair> data;

    /**
     * A value with a slash is split after the slash, so "120/80" shows as "120/" and then "80" on
     * a new line; null gives empty text.
     */
    public Spannable getBackText() {
        String text = getValue();
        if (text != null) {
            if (text.contains("/")) {
                int slashIndex = text.indexOf('/');
                return new SpannableString(text.substring(0, slashIndex + 1) + "\n" + text.substring(slashIndex + 1));
            } else {
                if (text.contains(".")) {
                    int pointIndex = text.indexOf('.');
                    // Only values longer than five characters are cut to two decimals, without
                    // rounding: "72.3456" gives "72.34", while "7.345" is kept whole.
                    if (text.length() > 5){
                        return new SpannableString(text.substring(0, pointIndex + 1) + text.substring(pointIndex + 1, Math.min(pointIndex + 3, text.length())));
                    }
                }
                return new SpannableString(text);
            }
        } else {
            text = "";
        }
        return new SpannableString(text);
    }

    public int getBackgroundRes() {
        // A null or unknown grading falls back to GREEN's drawable.
        return Grading.fromName(grading).backRes;
    }

    public List<ValueUnitPair> getData() {
        return data;
    }

    public int getFrontIcon() {
        // getIdentifier returns 0 when no drawable has the composed name, and the BMI front
        // drawable is then used; for the name "Body Fat" the lookup is for
        // "bkg_indicator_front_bodyfat".
        int result = BWCApp.getAppContext().getResources().getIdentifier(
                composeResName(this.name),
                "drawable", BWCApp.getAppContext().getPackageName());
        if (result == 0) {
            result = R.drawable.bkg_indicator_front_bmi;
        }
        return result;
    }

    public String getGrading() {
        return grading;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * Compose res name. Replaces all white spaces with blank and set the text to lower case.
     *
     * @param text initial text.
     *
     * @return the desired res name.
     */
    private String composeResName(String text) {
        // Only the space character is removed, and toLowerCase uses the default locale.
        return "bkg_indicator_front_" + text.replaceAll(" ", "").toLowerCase();
    }

    public void setData(List<ValueUnitPair> data) {
        this.data = data;
    }

    public void setGrading(String grading) {
        this.grading = grading;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
