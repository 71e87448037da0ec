/*
 * Glucose settings menu linking to the day planning screen, the medication screen and a glucose
 * unit picker. Both child screens are opened for a result under their request codes, and a
 * RESULT_OK from either one closes this screen as well. The chosen unit id is stored in local
 * settings under "glucose"; choosing a different unit opens HomeActivity.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import android.content.Intent;
import android.view.View;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mygluco.dialogs.GlucoStringPickerDialog;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

public class GlucoSettingsActivity extends BaseMenuActivity {

    /**
     * Request codes matched in onActivityResult to tell the two child screens apart.
     */
    public static final int DAY_PLANIFICATION_CODE = 701;
    public static final int DAY_MEDICATION_CODE = 702;

    private void showUnitPicker() {
        // The preselected entry is the item whose unitId equals the saved id; if none matches,
        // currentItem stays 0 and the first label is preselected.
        final UnitTable.UnitItem[] items = UnitTable.getItems(UnitTable.GLUCOSE);
        // 11 is the default glucose unit id
        final int savedUnitId = Dao.settings().localDao().getInt("glucose", Units.GLUCO_DEFAULT);
        final String[] labels = new String[items.length];
        int currentItem = 0;
        for (int i = 0; i < items.length; i++) {
            labels[i] = items[i].label;
            if (items[i].unitId == savedUnitId) {
                currentItem = i;
            }
        }
        // Final copy of the preselected index so the anonymous listener can compare it against the
        // picked index.
        final int selected = currentItem;
        new GlucoStringPickerDialog(
                getString(R.string.mygluco_bg_units),
                labels,
                currentItem,
                new GlucoStringPickerDialog.OnStringPickedListener() {
                    @Override
                    public void onStringPicked(String string, int index) {
                        // Picking the already selected unit does nothing; any other choice stores
                        // that item's unitId and then opens HomeActivity.
                        if (index == selected) {
                            return;
                        }
                        Dao.settings().localDao().putInt("glucose", items[index].unitId);
                        HomeActivity.open(GlucoSettingsActivity.this);
                    }
                }
        ).show(this);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.get(R.id.lay_day_planning).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultNoData(GlucoSettingsDayPlanificationActivity.class, DAY_PLANIFICATION_CODE);
            }
        });
        viewHolder.get(R.id.lay_medication).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResultNoData(GlucoMedicationActivity.class, DAY_MEDICATION_CODE);
            }
        });
        viewHolder.get(R.id.lay_units).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUnitPicker();
            }
        });
    }

    @Override
    protected boolean isFooterEnabled() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from one of the two known request codes closes this screen; any other
        // result leaves it open.
        if (resultCode == RESULT_OK && requestCode == DAY_PLANIFICATION_CODE) {
            finish();
        }
        if (resultCode == RESULT_OK && requestCode == DAY_MEDICATION_CODE) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.gluco_settings_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        PageHeaders.newPageHeaderWithCurrentProfile(Module.GLUCO, this).build();
        // Shows the label of the glucose unit currently in effect, as returned by Units.glucose().
        viewHolder.getTextView(R.id.txt_bg_units).setText(Units.glucose().getLabel());
    }
}
