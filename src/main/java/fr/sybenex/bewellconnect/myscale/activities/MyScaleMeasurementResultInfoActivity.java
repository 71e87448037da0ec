/*
 * Fills the waist-size information screen with normal, attention and danger ranges for women and
 * for men, converted into the user's length unit. The bounds come from the attention bands of
 * WaistSizeIndicator: below the attention minimum is normal, from the minimum to the maximum is
 * attention, and from the maximum plus one is danger. initData builds a header whose only added
 * button closes the screen, locks the drawer and then writes the six range texts.
 */
package fr.sybenex.bewellconnect.myscale.activities;

import android.view.View;

import com.dralerio.ui.PageHeader;
import com.dralerio.view.PageHeaderLayout;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.WaistSizeIndicator;
import fr.sybenex.bewellconnect.settings.units.UnitValue;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.util2.AppUtils;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;

public class MyScaleMeasurementResultInfoActivity extends BaseMenuActivity {
    /**
     * Minimum and maximum of each attention band, read once when the class loads; index 0 holds
     * the lower bound and index 1 the upper.
     */
    private static final int[] waistWomenRange = {WaistSizeIndicator.ATTENTION_WOMEN.minValue,
            WaistSizeIndicator.ATTENTION_WOMEN.maxValue};

    private static final int[] waistMenRange = {WaistSizeIndicator.ATTENTION_MEN.minValue,
            WaistSizeIndicator.ATTENTION_MEN.maxValue};
    private View.OnClickListener closeClickListener;
    private static final String SPACE = " ";

    private void showWaistRanges() {
        // Prefix placed before each danger bound.
        String symbol = String.valueOf((char) 0x2265);

        // min for attention woman
        UnitValue unitWomenMinAttention = Units.length();
        // Numbers and unit labels come from separate UnitValue objects, each converted from the
        // default unit before being read.
        unitWomenMinAttention.setFromDefaultUnit(waistWomenRange[0]);
        int womenMinAttList = (unitWomenMinAttention.getIntValue());

        // upper bound of normal range for woman
        UnitValue unitWomenMaxAttentionInt = Units.length();
        unitWomenMaxAttentionInt.setFromDefaultUnit(waistWomenRange[0]);
        unitWomenMaxAttentionInt.formatDefault();
        int womenMaxAttentionInt = (unitWomenMaxAttentionInt.getIntValue());
        UnitValue unitWomenMaxAttentionString = Units.length();
        unitWomenMaxAttentionString.setFromDefaultUnit(waistWomenRange[0]);
        String womenMaxAttention = womenMaxAttentionInt +
                SPACE + unitWomenMaxAttentionString.getLabel();

        // max for attention woman
        UnitValue unitWomenMinDanger = Units.length();
        unitWomenMinDanger.setFromDefaultUnit(waistWomenRange[1]);
        unitWomenMinDanger.formatDefault();
        int unitWomenMinDangerInt = (unitWomenMinDanger.getIntValue());
        UnitValue unitWomenMinDangerString = Units.length();
        unitWomenMinDangerString.setFromDefaultUnit(waistWomenRange[1]);
        String womenMinDanger = unitWomenMinDangerInt +
                SPACE + unitWomenMinDangerString.getLabel();

        // min for danger woman
        UnitValue unitWomenMaxDanger = Units.length();
        // The danger bound starts one default unit above the attention maximum, so with an
        // attention band of 80 to 87 the danger text starts at 88 before conversion.
        unitWomenMaxDanger.setFromDefaultUnit(waistWomenRange[1] + 1);
        unitWomenMaxDanger.formatDefault();
        // This number is Math.round of getRoundedValue, whereas several other bounds are read with
        // getIntValue.
        int womenMaxDangerInt = (int) Math.round(unitWomenMaxDanger.getRoundedValue());
        UnitValue unitWomenMaxDangerString = Units.length();
        unitWomenMaxDangerString.setFromDefaultUnit(waistWomenRange[1] + 1);
        unitWomenMaxDangerString.formatDefault();
        String womenMaxDanger = womenMaxDangerInt + SPACE + unitWomenMaxDangerString.getLabel();

        // min for attention man
        UnitValue unitMenMinAttention = Units.length();
        unitMenMinAttention.setFromDefaultUnit(waistMenRange[0]);
        int menMinAttentionInt = (unitMenMinAttention.getIntValue());
        UnitValue unitMenMinAttentionString = Units.length();
        unitMenMinAttentionString.setFromDefaultUnit(waistMenRange[0]);
        unitMenMinAttentionString.formatDefault();
        String menMinAttention = unitMenMinAttentionString.getIntValue() +
                SPACE + unitMenMinAttentionString.getLabel();

        // max for attention man
        UnitValue unitMenMaxAttention = Units.length();
        unitMenMaxAttention.setFromDefaultUnit(waistMenRange[1]);
        unitMenMaxAttention.formatDefault();
        int menMaxAttentionInt = (int) Math.round(unitMenMaxAttention.getRoundedValue());
        UnitValue unitMenMaxAttentionString = Units.length();
        unitMenMaxAttentionString.setFromDefaultUnit(waistMenRange[1]);
        unitMenMaxAttentionString.formatDefault();
        String menMaxAttention = menMaxAttentionInt + SPACE +
                unitMenMaxAttentionString.getLabel();

        // min for danger man
        UnitValue unitMenMinDanger = Units.length();
        unitMenMinDanger.setFromDefaultUnit(waistMenRange[1] + 1);
        unitMenMinDanger.formatDefault();
        int menMinDangerInt = unitMenMinDanger.getIntValue();
        UnitValue unitMenMinDangerString = Units.length();
        unitMenMinDangerString.setFromDefaultUnit(waistMenRange[1] + 1);
        unitMenMinDangerString.formatDefault();
        String menMinDanger = menMinDangerInt + SPACE +
                unitMenMinDangerString.getLabel();

        // set values
        viewHolder.getTextView(R.id.txt_woman_normal).setText("<  " + womenMaxAttention);
        // With a band of 80 to 87 in the default unit and no conversion, the women's rows read
        // below 80, 80 to 87, and from 88. Only the second bound of each attention row carries a
        // unit label.
        viewHolder.getTextView(R.id.txt_woman_attention).setText(womenMinAttList + " - " +
                womenMinDanger);
        viewHolder.getTextView(R.id.txt_woman_danger).setText(symbol + " " + womenMaxDanger);
        viewHolder.getTextView(R.id.txt_man_normal).setText("<  " + menMinAttention);
        viewHolder.getTextView(R.id.txt_man_attention).setText(menMinAttentionInt + " - " +
                menMaxAttention);
        viewHolder.getTextView(R.id.txt_man_danger).setText(symbol + " " + menMinDanger);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The close button just finishes this screen.
        closeClickListener = v -> finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_myscale_measurement_result_info;
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeader.PageHeaderBuilder hb = PageHeaders.newPageHeaderWithCurrentProfile(Module.SCALE, this);
        // Menu and left buttons are hidden, leaving the added close button as the header's way
        // out, and lockDrawer keeps the side menu from opening.
        hb.hideMenuButton();
        hb.hideLeftButton();
        hb.setTitle(getString(R.string.myscale));
        hb.addExtraButton(R.drawable.ic_close, closeClickListener);
        lockDrawer();
        hb.build();
        // Looked up after build so the header's children exist; the second-to-last child and child
        // 1 both get 40 dp of right padding.
        PageHeaderLayout headerLayout = (PageHeaderLayout) findViewById(R.id.lay_header);
        headerLayout.getChildAt(headerLayout.getChildCount() - 2).setPadding(0, 0, AppUtils.dpToPx(40), 0);
        headerLayout.getChildAt(1).setPadding(0, 0, AppUtils.dpToPx(40), 0);
        showWaistRanges();
    }
}
