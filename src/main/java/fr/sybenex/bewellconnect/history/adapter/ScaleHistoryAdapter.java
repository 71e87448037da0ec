/*
 * Paging list adapter that renders each scale measurement as a row of metric blocks. `getView`
 * inflates the row layout only when there is no recycled view, keeps its `ViewHolder` in the view
 * tag, then hands it to `bindItem`. Each metric block and its divider are shown only when the
 * value is above zero, and set to GONE otherwise. Weight, visceral fat and bone are converted
 * through `Units.weight()`, and waist through `Units.length()`. BMI, fat, muscle and water use one
 * decimal plus the measurement's own unit string, and BMI and waist also colour a grading bar.
 */
package fr.sybenex.bewellconnect.history.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.util2.DecimalUtils;
import fr.sybenex.bewellconnect.myscale.data.holders.ScaleMeasurement;
import fr.sybenex.bewellconnect.profile.data.holders.BmiIndicator;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.Date;
import java.util.Locale;

public class ScaleHistoryAdapter extends PagingBaseAdapter<Object> {

    /**
     * Assigned from the parent on every `getView`, and used by `bindItem` to resolve grading
     * colours, so binding must happen after that assignment.
     */
    private Context context;
    /**
     * These two hold whichever row was bound last and are overwritten on every bind.
     */
    private Object currentItem;
    private  ScaleMeasurement currentMeasurement;

    /**
     * Decimal places passed to `formatWithDigits`: 2 for weight, 1 for visceral fat and bone, 0
     * for waist.
     */
    private static final int DIGITS_0 = 0;
    private static final int DIGITS_1 = 1;
    private static final int DIGITS_2 = 2;

    private void bindItem(ViewHolder holder, int position) {
        Object item = getItem(position);
        currentItem = item;
        currentMeasurement = null;
        // The cast throws `ClassCastException` for any non-measurement item. A null item casts to
        // null, and then nothing in the row is updated.
        currentMeasurement = (ScaleMeasurement) item;

        if(currentMeasurement != null) {

            Date date = currentMeasurement.getTime();

            // Only a weight above zero shows the block, so 0 or a negative reading hides the
            // weight and its divider.
            if(Float.valueOf(currentMeasurement.getWeight()) != null && Float.valueOf(currentMeasurement.getWeight()) > 0 ) {
                holder.get(R.id.ll_weight).setVisibility(View.VISIBLE);
                holder.get(R.id.v_weight_divider).setVisibility(View.VISIBLE);
                UnitValue wValue = Units.weight();
                // The stored weight is fed in as the default unit; `Units.weight()` decides the
                // displayed unit, and the text gets two decimals plus the unit label.
                wValue.setFromDefaultUnit(currentMeasurement.getWeight());
                wValue.formatWithDigits(DIGITS_2);
                wValue.appendLabel();
                String weight = wValue.getText();
                holder.get(R.id.txt_weight).setVisibility(View.VISIBLE);

                holder.getTextView(R.id.txt_weight).setText(weight);
                holder.getTextView(R.id.txt_weight).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.get(R.id.ll_weight).setVisibility(View.GONE);
                holder.get(R.id.v_weight_divider).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getBmi()) != null && Float.valueOf(currentMeasurement.getBmi()) > 0 ) {
                holder.get(R.id.ll_bmi).setVisibility(View.VISIBLE);
                holder.get(R.id.v_bmi_divider).setVisibility(View.VISIBLE);

                // The value is rounded by `DecimalUtils` and then printed with one decimal in the
                // device locale. For example, 23.5 appears as "23.5", or as "23,5" in a locale
                // that uses a decimal comma.
                String bmi = String.format(Locale.getDefault(), "%.1f", DecimalUtils.roundToOneDecimal(currentMeasurement.getBmi()));
                holder.get(R.id.txt_bmi).setVisibility(View.VISIBLE);

                holder.getTextView(R.id.txt_bmi).setText(bmi);
                holder.getTextView(R.id.txt_bmi).setTypeface(Typeface.DEFAULT_BOLD);

                holder.get(R.id.bmi_grading_color).setVisibility(View.VISIBLE);
                // The bar colour comes from the indicator's `colorResId`, resolved through the
                // context captured in `getView`.
                BmiIndicator bmiIndicator = BmiIndicator.forValue(currentMeasurement.getBmi());
                holder.get(R.id.bmi_grading_color).setBackgroundColor(context.getResources().getColor(bmiIndicator.colorResId));
            } else {
                holder.get(R.id.ll_bmi).setVisibility(View.GONE);
                holder.get(R.id.v_bmi_divider).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getWeist()) != null && Float.valueOf(currentMeasurement.getWeist()) > 0 ) {
                holder.get(R.id.ll_waist).setVisibility(View.VISIBLE);
                holder.get(R.id.v_waist_divider).setVisibility(View.VISIBLE);
                UnitValue wValue = Units.length();
                // The cast to int drops the fraction before conversion, so a waist of 81.7 is
                // converted and shown as 81, with no decimals.
                wValue.setFromDefaultUnit((int) currentMeasurement.getWeist());
                wValue.formatWithDigits(DIGITS_0);
                wValue.appendLabel();
                String weight = wValue.getText();

                holder.get(R.id.txt_waist).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_waist).setText(weight);
                holder.getTextView(R.id.txt_waist).setTypeface(Typeface.DEFAULT_BOLD);

                holder.get(R.id.waist_grading_color).setVisibility(View.VISIBLE);
                // Grading also depends on the gender of the profile returned by `Dao.profile()`,
                // so the same waist value can get a different colour for another profile.
                WaistSizeIndicator waistIndicator = WaistSizeIndicator.forValue((int) currentMeasurement.getWeist(),
                        Dao.profile().getCurrentProfile().getGenderEnum());
                holder.get(R.id.waist_grading_color).setBackgroundColor(context.getResources().getColor(waistIndicator.colorResId));

            } else {
                holder.get(R.id.ll_waist).setVisibility(View.GONE);
                holder.get(R.id.v_waist_divider).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getFat()) != null && Float.valueOf(currentMeasurement.getFat()) > 0 ) {
                holder.get(R.id.ll_fat).setVisibility(View.VISIBLE);
                holder.get(R.id.v_fat_divider).setVisibility(View.VISIBLE);
                // The measurement's own fat unit string is appended with no space. For example,
                // 18.24 with unit "%" gives "18.2%", assuming the rounding yields 18.2.
                String bodyFat = String.format(Locale.getDefault(), "%.1f", DecimalUtils.roundToOneDecimal(currentMeasurement.getFat())) + currentMeasurement.getFatUnit();

                holder.get(R.id.txt_fat).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_fat).setText(bodyFat);
                holder.getTextView(R.id.txt_fat).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.get(R.id.ll_fat).setVisibility(View.GONE);
                holder.get(R.id.v_fat_divider).setVisibility(View.GONE);
            }


            if(Float.valueOf(currentMeasurement.getVisceralFat()) != null && Float.valueOf(currentMeasurement.getVisceralFat()) > 0 ) {
                holder.get(R.id.ll_visceral_fat).setVisibility(View.VISIBLE);
                holder.get(R.id.v_visceral_fat_divider).setVisibility(View.VISIBLE);

                // Visceral fat goes through the weight converter with one decimal and the weight
                // unit label.
                UnitValue wValue = Units.weight();
                wValue.setFromDefaultUnit(currentMeasurement.getVisceralFat());
                wValue.formatWithDigits(DIGITS_1);
                wValue.appendLabel();

                String visceralFat = wValue.getText();
                holder.get(R.id.txt_visceral_fat).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_visceral_fat).setText(visceralFat);
                holder.getTextView(R.id.txt_visceral_fat).setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                holder.get(R.id.ll_visceral_fat).setVisibility(View.GONE);
                holder.get(R.id.v_visceral_fat_divider).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getMuscle()) != null && Float.valueOf(currentMeasurement.getMuscle()) > 0 ) {
                holder.get(R.id.ll_muscle).setVisibility(View.VISIBLE);
                holder.get(R.id.v_muscle_divider).setVisibility(View.VISIBLE);
                // Same pattern as fat: one decimal followed directly by the measurement's muscle
                // unit string.
                String mFat = String.format(Locale.getDefault(), "%.1f", DecimalUtils.roundToOneDecimal(currentMeasurement.getMuscle())) + currentMeasurement.getMuscleUnit();

                holder.get(R.id.txt_muscle).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_muscle).setText(mFat);
                holder.getTextView(R.id.txt_muscle).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.get(R.id.ll_muscle).setVisibility(View.GONE);
                holder.get(R.id.v_muscle_divider).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getBone()) != null  && Float.valueOf(currentMeasurement.getBone()) > 0 ) {
                holder.get(R.id.ll_bone).setVisibility(View.VISIBLE);
                holder.get(R.id.v_bone_divider).setVisibility(View.VISIBLE);

                // Bone mass goes through the weight converter, like visceral fat, with one
                // decimal.
                UnitValue wValue = Units.weight();
                wValue.setFromDefaultUnit(currentMeasurement.getBone());
                wValue.formatWithDigits(DIGITS_1);
                wValue.appendLabel();

                String bone = wValue.getText();

                holder.get(R.id.txt_bone).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_bone).setText(bone);
                holder.getTextView(R.id.txt_bone).setTypeface(Typeface.DEFAULT_BOLD);

            } else {
                // The order of these two hides does not matter; both must be GONE so a recycled
                // row shows no stale bone block.
                holder.get(R.id.v_bone_divider).setVisibility(View.GONE);
                holder.get(R.id.ll_bone).setVisibility(View.GONE);
            }

            if(Float.valueOf(currentMeasurement.getWater()) != null && Float.valueOf(currentMeasurement.getWater()) > 0 ) {
                holder.get(R.id.ll_water).setVisibility(View.VISIBLE);
                holder.get(R.id.v_water_divider).setVisibility(View.VISIBLE);
                // Water uses one decimal plus the measurement's own water unit string.
                String water = String.format(Locale.getDefault(), "%.1f", DecimalUtils.roundToOneDecimal(currentMeasurement.getWater())) + currentMeasurement.getWaterUnit();

                holder.get(R.id.txt_water).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.txt_water).setText(water);
                holder.getTextView(R.id.txt_water).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                holder.get(R.id.ll_water).setVisibility(View.GONE);
                holder.get(R.id.v_water_divider).setVisibility(View.GONE);
            }

            // A null time clears txt_date.
            if(date != null){
                // The date text comes entirely from `DateUtils2`, so the format is decided there.
                String str = DateUtils2.getOficialDateFormat(date);
                holder.getTextView(R.id.txt_date).setText(str);
            } else {
                holder.getTextView(R.id.txt_date).setText("");
            }
        }

    }

    /**
     * The standard view-holder pattern: the holder is created only with a freshly inflated view,
     * so a recycled view's tag always carries one.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Refreshed on every call so that `bindItem` resolves colours against the current parent's
        // context.
        context = parent.getContext();
        if (convertView == null) {
            // `false` leaves attaching to the list, which adds the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.scale_history_all_list_item, parent, false);
            ViewHolder holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();

        bindItem(holder, position);

        return convertView;
    }

    /**
     * Empty, so items stay in the order the paging base adapter holds them.
     */
    @Override
    public void sortList() {

    }
}
