/*
 * Turns paged items into list rows that show a date and one text block, whose content depends on
 * the mode given at construction. getView inflates or reuses a row and reloads context, resources
 * and newLine from the parent. bindPosition then reads the item, which may be a
 * BabyScaleMeasurement or a DetailsMeasurement, formats its values through Units and DateUtils2
 * and writes the date. A switch on mode picks one bind helper, and every helper writes into the
 * same txt_weight view. Per-row state lives in instance fields, so each call overwrites what the
 * previous row left behind.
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
import fr.sybenex.bewellconnect.dashboard.data.holders.AggregationVO;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.DetailsMeasurement;
import fr.sybenex.bewellconnect.mybabyscale.fragments.BabyScaleListFragment;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Date;

public class WeightListAdapter extends PagingBaseAdapter<Object> {

    /**
     * Digit count passed to formatWithDigits for weight and milk quantities; height and head
     * circumference use DECIMAL_PLACES instead.
     */
    private static final int MAGIC_2 = 2;

    /**
     * The feeding-duration getters are multiplied by this value before the result goes to
     * getDurationStringFromMillis; a getter value of 90 becomes 90000.
     */
    private static final long TOMILIS = 1000;

    private static final int DECIMAL_PLACES = 3;

    /**
     * Scratch strings reused by every bind call; newLine is reloaded from resources on each
     * getView.
     */
    private String text, newLine, headText, heightText, weightText;

    private Context context;

    private Resources resources;

    /**
     * Compared with the BabyScaleListFragment index constants in bindPosition to choose what
     * txt_weight shows.
     */
    private int mode;

    /**
     * Both item fields keep their values between rows; bindPosition overwrites or clears them for
     * each row.
     */
    private BabyScaleMeasurement measurement = null;

    private DetailsMeasurement details = null;

    private Date date;

    public WeightListAdapter(int mode) {
        super();
        this.mode = mode;
    }

    /**
     * Leaves the item order unchanged.
     */
    @Override
    public void sortList() {
    }

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        // Context, resources and newLine are taken from the parent on every call, because the
        // constructor receives no Context.
        context = parent.getContext();
        resources = context.getResources();
        newLine = resources.getString(R.string.new_line);
        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse. The ViewHolder is stored as
        // the view's tag and read back just below in both cases.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.babyscale_weight_list_item, parent, false);
            holder = new ViewHolder(contentView);
            contentView.setTag(holder);
        }
        holder = (ViewHolder) contentView.getTag();
        bindPositionAt(holder, position);
        return contentView;
    }

    /**
     * Joins the right-side text (breastFeedingText) and the left-side text (bottleFeedingText)
     * with newLine and skips nulls. With both present the result is two lines; with only the left
     * one it is that line alone.
     */
    private void bindFeedingTexts(ViewHolder holder, String breastFeedingText, String bottleFeedingText) {
        text = "";
        if (breastFeedingText != null) {
            text += breastFeedingText;
        }
        if (bottleFeedingText != null) {
            // The separator is only added when text already holds something, so a single entry
            // never starts with a blank line.
            text += "".equals(text) ? "" : newLine;
            text += bottleFeedingText;
        }
        // When nothing was built, the TextView stays empty.
        if (!"".equals(text)) {
            holder.getTextView(R.id.txt_weight).setText(text);
        }
    }

    /**
     * Same joining as bindFeedingTexts, applied to the breast milk text (held in bottleMilkText)
     * and the powder milk text.
     */
    private void bindTwoTexts(ViewHolder holder, String bottleMilkText, String powderMilkText) {
        text = "";
        if (bottleMilkText != null) {
            text += bottleMilkText;
        }
        if (powderMilkText != null) {
            text += "".equals(text) ? "" : newLine;
            text += powderMilkText;
        }
        if (!"".equals(text)) {
            holder.getTextView(R.id.txt_weight).setText(text);
        }
    }

    /**
     * Joins up to four texts, one per line and skipping nulls, in this order: breast milk, powder
     * milk, right side, left side. If only powder milk and left side are present, the result is
     * those two lines.
     */
    private void bindFourTexts(ViewHolder holder, String bottleMilkText, String powderMilkText, String breastFeedingText, String bottleFeedingText) {
        text = "";
        if (bottleMilkText != null) {
            // Plain assignment gives the same result as += here, because text was just reset to
            // the empty string.
            text = bottleMilkText;
        }
        if (powderMilkText != null) {
            text += "".equals(text) ? "" : newLine;
            text += powderMilkText;
        }
        if (breastFeedingText != null) {
            text += "".equals(text) ? "" : newLine;
            text += breastFeedingText;
        }
        if (bottleFeedingText != null) {
            text += "".equals(text) ? "" : newLine;
            text += bottleFeedingText;
        }
        if (!"".equals(text)) {
            holder.getTextView(R.id.txt_weight).setText(text);
        }
    }
    /**
     * Writes a labelled height line and a labelled head circumference line. Each line is written
     * only when its value differs from AggregationVO.NO_DATA, so either can appear alone.
     */
    private void bindHeightAndHead(ViewHolder holder) {
        text = "";
        // isValidValue rejects only the NO_DATA marker, so a measurement whose height is -1 gets
        // no height line.
        if (measurement != null && Float.valueOf(measurement.getHeight()) != null && AggregationVO.isValidValue(measurement.getHeight())) {
            UnitValue unitValue = Units.length();
            unitValue.setFromDefaultUnit(measurement.getHeight());
            unitValue.formatWithDigits(DECIMAL_PLACES);
            unitValue.appendLabel();
            heightText = unitValue.getText();
            text += resources.getString(R.string.general_height_key) + " " + heightText;
        }
        if (measurement != null && Float.valueOf(measurement.getHeadCircumference()) != null && AggregationVO.isValidValue(measurement.getHeadCircumference())) {
            UnitValue unitValue = Units.length();
            unitValue.setFromDefaultUnit(measurement.getHeadCircumference());
            unitValue.formatWithDigits(DECIMAL_PLACES);
            unitValue.appendLabel();
            headText = unitValue.getText();
            text += "".equals(text) ? "" : newLine;
            text += resources.getString(R.string.babyscale_head_circ) + " " + headText;
        }
        if (!"".equals(text)) {
            holder.getTextView(R.id.txt_weight).setText(text);
        }
    }

    /**
     * Same value as the height line in bindHeightAndHead but without the label. A NO_DATA height
     * writes nothing, so the text stays as cleared by bindPosition.
     */
    private void bindHeight(ViewHolder holder) {
        if (measurement != null && Float.valueOf(measurement.getHeight()) != null && AggregationVO.isValidValue(measurement.getHeight())) {
            UnitValue unitValue = Units.length();
            unitValue.setFromDefaultUnit(measurement.getHeight());
            unitValue.formatWithDigits(DECIMAL_PLACES);
            unitValue.appendLabel();
            heightText = unitValue.getText();
            holder.getTextView(R.id.txt_weight).setText(heightText);
        }
    }

    /**
     * Head circumference counterpart of bindHeight, using the same length unit and digit count.
     */
    private void bindHeadCircumference(ViewHolder holder) {
        if (measurement != null && Float.valueOf(measurement.getHeadCircumference()) != null && AggregationVO.isValidValue(measurement.getHeadCircumference())) {
            UnitValue unitValue = Units.length();
            unitValue.setFromDefaultUnit(measurement.getHeadCircumference());
            unitValue.formatWithDigits(DECIMAL_PLACES);
            unitValue.appendLabel();
            headText = unitValue.getText();
            holder.getTextView(R.id.txt_weight).setText(headText);
        }
    }

    /**
     * Formats the weight in the weight unit with MAGIC_2 digits. A NO_DATA weight leaves the text
     * empty.
     */
    private void bindWeight(ViewHolder holder) {
        if (measurement != null && Float.valueOf(measurement.getWeight()) != null && AggregationVO.isValidValue(measurement.getWeight())) {
            UnitValue unitValue = Units.weight();
            unitValue.setFromDefaultUnit(measurement.getWeight());
            unitValue.formatWithDigits(MAGIC_2);
            unitValue.appendLabel();
            weightText = unitValue.getText();
            holder.getTextView(R.id.txt_weight).setText(weightText);
        }
    }

    /**
     * Builds every text for the row before the mode switch, so texts the current mode does not
     * show are still computed.
     */
    private void bindPosition(ViewHolder holder, int position) {
        final Object item = getItem(position);
        holder.getTextView(R.id.txt_weight).setTypeface(Typeface.DEFAULT_BOLD);
        String breastFeedingText = null;
        String bottleFeedingText = null;
        String bottleMilkText = null;
        String powderMilkText = null;
        // An item of any other type changes neither field, and the row is then built from values
        // left by earlier rows.
        if (item instanceof BabyScaleMeasurement) {
            measurement = (BabyScaleMeasurement) item;
        } else if (item instanceof DetailsMeasurement) {
            details = (DetailsMeasurement) item;
        }
        // The date defaults to now; it is replaced by the measurement or details time below.
        date = new Date();

        // This branch runs first and clears details, so when both fields are set the row is built
        // from measurement.
        if (measurement != null) {
            date = measurement.getTime();
            details = null;
        }
        // A details time arrives as a string and is parsed here; the feeding and milk texts are
        // only derived for details items.
        if (details != null) {
            date = DateUtils2.parseDate(details.getTime());
            measurement = null;
            // The breast milk quantity feeds bottleMilkText and the powder milk quantity feeds
            // powderMilkText. The right-side duration feeds breastFeedingText and the left-side
            // duration feeds bottleFeedingText.
            double milkValue = details.getBabyScaleDetails().getBreastMilkQuantity();
            double bottleMilkValue = details.getBabyScaleDetails().getPowderMilkQuantity();
            long rightTime = details.getBabyScaleDetails().getRightSideFeedingMillis() * TOMILIS;
            long leftTime = details.getBabyScaleDetails().getLeftSideFeedingMillis() * TOMILIS;
            // Only positive quantities and durations produce text. Zero leaves the string null,
            // and the join helpers skip nulls.
            if (milkValue > 0) {
                UnitValue unitValue = Units.liquids();
                unitValue.setFromDefaultUnit(milkValue);
                unitValue.formatWithDigits(MAGIC_2);
                unitValue.appendLabel();
                bottleMilkText = unitValue.getText();
                bottleMilkText += " " + resources.getString(R.string.babyscale_breast_milk);
            }
            if (bottleMilkValue > 0) {
                UnitValue unitValue = Units.liquids();
                unitValue.setFromDefaultUnit(bottleMilkValue);
                unitValue.formatWithDigits(MAGIC_2);
                unitValue.appendLabel();
                powderMilkText = unitValue.getText();
                powderMilkText += " " + resources.getString(R.string.babyscale_powder_milk);
            }
            if (rightTime > 0) {
                breastFeedingText = resources.getString(R.string.babyscale_breastfeeding) + " "
                        + DateUtils2.getDurationStringFromMillis(context, rightTime) + " " + resources.getString(R.string.general_right);
            }
            if (leftTime > 0) {
                bottleFeedingText = resources.getString(R.string.babyscale_breastfeeding) + " "
                        + DateUtils2.getDurationStringFromMillis(context, leftTime) + " " + resources.getString(R.string.general_left);
            }
        }

        // The date view is written only when a date is set; otherwise it keeps the text the reused
        // row already had.
        if (date != null) {
            holder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));
        }

        // Mode 1 shows weight, 2 height, 6 head circumference, and 3 right and left feeding. Mode
        // 11 shows height and head, 12 breast and powder milk, and 7 all four feeding texts. Any
        // other mode leaves txt_weight empty.
        holder.getTextView(R.id.txt_weight).setText("");
        switch (mode) {
            case BabyScaleListFragment.INDEX_WEIGHT:
                bindWeight(holder);
                break;
            case BabyScaleListFragment.INDEX_HEIGHT:
                bindHeight(holder);
                break;
            case BabyScaleListFragment.INDEX_HEIGHT_CIRCUMFERENCE:
                bindHeadCircumference(holder);
                break;
            case BabyScaleListFragment.INDEX_BREASTFEEDING:
                bindFeedingTexts(holder, breastFeedingText, bottleFeedingText);
                break;
            case BabyScaleListFragment.INDEX_GROWTH:
                bindHeightAndHead(holder);
                break;
            case BabyScaleListFragment.INDEX_BOTTLE:
                bindTwoTexts(holder, bottleMilkText, powderMilkText);
                break;
            case BabyScaleListFragment.INDEX_FEEDING_DETAILS:
                bindFourTexts(holder, bottleMilkText, powderMilkText, breastFeedingText, bottleFeedingText);
                break;
        }

    }

    /**
     * Thin wrapper that getView calls; it adds no behaviour of its own.
     */
    private void bindPositionAt(ViewHolder holder, int position) {
        bindPosition(holder, position);
    }
}
