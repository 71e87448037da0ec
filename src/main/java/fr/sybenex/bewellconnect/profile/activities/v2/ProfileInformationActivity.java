/*
 * Fills a static information screen about profile measurements: a closable header, two step-length
 * texts whose label part is emphasized, and a table of waist-size thresholds for women and men.
 * initData runs the three setup steps in turn, and each one writes straight into views taken from
 * the inherited viewHolder. Waist thresholds come from the attention bounds of WaistSizeIndicator,
 * held in the default length unit. They pass through Units.length() before being shown, so most
 * figures and labels follow the user's unit setting.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.views.CustomViewInfo3Columns;

public class ProfileInformationActivity extends BaseMenuActivity {
    /**
     * Index 0 holds the lower attention bound and index 1 the upper bound, both in the default
     * length unit; menWaistRange uses the same layout.
     */
    private static final int[] womenWaistRange = {WaistSizeIndicator.ATTENTION_WOMEN.minValue,
            WaistSizeIndicator.ATTENTION_WOMEN.maxValue};
    private static final int[] menWaistRange = {WaistSizeIndicator.ATTENTION_MEN.minValue,
            WaistSizeIndicator.ATTENTION_MEN.maxValue};
    private static final String SPACE = " ";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_profile_info;
    }

    @Override
    protected void initData() {
        // The base setup runs before any view is filled here.
        super.initData();
        setupPageHeader();
        setupStepLengthTexts();
        setupWaistValues();
    }

    /**
     * The men and women strings get the same styling: the text before the first colon is made bold
     * and given the profile color.
     */
    private void setupStepLengthTexts() {
        String menText = getResources().getString(R.string.profile_default_step_length_info_for_men);
        // The string resource must contain a colon, because indexOf returns -1 otherwise and
        // SpannableString.setSpan rejects a span ending at -1 with an exception.
        int separatorPos = menText.indexOf(":");
        SpannableString menSpannableText = new SpannableString(menText);
        menSpannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, separatorPos, 0);
        menSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.profile_color)), 0, separatorPos, 0);
        viewHolder.getTextView(R.id.txt_default_step_lenght_men).setText(menSpannableText);
        String womenText = getResources().getString(R.string.profile_default_step_length_info_for_women);
        int separatorPos2 = womenText.indexOf(":");
        SpannableString womenSpannableText = new SpannableString(womenText);
        womenSpannableText.setSpan(new StyleSpan(Typeface.BOLD), 0, separatorPos2, 0);
        womenSpannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.profile_color)), 0, separatorPos2, 0);
        viewHolder.getTextView(R.id.txt_default_step_lenght_women).setText(womenSpannableText);
    }

    private void setupPageHeader() {
        // The right button's listener only finishes the activity, and the menu and left buttons
        // are hidden.
        PageHeaders.newPageHeader(this, getResources().getString(R.string.app_name_label), R.color.profile_color)
                .hideMenuButton()
                .hideLeftButton()
                .setRightButton(R.drawable.ic_close_info_pivot_bw)
                .setRightClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .build();
        // Locking the drawer keeps the inherited menu from being opened on a screen whose menu
        // button is hidden.
        lockDrawer();
    }


    /**
     * Builds three rows per sex: normal is below the lower bound, attention runs from the lower to
     * the upper bound, and danger starts one unit above the upper bound. For example, a range of
     * {80, 88} in the default unit would give "< 80", "80 - 88" and a comparison character before
     * 89, each figure followed by a unit label, before conversion changes the numbers.
     */
    private void setupWaistValues() {
        // A single comparison character built from its code point and placed before the danger
        // threshold.
        String compare = String.valueOf((char) 8805);

        // The first figure of the attention row is read without calling convertToUserDefined,
        // unlike the figures after it.
        UnitValue womenAttentionMinLength = Units.length();
        womenAttentionMinLength.setFromDefaultUnit(womenWaistRange[0]);
        int womenAttentionMin = womenAttentionMinLength.getIntValue();
        // Each threshold uses one UnitValue for the number and a separate UnitValue for its unit
        // label.
        UnitValue womenWaist1Length = Units.length();
        womenWaist1Length.setFromDefaultUnit(womenWaistRange[0]);
        womenWaist1Length.convertToUserDefined();
        int womenWaist1Value = womenWaist1Length.getIntValue();
        UnitValue womenWaist1Unit = Units.length();
        womenWaist1Unit.setFromDefaultUnit(womenWaistRange[0]);
        String womenWaist1 = womenWaist1Value + SPACE + womenWaist1Unit.getLabel();
        UnitValue womenWaist2Length = Units.length();
        womenWaist2Length.setFromDefaultUnit(womenWaistRange[1]);
        womenWaist2Length.convertToUserDefined();
        int womenWaist2Value = womenWaist2Length.getIntValue();
        UnitValue womenWaist2Unit = Units.length();
        womenWaist2Unit.setFromDefaultUnit(womenWaistRange[1]);
        String womenWaist2 = womenWaist2Value + SPACE + womenWaist2Unit.getLabel();
        UnitValue womenWaist3Length = Units.length();
        // The danger threshold is the upper bound plus one, and the one is added in the default
        // unit before conversion.
        womenWaist3Length.setFromDefaultUnit(womenWaistRange[1] + 1);
        womenWaist3Length.convertToUserDefined();
        // This figure is taken with Math.round on the rounded value instead of getIntValue.
        int womenWaist3Value = (int) Math.round(womenWaist3Length.getRoundedValue());
        UnitValue womenWaist3Unit = Units.length();
        womenWaist3Unit.setFromDefaultUnit(womenWaistRange[1] + 1);
        womenWaist3Unit.convertToUserDefined();
        String womenWaist3 = womenWaist3Value + SPACE + womenWaist3Unit.getLabel();

        UnitValue menAttentionMinLength = Units.length();
        menAttentionMinLength.setFromDefaultUnit(menWaistRange[0]);
        int menAttentionMin = menAttentionMinLength.getIntValue();
        UnitValue menWaist1Length = Units.length();
        menWaist1Length.setFromDefaultUnit(menWaistRange[0]);
        menWaist1Length.convertToUserDefined();
        int menWaist1Value = menWaist1Length.getIntValue();
        UnitValue menWaist1Unit = Units.length();
        menWaist1Unit.setFromDefaultUnit(menWaistRange[0]);
        menWaist1Unit.convertToUserDefined();
        String menWaist1 = menWaist1Value + SPACE + menWaist1Unit.getLabel();
        UnitValue menWaist2Length = Units.length();
        menWaist2Length.setFromDefaultUnit(menWaistRange[1]);
        menWaist2Length.convertToUserDefined();
        int menWaist2Value = (int) Math.round(menWaist2Length.getRoundedValue());
        UnitValue menWaist2Unit = Units.length();
        menWaist2Unit.setFromDefaultUnit(menWaistRange[1]);
        menWaist2Unit.convertToUserDefined();
        String menWaist2 = menWaist2Value + SPACE + menWaist2Unit.getLabel();
        UnitValue menWaist3Length = Units.length();
        menWaist3Length.setFromDefaultUnit(menWaistRange[1] + 1);
        menWaist3Length.convertToUserDefined();
        int menWaist3Value = menWaist3Length.getIntValue();
        UnitValue menWaist3Unit = Units.length();
        menWaist3Unit.setFromDefaultUnit(menWaistRange[1] + 1);
        menWaist3Unit.convertToUserDefined();
        String menWaist3 = menWaist3Value + SPACE + menWaist3Unit.getLabel();

        viewHolder.get(R.id.cv_women_waist_normal, CustomViewInfo3Columns.class).setFirstField("<  " + womenWaist1);
        viewHolder.get(R.id.cv_women_waist_attention, CustomViewInfo3Columns.class).setFirstField(womenAttentionMin + " - " + womenWaist2);
        viewHolder.get(R.id.cv_women_waist_danger, CustomViewInfo3Columns.class).setFirstField(compare + " " + womenWaist3);

        viewHolder.get(R.id.cv_men_waist_normal, CustomViewInfo3Columns.class).setFirstField("<  " + menWaist1);
        viewHolder.get(R.id.cv_men_waist_attention, CustomViewInfo3Columns.class).setFirstField(menAttentionMin + " - " + menWaist2);
        viewHolder.get(R.id.cv_men_waist_danger, CustomViewInfo3Columns.class).setFirstField(compare + " " + menWaist3);
    }
}
