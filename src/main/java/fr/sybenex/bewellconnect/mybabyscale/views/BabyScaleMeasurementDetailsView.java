/*
 * Builds a vertical details card in code: a centred title, one icon-and-text row for each positive
 * growth or feeding value, and an edit icon last. setData clears and rebuilds the whole content on
 * each call. Two flags make only the first row of each group (growth, then feeding) show an icon.
 * Later rows in a group keep an empty icon slot so their text lines up under the first. The edit
 * listener is only read when the edit icon is created, so it must be set before setData to take
 * effect.
 */
package fr.sybenex.bewellconnect.mybabyscale.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.BabyScaleData;
import fr.sybenex.bewellconnect.mybabyscale.data.holders.FeedingInfo;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;

public class BabyScaleMeasurementDetailsView extends LinearLayout {

    /**
     * Sentinel passed as defIcon to leave a row's image view blank while keeping its 28dp slot.
     */
    private static final int UNDEFINE_ICON = -1;
    /**
     * Captured by addEditButton, so a listener set after setData applies only from the next
     * setData.
     */
    private View.OnClickListener editClickListener;
    /**
     * Reset on every rebuild; each becomes true once its group's first, icon-bearing row is added.
     */
    private boolean heightShown = false, feedingShown = false;

    public BabyScaleMeasurementDetailsView(Context context) {
        super(context);
        init();
    }

    public BabyScaleMeasurementDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BabyScaleMeasurementDetailsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BabyScaleMeasurementDetailsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * Appends an end-aligned edit icon with 8dp padding, tinted with the baby scale colour.
     */
    private void addEditButton() {
        ImageView imageView = new ImageView(getContext());

        final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        imageView.setLayoutParams(params);

        final int padding = AppUtils.dpToPx(8);
        imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.baby_scale));
        imageView.setImageResource(R.drawable.ic_gluco_medication_edit);
        imageView.setPadding(padding, padding, padding, padding);

        // With no listener, the icon is still shown but has no click handler.
        if (editClickListener != null) {
            imageView.setOnClickListener(editClickListener);
        }

        addView(imageView);
    }

    /**
     * Appends a full-width horizontal row, with 6dp above and below, holding a 28dp icon and bold
     * text, both centred vertically.
     */
    private void addDetailRow(String text, int defIcon) {
        final LinearLayout rootView = new LinearLayout(getContext());
        rootView.setOrientation(HORIZONTAL);

        final int margin = AppUtils.dpToPx(6);
        final LayoutParams rootLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rootLayoutParams.topMargin = margin;
        rootLayoutParams.bottomMargin = margin;

        rootView.setLayoutParams(rootLayoutParams);

        final ImageView rowImage = new ImageView(getContext());
        final int iconSize = AppUtils.dpToPx(28);
        // The image view is added even when no icon is set, so every row keeps the same text
        // indent.
        final LayoutParams rowImageParams = new LayoutParams(iconSize, iconSize);
        rowImageParams.gravity = Gravity.CENTER_VERTICAL;
        rowImage.setLayoutParams(rowImageParams);

        if (defIcon != UNDEFINE_ICON) {
            rowImage.setImageResource(defIcon);
        }

        final TextView rowTextView = new TextView(getContext());
        rowTextView.setText(text);
        rowTextView.setTypeface(Typeface.DEFAULT_BOLD);
        final LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.gravity = Gravity.CENTER_VERTICAL;
        rowTextView.setLayoutParams(textViewParams);

        rootView.addView(rowImage);
        rootView.addView(rowTextView);

        addView(rootView);
    }

    /**
     * The title gets a 12dp top margin and a 6dp bottom margin (12 / 2).
     */
    private void addTitle() {
        final int margin = AppUtils.dpToPx(12);

        final TextView textView = new TextView(getContext());
        final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = margin;
        layoutParams.bottomMargin = margin / 2;
        textView.setLayoutParams(layoutParams);
        textView.setTextColor(Color.BLACK);
        textView.setText(R.string.details);
        textView.setGravity(Gravity.CENTER);

        addView(textView);
    }

    /**
     * Shared by all constructors: a grey bordered background, vertical stacking, 12dp side
     * padding, no vertical padding, then the title.
     */
    private void init() {
        setBackgroundResource(R.drawable.bkg_grey_border);

        setOrientation(VERTICAL);
        final int padding = AppUtils.dpToPx(12);
        setPadding(padding, 0, padding, 0);

        addTitle();
    }

    private void resetFlags() {
        heightShown = false;
        feedingShown = false;
    }

    public BabyScaleMeasurementDetailsView setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
        return this;
    }

    /**
     * Either argument may be null, which skips its whole section; zero or negative values produce
     * no row.
     */
    public void setData(BabyScaleData babyScaleData, FeedingInfo babyScaleFeedingInfoData) {
        // This also removes the title added by init, hence addTitle right after; repeated calls
        // never stack old rows.
        removeAllViews();
        resetFlags();
        addTitle();

        if (babyScaleData != null) {
            if (babyScaleData.getBodyHeight() > 0) {
                // Example: a height of 52.5 gives the height label, " 52.5 " and the current
                // length unit label.
                addDetailRow(getResources().getString(R.string.babyscale_height) + " " + babyScaleData.getBodyHeight() +
                                " " + Units.length().getLabel(), R.drawable.ic_babyscale_growth_normal);

                heightShown = true;
            }
            if (babyScaleData.getHeadCirc() > 0) {
                String HCText = getResources().getString(R.string.babyscale_head_circ) + " " + babyScaleData.getHeadCirc() +
                        " " + Units.length().getLabel();
                // Head circumference takes the growth icon only when no height row was shown.
                if (!heightShown) {
                    addDetailRow(HCText, R.drawable.ic_babyscale_growth_normal);
                } else {
                    addDetailRow(HCText, UNDEFINE_ICON);
                }
            }
        }
        if (babyScaleFeedingInfoData != null) {
            // Shown only when the seconds value is positive, but the text is built from the
            // millisecond value.
            if (babyScaleFeedingInfoData.getLeftSideFeedingSeconds() > 0) {
                addDetailRow(getResources().getString(R.string.babyscale_breastfeeding) +
                                " " + DateUtils2.getDurationStringFromMillis(getContext(), babyScaleFeedingInfoData.getLeftSideFeedingMillis()) + " " +
                                getResources().getString(R.string.general_left),
                        R.drawable.ic_mybabyscale_bottle);
                // Example: left 300 s and right 120 s gives the bottle icon on the left row only;
                // left 0 and right 120 s puts it on the right row.
                feedingShown = true;
            }
            if (babyScaleFeedingInfoData.getRightSideFeedingSeconds() > 0) {
                String breastFeeding = getResources().getString(R.string.babyscale_breastfeeding) +
                        " " + DateUtils2.getDurationStringFromMillis(getContext(), babyScaleFeedingInfoData.getRightSideFeedingMillis()) + " " +
                        getResources().getString(R.string.general_right);

                if (!feedingShown) {
                    addDetailRow(breastFeeding, R.drawable.ic_mybabyscale_bottle);
                    feedingShown = true;
                } else {
                    addDetailRow(breastFeeding, UNDEFINE_ICON);
                }
            }
            // Bottle quantities are shown in ml and share the feeding group's single icon with the
            // breastfeeding rows.
            if (babyScaleFeedingInfoData.getBreastMilkQuantity() > 0) {
                String breastMilk = getResources().getString(R.string.babyscale_bottle) + " " + babyScaleFeedingInfoData.getBreastMilkQuantity()
                        + " " + getResources().getString(R.string.unit_ml) + " " + getResources().getString(R.string.babyscale_breast_milk);

                if (!feedingShown) {
                    addDetailRow(breastMilk, R.drawable.ic_mybabyscale_bottle);
                    feedingShown = true;
                } else {
                    addDetailRow(breastMilk, UNDEFINE_ICON);
                }
            }
            if (babyScaleFeedingInfoData.getPowderMilkQuantity() > 0) {
                String powderMilk = getResources().getString(R.string.babyscale_bottle) + " " + babyScaleFeedingInfoData.getPowderMilkQuantity()
                        + " " + getResources().getString(R.string.unit_ml) + " " + getResources().getString(R.string.babyscale_powder_milk);
                if (!feedingShown) {
                    addDetailRow(powderMilk, R.drawable.ic_mybabyscale_bottle);
                    feedingShown = true;
                } else {
                    addDetailRow(powderMilk, UNDEFINE_ICON);
                }
            }
        }

        // Added last so the edit icon always sits below every detail row.
        addEditButton();
    }
}
