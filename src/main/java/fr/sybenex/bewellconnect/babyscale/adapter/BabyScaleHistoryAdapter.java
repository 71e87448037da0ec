/*
 * Fills the rows of a paged history list whose items are either scale measurements (weight,
 * height, head circumference) or feeding details (breast milk and powder milk bottles, right and
 * left breastfeeding durations). getView refreshes the context and resources, then inflates a new
 * row or reuses one together with its ViewHolder. bindItem then chooses the row's sections by the
 * item's type through setSectionVisibility and fills or hides each field. Rows are reused, so each
 * bind resets section visibility before hiding single fields, and the date text is always either
 * set or cleared.
 */
package fr.sybenex.bewellconnect.babyscale.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralerio.view.util.ViewHolder;
import com.paging.listview.PagingBaseAdapter;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;

import java.util.Date;

public class BabyScaleHistoryAdapter extends PagingBaseAdapter<Object> {

    /**
     * Number of digits passed to formatWithDigits for weights and liquid quantities.
     */
    private static final int MAGIC_2      = 2;
    /**
     * Number of digits used for the height and head circumference lengths.
     */
    private static final int DECIMAL_PLACES  = 3;
    /**
     * Factor applied to the stored feeding values before they reach getDurationStringFromMillis; a
     * stored 90 becomes 90000.
     */
    private static final long TOMILIS = 1000;

    /**
     * Both are refreshed from the parent at the start of every getView call, and bindItem reads
     * them, so bindItem must only run after that refresh.
     */
    private Context         context;
    private Resources       resources;

    /**
     * Scratch state for the row being bound; bindItem reassigns it on every call, so it only ever
     * describes the current row.
     */
    private Object             item;
    private BabyScaleMeasurement babyScaleMeasurement;
    private DetailsMeasurement  detailsMeasurement;

    private void bindItem(ViewHolder h, int position) {

        this.item = getItem(position);
        // Clearing both typed fields first means an item of any other type leaves both null, and
        // neither section's fields are filled.
        this.babyScaleMeasurement = null;
        this.detailsMeasurement   = null;

        Date date = null;

        if (this.item instanceof BabyScaleMeasurement) {
            this.babyScaleMeasurement = (BabyScaleMeasurement) item;
            // Measurement rows show the weight and height sections and hide feeding. This runs
            // before the per-field checks so that a reused row starts from a known state.
            setSectionVisibility(h, false);
        } else if (this.item instanceof DetailsMeasurement) {
            this.detailsMeasurement = (DetailsMeasurement) item;
            setSectionVisibility(h, true);
        }

        // The root is made visible on every bind, whatever the item type.
        h.get(R.id.ll_root).setVisibility(View.VISIBLE);

        if (babyScaleMeasurement != null) {

            date = babyScaleMeasurement.getTime();

            // An invalid weight hides the whole ll_weight section rather than only its text; the
            // next measurement bind makes it visible again through setSectionVisibility.
            if (AggregationVO.isValidValue(babyScaleMeasurement.getWeight())) {
                UnitValue u = Units.weight();
                u.setFromDefaultUnit(babyScaleMeasurement.getWeight());
                u.formatWithDigits(MAGIC_2);
                u.appendLabel();
                String data = u.getText();
                h.get(R.id.txt_weight).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_weight).setText(data);
                h.getTextView(R.id.txt_weight).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.ll_weight).setVisibility(View.GONE);
            }

            if (AggregationVO.isValidValue(babyScaleMeasurement.getHeight())) {
                String heightTitle = resources.getString(R.string.general_height_key);
                UnitValue u = Units.length();
                u.setFromDefaultUnit(babyScaleMeasurement.getHeight());
                u.formatWithDigits(DECIMAL_PLACES);
                u.appendLabel();
                // The text is the localized height title, a space, then the formatted length with
                // its unit label.
                String data = heightTitle + " " + u.getText();
                h.get(R.id.txt_height).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_height).setText(data);
                h.getTextView(R.id.txt_height).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_height).setVisibility(View.GONE);
            }

            if (AggregationVO.isValidValue(babyScaleMeasurement.getHeadCircumference())) {
                String headCircTitle = resources.getString(R.string.babyscale_head_circ);
                UnitValue u = Units.length();
                u.setFromDefaultUnit(babyScaleMeasurement.getHeadCircumference());
                u.formatWithDigits(DECIMAL_PLACES);
                u.appendLabel();
                String data = headCircTitle + " " + u.getText();
                h.get(R.id.txt_height_circumference).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_height_circumference).setText(data);
                h.getTextView(R.id.txt_height_circumference).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_height_circumference).setVisibility(View.GONE);
            }

            // The height section is hidden only when both of its texts were hidden above; if
            // either one is shown, it stays visible as setSectionVisibility left it.
            if (h.get(R.id.txt_height).getVisibility() == View.GONE &&
                    h.get(R.id.txt_height_circumference).getVisibility() == View.GONE) {
                h.get(R.id.ll_height).setVisibility(View.GONE);
            }
        }

        if (detailsMeasurement != null) {

            // Details carry their time in a form that DateUtils2.parseDate turns into a Date,
            // while measurements supply a Date directly.
            date = DateUtils2.parseDate(detailsMeasurement.getTime());

            double data;

            long rightMillis;
            long leftMillis;

            // data holds the breast milk quantity; it is the condition for the breast milk line
            // and also for the final all-zero check.
            data = detailsMeasurement.getBabyScaleDetails().getBreastMilkQuantity();
            double powderMilk = detailsMeasurement.getBabyScaleDetails().getPowderMilkQuantity();

            rightMillis = detailsMeasurement.getBabyScaleDetails().getRightSideFeedingMillis()* TOMILIS;
            leftMillis = detailsMeasurement.getBabyScaleDetails().getLeftSideFeedingMillis()* TOMILIS;

            // Only exactly zero counts as no entry; any other value is formatted and shown.
            if (data != 0) {
                UnitValue u = Units.liquids();
                u.setFromDefaultUnit(data);
                u.formatWithDigits(MAGIC_2);
                u.appendLabel();
                String qty = u.getText();
                String bottle = resources.getString(R.string.babyscale_bottle) + " " + qty + " " +
                        resources.getString(R.string.babyscale_breast_milk);
                h.get(R.id.txt_bottle_breastmilk).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_bottle_breastmilk).setText(bottle);
                h.getTextView(R.id.txt_bottle_breastmilk).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_bottle_breastmilk).setVisibility(View.GONE);
            }

            if (powderMilk != 0) {
                UnitValue u = Units.liquids();
                u.setFromDefaultUnit(powderMilk);
                u.formatWithDigits(MAGIC_2);
                u.appendLabel();
                String qty = u.getText();
                String bottle = resources.getString(R.string.babyscale_bottle) + " " + qty + " " +
                        resources.getString(R.string.babyscale_powder_milk);
                h.get(R.id.txt_bottle_powdermilk).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_bottle_powdermilk).setText(bottle);
                h.getTextView(R.id.txt_bottle_powdermilk).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_bottle_powdermilk).setVisibility(View.GONE);
            }

            // Each side's line is the breastfeeding label, the formatted duration, then the side
            // label.
            if (rightMillis != 0) {
                String time = resources.getString(R.string.babyscale_breastfeeding) + " " +
                        DateUtils2.getDurationStringFromMillis(context, rightMillis)+ " " +
                        resources.getString(R.string.general_right);
                h.get(R.id.txt_breastfeeding_right).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_breastfeeding_right).setText(time);
                h.getTextView(R.id.txt_breastfeeding_right).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_breastfeeding_right).setVisibility(View.GONE);
            }

            if (leftMillis != 0) {
                String time = resources.getString(R.string.babyscale_breastfeeding) + " " +
                        DateUtils2.getDurationStringFromMillis(context, leftMillis)+ " " +
                        resources.getString(R.string.general_left);
                h.get(R.id.txt_breastfeeding_left).setVisibility(View.VISIBLE);
                h.getTextView(R.id.txt_breastfeeding_left).setText(time);
                h.getTextView(R.id.txt_breastfeeding_left).setTypeface(Typeface.DEFAULT_BOLD);
            } else {
                h.get(R.id.txt_breastfeeding_left).setVisibility(View.GONE);
            }

            // The feeding section is hidden only when all four values are zero; otherwise it stays
            // visible as setSectionVisibility left it.
            if (data == 0 && powderMilk == 0 && rightMillis == 0 && leftMillis == 0) {
                h.get(R.id.ll_feeding).setVisibility(View.GONE);
            }
        }

        // Date stays null when the item matched neither type or has no time; txt_date is then
        // cleared.
        if (date != null) {
            h.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));
        } else {
            h.getTextView(R.id.txt_date).setText("");
        }
    }

    /**
     * true hides weight and height and shows feeding, which is the case for details items; false
     * does the reverse, which is the case for measurements.
     */
    private void setSectionVisibility(ViewHolder h, boolean showBabyScale) {
        if (showBabyScale) {
            h.get(R.id.ll_weight).setVisibility(View.GONE);
            h.get(R.id.ll_height).setVisibility(View.GONE);
            h.get(R.id.ll_feeding).setVisibility(View.VISIBLE);
        } else {
            h.get(R.id.ll_weight).setVisibility(View.VISIBLE);
            h.get(R.id.ll_height).setVisibility(View.VISIBLE);
            h.get(R.id.ll_feeding).setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        context         = parent.getContext();
        resources       = context.getResources();

        // Only new rows are inflated and given a ViewHolder in their tag; reused rows keep theirs,
        // and bindItem resets the visibilities an earlier item may have changed.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.babyscale_history_all_list_item, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }

        bindItem((ViewHolder) convertView.getTag(), position);

        return convertView;
    }

    /**
     * Left empty, so items keep the order in which the paging adapter holds them.
     */
    @Override
    public void sortList() {    }

}
