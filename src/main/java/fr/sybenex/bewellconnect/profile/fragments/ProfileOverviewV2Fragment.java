/*
 * Fills the profile overview screen from the stored current profile: weight, height, step length,
 * waist with a colour indicator, BMI with an indicator, morphology, and monitoring key and expiry.
 * refreshAll first loads the profile into the shared field and then runs each display method, all
 * of which read that field. refreshAll runs on every resume and on reload. It also copies the
 * profile's daily-activity map, which the daily-activity click handler passes to the edit screen.
 * Lengths switch between feet/inches and centimetres based on the stored "length" unit setting.
 */
package fr.sybenex.bewellconnect.profile.fragments;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dralerio.fragments.BaseFragment;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.myscale.data.logic.ScaleLogic;
import fr.sybenex.bewellconnect.profile.activities.ProfileEditDailyActivity;
import fr.sybenex.bewellconnect.profile.data.holders.BmiIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.Morphology;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitFormat;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.settings.units.converters.ConverterFactory;
import fr.sybenex.bewellconnect.settings.units.converters.LengthConverter;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.HashMap;

/**
 * The fragment showing user's profile
 */
public class ProfileOverviewV2Fragment extends BaseFragment  {

    /**
     * Snapshot of the current profile, replaced at the start of each refreshAll; the show methods
     * assume it is set.
     */
    private ProfileListResponse profile;
    /**
     * Declared as a HashMap so the click handler can put it into the intent as a Serializable
     * extra; it is cleared and refilled on each refresh rather than replaced.
     */
    private HashMap<String, Float> dailyActivity = new HashMap<>();

    public void reload(){
        refreshAll();
    }

    private void showHeight() {
        double height = profile.getFloatHeight();

        String value;
        // A stored value of 7 selects centimetres, and any other value formats the height as feet
        // and inches. Unlike isLengthInFeet, the fallback when nothing is stored comes from
        // UnitTable and not the literal 7.
        if (7 != Dao.settings().localDao().getInt("length", UnitTable.getDefaultUnit("length"))) {
            String unit = getResources().getString(R.string.unit_ft);
            value = ((LengthConverter) ConverterFactory.getInstance().getConverter("length")).formatFeetInches(height);
            value += " " + unit;
        } else {
            String unit = getResources().getString(R.string.unit_cm);
            // Centimetres are shown with one decimal.
            value = String.valueOf(UnitFormat.format(height, 1));

            value += " " + unit;
        }

        views.getTextView(R.id.txt_height).setText(value);


    }

    private void showMonitoring(){
        // An empty key or expiry shows "-"; a present expiry string is parsed and then reformatted
        // for display.
        if (!TextUtils.isEmpty(profile.getMonitoringKey()))
            views.getTextView(R.id.txt_monitoring_key).setText(profile.getMonitoringKey());
        else
            views.getTextView(R.id.txt_monitoring_key).setText("-");

        if (!TextUtils.isEmpty(profile.getMonitoringValidUntil()))
            views.getTextView(R.id.txt_monitoring_valid_until).setText(DateUtils2.formatDateForDisplay(DateUtils2.parseDate(profile.getMonitoringValidUntil())));
        else
            views.getTextView(R.id.txt_monitoring_valid_until).setText("-");
    }

    private void showStepLength() {
        // Step length is read as an integer and shown in cm without decimals, or as feet and
        // inches with the ft label.
        double stepLength = profile.getIntStepLength();
        String unit = getResources().getString(R.string.unit_cm);
        String value;
        if (isLengthInFeet()) {
            value = ((LengthConverter) ConverterFactory.getInstance().getConverter("length")).formatFeetInches(stepLength);
            unit = getResources().getString(R.string.unit_ft);
        } else {
            value = String.valueOf(UnitFormat.format(stepLength, 0));
        }
        views.getTextView(R.id.txt_steplength).setText(value + " " + unit);
    }

    private void showWaist() {
        // Rounded to a whole number before conversion, so 0.4 becomes 0 and hides the indicator.
        // The indicator colour comes from the rounded waist and the gender.
        int waist = Math.round(profile.getFloatWaist());
        UnitValue uv = Units.length();
        uv.setFromDefaultUnit(waist);

        uv.formatWithDigits(0);
        uv.appendLabel();
        uv.showIn(views, R.id.txt_waist);
        if (waist != 0) {
            views.getImageView(R.id.imv_waist_indicator).setVisibility(View.VISIBLE);
            WaistSizeIndicator indicator = WaistSizeIndicator.forValue(waist, profile.getGenderEnum());
            views.getImageView(R.id.imv_waist_indicator).setBackgroundColor(getResources().getColor(indicator.colorResId));
        } else {
            views.getImageView(R.id.imv_waist_indicator).setVisibility(View.GONE);
        }
    }

    private void showWeight() {
        // Weight goes through the shared unit value and is shown with two decimals and the unit
        // label.
        double weight = profile.getWeightAsDouble();
        UnitValue uv = Units.weight();
        uv.setFromDefaultUnit(weight);

        uv.formatWithDigits(2);
        uv.appendLabel();
        uv.showIn(views, R.id.txt_weight);
    }

    private boolean isLengthInFeet() {
        // Defaults to 7 when no unit is stored, so an unset preference takes the centimetre
        // branch.
        return Dao.settings().localDao().getInt("length", 7) != 7;
    }

    private String formatValue(float value) {
        // NaN values are shown as zero
        if (Float.isNaN(value)) {
            value = 0.0f;
        }
        // The int cast truncates, so the equality below holds only for whole numbers.
        int intValue = (int)value;

        // If we have something like 27.0, we should display 27 only
        // if we have 27.16, we should display 27.16
        if (value == intValue) {
            return Integer.toString(intValue);
        } else {
            // Algorithm : round 27.16whatever to 2 digits
            double rounded = DecimalUtils.round(value, 2);
            return AppUtils.formatDouble(rounded);
        }
    }

    private void showBmi() {
        float bmi = ScaleLogic.getBMI(profile);
        // The indicator uses BMI rounded to one decimal, while the text shows the value through
        // formatValue at up to two decimals: 24.96 is classified as 25.0 but displayed as 24.96.
        // The indicator colour is applied even when the text is "-".
        BmiIndicator indicator = BmiIndicator.forValue((float) DecimalUtils.round(bmi, 1));
        if (indicator != BmiIndicator.UNDEFINED) {
            views.getTextView(R.id.txt_bmi).setText(formatValue(bmi));
        } else {
            views.getTextView(R.id.txt_bmi).setText("-");
        }
        views.getImageView(R.id.imv_bmi_indicator).setBackgroundColor(ContextCompat.getColor(getActivity(), indicator.colorResId));
    }

    private void showMorphology() {
        if (!TextUtils.isEmpty(profile.getBodyMorphology())) {
            // A non-empty morphology string is mapped to its enum to get a localised name.
            Morphology morphology = Morphology.fromStr(profile.getBodyMorphology());
            views.getTextView(R.id.txt_morphology).setText(morphology.getMorphologyNameRes());
        } else {
            views.getTextView(R.id.txt_morphology).setText("-");
        }
    }

    /**
     * The existing map is cleared, then filled with the profile's entries. A null map leaves it
     * empty.
     */
    private void loadDailyActivity() {
        dailyActivity.clear();
        if (profile.getDailyActivity() != null) {
            dailyActivity.putAll(profile.getDailyActivity());
        }
    }

    private void refreshAll() {
        // Must come first: every show method below reads the profile field.
        profile = Dao.profile().getCurrentProfile();
        showWeight();
        showHeight();
        showStepLength();
        showWaist();
        showBmi();
        showMorphology();
        // Refills the map on each refresh, so the click handler passes the latest data.
        loadDailyActivity();
        showMonitoring();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_medical_overview_framgent;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume redraws the values each time the fragment comes back to the
        // foreground.
        refreshAll();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        views.get(R.id.daily_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ProfileEditDailyActivity.class);
                // The extra is left out when the map is empty, so the daily-activity screen then
                // receives no dailyActivity key. VIEW_MODE is always set to true.
                if (!dailyActivity.isEmpty()) {
                    intent.putExtra("dailyActivity", dailyActivity);
                }

                intent.putExtra("VIEW_MODE", true);
                startActivity(intent);
            }
        });
    }

}
