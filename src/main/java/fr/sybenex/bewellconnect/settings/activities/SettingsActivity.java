/*
 * Settings screen that keeps edits to language, blood-pressure mode, data sharing and units in
 * fields, and writes them only from the header's validate button. initData loads stored values and
 * builds the unit rows, bindViewHolder caches the unit containers, and setupListeners attaches the
 * handlers. Unit choices stay in pendingUnitSettings until saveAndExit, and the metric and
 * imperial preset buttons are kept in step with the per-row radios. When the data-sharing choice
 * changed, saving goes through the privacy-policy presenter first, and its onAccepted or onError
 * callback then calls saveAndExit.
 */
package fr.sybenex.bewellconnect.settings.activities;

import android.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.github.mikephil.charting.utils.Utils;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.AppConfig;
import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BuildFlavor;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyPresenter;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyPresenterImpl;
import fr.sybenex.bewellconnect.auth.privacypolicy.PrivacyPolicyView;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.home.HomeActivity;
import fr.sybenex.bewellconnect.mytensio.TensioMode;
import fr.sybenex.bewellconnect.profile.activities.ProfileListActivity;
import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.settings.dialogs.ChooseSettingsDialog;
import fr.sybenex.bewellconnect.settings.units.UnitTable;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Lets the user choose the interface language, the blood pressure measurement mode,
 * whether data is shared and the measurement units.
 */
public class SettingsActivity extends BaseActivity implements PrivacyPolicyView {
    private static final String TAG = SettingsActivity.class.getSimpleName();
    /**
     * Sorted by display name. selectedLanguageIndex indexes this array, so both must come from the
     * same getAllLanguages ordering.
     */
    Language[] languages;
    List<String> languageNames = new ArrayList<>();
    /**
     * Holds either the stored code or the value set by the radio group (0 for single, 1 for MAM),
     * and is written to settings on save.
     */
    private int tensioMode;
    private int selectedLanguageIndex = 0;
    private View.OnClickListener saveClickListener;
    private View.OnClickListener backClickListener;
    /**
     * Maps a settings key to a unit id for unit choices not yet saved. It is null until the first
     * change and is replaced wholesale when a preset is picked.
     */
    private ArrayMap<String, Integer> pendingUnitSettings;

    /**
     * Holds only the most recently created listener; each radio keeps its own listener in its tag.
     */
    private CompoundButton.OnCheckedChangeListener unitCheckListener;

    /**
     * Index i of both lists belongs to the same unit row. The first radio of each row goes to
     * metricRadios and the second to imperialRadios.
     */
    private ArrayList<RadioButton> metricRadios = new ArrayList<>();
    private ArrayList<RadioButton> imperialRadios = new ArrayList<>();

    private Button metricButton, imperialButton;

    private ViewGroup allUnitsContainer, liquidsContainer, mass_container, distanceContainer, weightContainer, lengthContainer, glucoseContainer, temperatureContainer;
    private AccountInfoResponse accountInfo;
    private PrivacyPolicyPresenter shareDataPresenter;
    private boolean shareDataEnabled;
    private ChooseSettingsDialog.OnItemSelectedListener languageListener;

    private void buildUnitsSection() {
        // The preset cell is built first, so its buttons are set when row listeners and initData
        // later update their selection.
        addMetricImperialCell(allUnitsContainer);
        // arguments: settings key, unit table id, default unit id, container
        addUnitRow("weight", 1, 1, weightContainer);
        addUnitRow("distance", 2, 5, distanceContainer);
        addUnitRow("length", 3, 7, lengthContainer);
        addUnitRow("temperature", 4, 3, temperatureContainer);
        addUnitRow("glucose", 5, 11, glucoseContainer);
        addUnitRow("liquids", 6, 13, liquidsContainer);
        addUnitRow("mass", 11, 20, mass_container);

    }

    /**
     * True only when every imperial radio is checked, and also when the list is empty.
     */
    private boolean areImperialRadiosChecked() {
        for (int i = 0; i < imperialRadios.size(); i++) {
            if (!imperialRadios.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    private boolean areMetricRadiosChecked() {
        for (int i = 0; i < metricRadios.size(); i++) {
            if (!metricRadios.get(i).isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves the language code of the selected entry, the blood-pressure mode and each pending unit
     * id under its key; units never touched keep their stored value. It then opens home when a
     * profile is selected, and otherwise restarts the profile list without requesting it.
     */
    private void saveAndExit() {
        final Locale locale = languages[selectedLanguageIndex].getLocale();

        Dao.profile().saveLanguage(locale.getLanguage());
        Dao.settings().localDao().setTensioMode(tensioMode);

        if (pendingUnitSettings != null) {
            for (final String unit : pendingUnitSettings.keySet()) {
                int selected = pendingUnitSettings.get(unit);
                Dao.settings().localDao().putInt(unit, selected);
            }
        }

        if (Dao.profile().getCurrentProfile() != null) {
            HomeActivity.open(this);
        } else {
            ProfileListActivity.restartWithoutMakingTheListRequest(this);
        }
    }

    private void loadShareDataChoice() {
        accountInfo = Dao.account().localDao().getAccountInfo();
        // The save handler later compares shareDataEnabled with this object's flag to decide
        // whether the presenter must be called, so the radio shown here starts from the stored
        // value.
        shareDataEnabled = accountInfo.isMixPanelAgreed();
        viewHolder.getRadioButton(shareDataEnabled ? R.id.rb_share_data : R.id.rb_do_not_share_data).setChecked(true);
    }

    /**
     * Looks up the saved language code, or the device locale when none is saved, in the sorted
     * list. If the code isn't found, the label is left as is and selectedLanguageIndex keeps its
     * value, 0 on first load, which is the first name alphabetically.
     */
    private void loadLanguage() {
        languages = Language.getAllLanguages();
        languageNames = Language.getLanguages(languages);
        String selectedServerLanguage = Dao.profile().getSavedLanguage();
        int position = -1;
        // An empty saved value means no choice was stored. For example, a device locale of "de"
        // gives -1 and leaves the defaults in place.
        if (selectedServerLanguage.isEmpty()) {
            position = Language.getPosition(Locale.getDefault(), languages);
            if (position == -1) {
                return;
            }
        } else {
            position = Language.getPosition(new Locale(selectedServerLanguage), languages);
            if (position == -1) {
                return;
            }
        }
        viewHolder.getTextView(R.id.txt_selected_language).setText(languageNames.get(position));
        selectedLanguageIndex = position;

    }

    private void loadTensioMode() {
        tensioMode = Dao.settings().localDao().getTensioMode(AppConfig.getDefaultTensioModeCode());
        // Any stored code other than SINGLE's checks the MAM radio.
        viewHolder.getRadioButton(tensioMode == TensioMode.SINGLE.code ? R.id.rb_single_measurement : R.id.rb_mam_measurement).setChecked(true);

    }

    /**
     * Builds a new map, so earlier per-row edits are dropped and later edits don't alter the map
     * returned by UnitTable.
     */
    private void copyUnitOverrides(ArrayMap<String, Integer> fromMap) {
        pendingUnitSettings = new ArrayMap<>();
        for (Map.Entry<String, Integer> e : fromMap.entrySet()) {
            pendingUnitSettings.put(e.getKey(), e.getValue());
        }
    }

    /**
     * Inflates the preset cell, with child 0 as the metric button and child 1 as the imperial
     * button, and wires both. Picking a preset replaces the pending units with that preset's map
     * and checks the matching radio in every row.
     */
    private void addMetricImperialCell(final ViewGroup root) {

        LinearLayout cell = (LinearLayout) LayoutInflater.from(this)
                .inflate(R.layout.settings_all_units_cell, root, false);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cell.getLayoutParams();
        p.width = (int) Utils.convertDpToPixel(50);
        p.rightMargin = 0;

        metricButton = (Button) cell.getChildAt(0);
        imperialButton = (Button) cell.getChildAt(1);

        root.addView(cell);
        ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight = 1.0f;

        metricButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metricButton.setSelected(true);
                imperialButton.setSelected(false);
                copyUnitOverrides(UnitTable.getMetricUnits());
                for (int i = 0; i < metricRadios.size(); i++) {
                    // The radio's own listener is detached while it is checked, so it doesn't add
                    // single entries on top of the preset map, and then it is reattached from the
                    // tag where bindUnitOption stored it.
                    metricRadios.get(i).setOnCheckedChangeListener(null);
                    metricRadios.get(i).setChecked(true);
                    // restore the listener bound to this button's own unit
                    metricRadios.get(i).setOnCheckedChangeListener(
                            (CompoundButton.OnCheckedChangeListener) metricRadios.get(i).getTag());
                }

            }
        });
        imperialButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                metricButton.setSelected(false);
                imperialButton.setSelected(true);
                copyUnitOverrides(UnitTable.getImperialUnits());
                for (int i = 0; i < imperialRadios.size(); i++) {
                    // Same detach, check and reattach sequence as the metric button, applied to
                    // the second radio of each row.
                    imperialRadios.get(i).setOnCheckedChangeListener(null);
                    imperialRadios.get(i).setChecked(true);
                    // restore the listener bound to this button's own unit
                    imperialRadios.get(i).setOnCheckedChangeListener(
                            (CompoundButton.OnCheckedChangeListener) imperialRadios.get(i).getTag());
                }
            }
        });
    }

    /**
     * Labels the radio, optionally checks it, then attaches a listener. When the radio is checked,
     * the listener records key to unitId in pendingUnitSettings. On any change it marks each
     * preset button selected only if every radio of its kind is checked. Checking happens before
     * the listener is attached, so loading stored values never creates pending entries.
     */
    private void bindUnitOption(final UnitTable.UnitItem unitItem, final String key, RadioButton button, boolean checked) {
        // A label equal to the unit_in string is displayed as the unit_ft string, while the
        // recorded id is still unitItem.unitId.
        button.setText(unitItem.label.equalsIgnoreCase(getString(R.string.unit_in)) ?
                getString(R.string.unit_ft) : unitItem.label);

        if (checked) {
            button.setChecked(true);
        }

        unitCheckListener = (buttonView, isChecked) -> {
            if (isChecked) {
                // Both presets are re-evaluated on every change. For example, switching one row to
                // its second unit deselects the metric button, and the imperial button is selected
                // only once every row uses its second unit.
                if (areMetricRadiosChecked()) {
                    setMetricSelected(true);
                } else {
                    setMetricSelected(false);
                }
                if (areImperialRadiosChecked()) {
                    setImperialSelected(true);
                } else {
                    setImperialSelected(false);
                }

                // Created on demand when no preset has been picked yet.
                if (pendingUnitSettings == null) {
                    pendingUnitSettings = new ArrayMap<>();
                }

                pendingUnitSettings.put(key, unitItem.unitId);
            } else {
                // An unchecked event records nothing; it only refreshes the preset buttons.
                if (areMetricRadiosChecked()) {
                    setMetricSelected(true);
                } else {
                    setMetricSelected(false);
                }
                if (areImperialRadiosChecked()) {
                    setImperialSelected(true);
                } else {
                    setImperialSelected(false);
                }
            }
        };
        // The tag keeps this radio's own listener so the preset buttons can reattach it, because
        // unitCheckListener is overwritten by the next call.
        button.setTag(unitCheckListener);
        button.setOnCheckedChangeListener(unitCheckListener);
    }

    /**
     * Reads the stored unit id, or defaultUnit if none is stored, and binds items 0 and 1 of the
     * unit table to the two radios of a new row. Each row offers only the first two units of its
     * table, so the table needs at least two items, and a stored id matching neither leaves both
     * radios unchecked.
     */
    private void addUnitRow(final String key, final int table, final int defaultUnit, final ViewGroup root) {
        final int selected = Dao.settings().localDao().getInt(key, defaultUnit);
        final UnitTable.UnitItem[] units = UnitTable.getItems(table);

        RadioGroup cell = (RadioGroup) LayoutInflater.from(this)
                .inflate(R.layout.settings_units_cell, root, false);
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cell.getLayoutParams();
        p.width = (int) Utils.convertDpToPixel(50);
        p.rightMargin = 0;

        RadioButton button = (RadioButton) cell.getChildAt(0);
        bindUnitOption(units[0], key, button, units[0].unitId == selected);
        metricRadios.add(button);
        button = (RadioButton) cell.getChildAt(1);
        bindUnitOption(units[1], key, button, units[1].unitId == selected);
        imperialRadios.add(button);

        root.addView(cell);
        ((LinearLayout.LayoutParams) cell.getLayoutParams()).weight = 1.0f;
    }

    private void setImperialSelected(boolean value) {
        imperialButton.setSelected(value);
    }

    private void setMetricSelected(boolean value) {
        metricButton.setSelected(value);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.settings_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        allUnitsContainer = (ViewGroup) viewHolder.get(R.id.lay_all_units);
        distanceContainer = (ViewGroup) viewHolder.get(R.id.lay_units_distance);
        weightContainer = (ViewGroup) viewHolder.get(R.id.lay_units_weight);
        lengthContainer = (ViewGroup) viewHolder.get(R.id.lay_units_length);
        temperatureContainer = (ViewGroup) viewHolder.get(R.id.lay_units_termo);
        glucoseContainer = (ViewGroup) viewHolder.get(R.id.lay_units_gluco);
        liquidsContainer = (ViewGroup) viewHolder.get(R.id.lay_units_liquids);
        mass_container = (ViewGroup) viewHolder.get(R.id.lay_units_mass);
    }

    @Override
    protected void initData() {
        super.initData();

        PageHeaders
                .newPageHeader(Module.PROFILE, this, R.string.settings)
                .addExtraButton(R.drawable.ic_top_bar_validate, saveClickListener)
                .setLeftButton(R.drawable.ic_action_back)
                .setContainer(R.id.lay_container)
                .setLeftClickListener(backClickListener)
                .build();

        // Fills languages and selectedLanguageIndex, which the language dialog and saveAndExit
        // depend on.
        loadLanguage();
        loadTensioMode();

        // The US flavor hides the data-sharing block and never loads accountInfo. The save handler
        // skips the presenter for that flavor and whenever accountInfo is null.
        if (BuildFlavor.checkFlavor("US")) {
            viewHolder.get(R.id.lay_data_share).setVisibility(View.GONE);
            viewHolder.get(R.id.lay_data_share_divider).setVisibility(View.GONE);
        } else {
            loadShareDataChoice();
        }

        // Called before the unit rows read their stored ids.
        AppConfig.makeDefaultSettings();
        buildUnitsSection();
        shareDataPresenter = new PrivacyPolicyPresenterImpl(this);
        // The presets are synced once after all rows exist, because rows are checked before their
        // listeners are attached and never update the buttons themselves.
        if (!areMetricRadiosChecked()) {
            setMetricSelected(false);
        } else {
            setMetricSelected(true);
        }
        if (!areImperialRadiosChecked()) {
            setImperialSelected(false);
        } else {
            setImperialSelected(true);
        }

        viewHolder.getTextView(R.id.txt_server).setVisibility(View.GONE);
        viewHolder.getTextView(R.id.txt_version).setVisibility(View.GONE);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();

        // Back leaves without saving, so pending edits held in the fields are dropped.
        backClickListener = view -> {
            onBackPressed();
            finish();
        };
        saveClickListener = view -> {

            // When the sharing choice differs from the stored flag, the in-memory account is
            // updated and the presenter is asked to record it, and saving resumes in onAccepted or
            // onError. Otherwise the settings are saved straight away.
            if (!BuildFlavor.checkFlavor("US") && accountInfo != null && shareDataEnabled != accountInfo.isMixPanelAgreed()) { // Set the mixpanel.
                Logs.d(TAG, "save shareData = " + shareDataEnabled);
                accountInfo.setMixPanelAgreed(shareDataEnabled);
                shareDataPresenter.acceptPolicy(accountInfo.isTermsAndConditionsAgreed(), shareDataEnabled);
            } else {
                saveAndExit();
            }
        };

        viewHolder.getLinearLayout(R.id.lay_language).setOnClickListener(new View.OnClickListener() {
            private ClickThrottle throttle = new ClickThrottle();

            @Override
            public void onClick(View v) {
                // A tap the throttle refuses does nothing, which keeps quick repeated taps from
                // opening several dialogs.
                if (!throttle.tryAcquire()) {
                    return;
                }

                // The list is rebuilt so that the names and the preselected index given to the
                // dialog match the languages array used on save.
                languages = Language.getAllLanguages();
                languageNames = Language.getLanguages(languages);
                int selected = selectedLanguageIndex;
                ChooseSettingsDialog dialog = ChooseSettingsDialog.newInstance(languageNames,
                        selected, getString(R.string.choose_your_language));

                // languageListener is assigned below in this same method, and it is read only when
                // a tap happens.
                dialog.setSelectionListener(languageListener);


                dialog.show(SettingsActivity.this);
            }
        });
        // Only updates the label and the index; nothing is saved until the validate button is
        // pressed.
        languageListener = (value, newIndex) -> {
            viewHolder.getTextView(R.id.txt_selected_language).setText(value);
            selectedLanguageIndex = newIndex;
        };

        viewHolder.getRadioGroup(R.id.rg_selector).setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_single_measurement: {
                    // Stores 0 for single measurement and 1 for MAM; saveAndExit writes this
                    // value.
                    tensioMode = 0;
                    break;
                }
                case R.id.rb_mam_measurement: {
                    tensioMode = 1;
                    break;
                }
            }
        });

        viewHolder.getRadioGroup(R.id.rg_data_share).setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_share_data: {
                    // Only changes the field; the save handler compares it with accountInfo.
                    shareDataEnabled = true;
                    break;
                }
                case R.id.rb_do_not_share_data: {
                    shareDataEnabled = false;
                    break;
                }

            }
        });

    }

    @Override
    public void onError(final Throwable e) {
        // A failed policy update is logged and the other settings are still saved. accountInfo has
        // already been changed in memory but isn't written locally on this path.
        Logs.e(TAG, e.getMessage());
        saveAndExit();
    }

    @Override
    public void onAccepted() {
        // Writes the updated account info, then applies the sharing choice to the tracker on
        // non-US flavors before saving the remaining settings.
        Dao.account().localDao().saveAccountInfo(accountInfo);

        if (!BuildFlavor.checkFlavor("US")) {
            MixpanelTracker.getInstance().setEnable(accountInfo.isMixPanelAgreed());
        }

        saveAndExit();
    }
}
