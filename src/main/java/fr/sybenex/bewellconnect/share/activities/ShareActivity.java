/*
 * Lets the user choose recipients and content to share, then opens a preview. An EcgResponseItem
 * in the intent switches the screen to ECG mode and shows that single measurement; otherwise it
 * lists the active sub-apps with checkboxes and a date period. Recipients come back from
 * ContactsChooserActivity through onActivityResult as contact IDs and emails, and the summary
 * shows their count and names. Changes to recipients, dates or checked sub-apps call
 * updatePreviewButton, which enables preview only when isShareValid passes. Preview starts
 * SharePreviewActivity with the receivers, patient ID and either the ECG item or the checked
 * sub-app names and dates.
 */
package fr.sybenex.bewellconnect.share.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.dralerio.utils.IntentUtil;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.ClickThrottle;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.myecg.holders.EcgMeasurement;
import fr.sybenex.bewellconnect.myecg.holders.EcgResponseItem;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.share.adapters.SubAppsV2Adapter;
import fr.sybenex.bewellconnect.share.adapters.SubAppsV2Adapter.SubApp;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.shelf.data.ShelfIcons;
import fr.sybenex.bewellconnect.zbase.activities.BaseMenuActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.ui.DatePeriodView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareActivity extends BaseMenuActivity {

    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * onActivityResult matches this code to recognise the contact chooser's result.
     */
    private static final int REQ_CODE_SELECT_CONTACT = 129;
    private SubAppsV2Adapter subAppsAdapter;
    private DatePeriodView datePeriodView;

    private List<String> selectedContactIds = new ArrayList<>();
    /**
     * This is null until initData calls setSelectedRecipients with empty lists. The preview click
     * and isShareValid both read it, so that call has to come first.
     */
    private List<String> selectedEmails;
    private Module module;
    private EcgResponseItem ecgItem;
    /**
     * This is filled asynchronously by loadProfileCreationDate. While it is null, the from-date
     * check in the period listener is skipped.
     */
    private Date profileCreationDate;
    /**
     * This holds every ShelfIcons constant once loadShelfIcons has run; findShelfIcon searches it.
     */
    private List<ShelfIcons> shelfIcons = new ArrayList<>();
    private List<Contact> contacts;

    @Override
    protected int getLayoutId() {
        return R.layout.share_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        datePeriodView = (DatePeriodView) viewHolder.get(R.id.datePeriodView);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolder.get(R.id.btn_preview).setOnClickListener(new View.OnClickListener() {
            private ClickThrottle clickThrottle = new ClickThrottle();

            @Override
            public void onClick(View v) {
                if (!clickThrottle.tryAcquire()) {
                    return;
                }
                final String patientId = Dao.profile().getCurrentProfileId();
                // The receivers form one flat list, with contact IDs first and then emails.
                final ArrayList<String> receivers = new ArrayList<>(selectedContactIds);
                receivers.addAll(selectedEmails);

                boolean isEcg = ecgItem != null;
                if (!isEcg) {
                    // The button is enabled only after isShareValid found this adapter with
                    // checked entries, so the lookup relies on that state.
                    final SubAppsV2Adapter subAppsAdapter = ((SubAppsV2Adapter) viewHolder.getListView(R.id.lv_what2share).getAdapter());
                    final List<String> selectedModules = subAppsAdapter.getCheckedAppNames();
                    final Date dateFrom = datePeriodView.getFromDate();
                    final Date dateTo = datePeriodView.getToDate();
                    openSubAppsPreview(module, selectedModules, patientId, dateFrom, dateTo, receivers);
                } else {
                    openEcgPreview(module, ecgItem, patientId, receivers);
                }

            }
        });

        viewHolder.get(R.id.ic_add_contacts).setOnClickListener(view -> {
            // The chooser gets the current selections, and its result replaces both lists in
            // onActivityResult.
            ContactsChooserActivity.showActivity(REQ_CODE_SELECT_CONTACT, this, module, contacts, selectedContactIds, selectedEmails);
        });

        // Both dates are cut to the start of their day before comparing. A from date on any day
        // before the profile's creation day shows a toast and is reset to the creation date. A
        // time earlier on the creation day itself passes, because both sides truncate to the same
        // day start.
        datePeriodView.setOnDatePeriodChanged((dateFrom, dateTo, isFromSelected) -> {
            if (profileCreationDate != null && dateFrom != null) {
                final Date startOfMsFrom = DateUtils2.getStartOfCurrentDay(profileCreationDate);
                final Date startOfCurrentDay = DateUtils2.getStartOfCurrentDay(dateFrom);
                if (startOfCurrentDay.getTime() < startOfMsFrom.getTime()) {
                    Toast.makeText(this, R.string.share_err_from_before_creation, Toast.LENGTH_LONG).show();
                    datePeriodView.setFromToDates(profileCreationDate, dateTo);
                }
            }
            updatePreviewButton();
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser keeps the previous recipients.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQ_CODE_SELECT_CONTACT:
                // These keys match the extras put by ContactsChooserActivity's done listener.
                final List<String> selectedIds = data.getStringArrayListExtra(ContactsChooserActivity.KEY_SELECTED_IDS);
                final List<String> emails = data.getStringArrayListExtra(ContactsChooserActivity.KEY_EMAILS);
                setSelectedRecipients(selectedIds, emails);
                updatePreviewButton();
                break;
        }
    }

    @Override
    protected void initData() {
        super.initData();
        module = IntentUtil.getData(getIntent(), Module.class);
        if (module == null) {
            module = Module.PROFILE;
        }
        applyModuleColor(module);

        // A non-null item selects ECG mode, and isShareValid and the preview click both branch on
        // it.
        ecgItem = IntentUtil.getData(getIntent(), EcgResponseItem.class);
        PageHeaders.newPageHeaderWithCurrentProfile(module, this)
                .addExtraButton(R.drawable.ic_info_pivot, view -> startActivityWithData(ShareInfoActivity.class, new Serializable[]{module}))
                .hideMenuButton()
                .setTitle(R.string.menu_share)
                .build();

        // This contact list feeds both the chooser and getSelectedNamesText.
        contacts = Dao.profile().getCurrentProfile().getAllContacts();

        // This only starts the fetch; the creation date and the date range minimum arrive later.
        loadProfileCreationDate();

        // This must come before setupSubApps, because getActiveSubApps finds implemented modules
        // through shelfIcons.
        loadShelfIcons();
        // Starting with empty lists makes selectedEmails non-null before the first
        // updatePreviewButton.
        setSelectedRecipients(new ArrayList<>(), new ArrayList<>());
        // With no from date, sub-app mode starts invalid until the user picks one.
        datePeriodView.setFromToDates(null, new Date());
        // The date picker always uses the profile color, whatever the module.
        datePeriodView.setModuleColor(R.color.profile_color);

        boolean isEcg = ecgItem != null;
        if (!isEcg) {
            viewHolder.getViewGroup(R.id.ll_subapp_share_container).setVisibility(View.VISIBLE);
            viewHolder.getViewGroup(R.id.ll_ecg_share_container).setVisibility(View.GONE);
            setupSubApps();
        } else {
            viewHolder.getViewGroup(R.id.ll_subapp_share_container).setVisibility(View.GONE);
            viewHolder.getViewGroup(R.id.ll_ecg_share_container).setVisibility(View.VISIBLE);
            bindEcgMeasurement();
        }
        updatePreviewButton();
    }

    /**
     * The rules: at least one contact ID or email is required, and ECG mode needs nothing more.
     * Sub-app mode also needs both dates, an adapter with items and at least one checked item. For
     * example, one email in ECG mode gives true, while one contact with a null from date gives
     * false.
     */
    private boolean isShareValid() {
        final List<String> list = new ArrayList<>(selectedContactIds);
        list.addAll(selectedEmails);
        if (ListUtils.isEmpty(list)) {
            return false;
        }

        final boolean isEcg = ecgItem != null;
        if (isEcg) {
            return true;
        }

        final Date fromDate = datePeriodView.getFromDate();
        final Date toDate = datePeriodView.getToDate();
        if (fromDate == null || toDate == null) {
            return false;
        }

        // The adapter stays null when setupSubApps returned early because no sub-app is active.
        if (viewHolder.getListView(R.id.lv_what2share).getAdapter() == null) {
            return false;
        }
        final SubAppsV2Adapter subAppsAdapter = ((SubAppsV2Adapter) viewHolder.getListView(R.id.lv_what2share).getAdapter());
        if (subAppsAdapter.getCount() == 0) {
            return false;
        }
        final List<String> selectedModules = subAppsAdapter.getCheckedAppNames();
        if (selectedModules.isEmpty()) {
            return false;
        }
        return true;
    }

    /**
     * A disabled button is drawn at half opacity.
     */
    private void updatePreviewButton() {
        if (isShareValid()) {
            viewHolder.get(R.id.btn_preview).setEnabled(true);
            viewHolder.get(R.id.btn_preview).setAlpha(1f);
        } else {
            viewHolder.get(R.id.btn_preview).setEnabled(false);
            viewHolder.get(R.id.btn_preview).setAlpha(0.5f);
        }
    }

    /**
     * This keeps each SubApp whose module has an implemented shelf icon. SubApp is iterated
     * through values(), so its checked flag lives on shared constants; it is cleared here so
     * earlier check states do not carry over.
     */
    private List<SubApp> getActiveSubApps() {
        List<SubApp> activeSubApps = new ArrayList<>();
        for (SubApp subApp : SubApp.values()) {
            final ShelfIcons shelfIcon = findShelfIcon(subApp.getModule());
            if (shelfIcon != null && shelfIcon.isImplemented()) {
                subApp.setChecked(false);
                activeSubApps.add(subApp);
            }
        }
        return activeSubApps;
    }

    /**
     * Only success is handled here. A parse failure is logged, which leaves the creation date null
     * and the range minimum unset.
     */
    private void loadProfileCreationDate() {
        Dao.account().fetchAccountInfo(new DataOperationListener<AccountInfoResponse, Exception>() {
            @Override
            public void onDataSuccess(AccountInfoResponse result) {
                try {
                    profileCreationDate = DateUtils2.parseDate(result.getCreationDate());
                    datePeriodView.setRangeMin(profileCreationDate);
                } catch (Exception e) {
                    Logs.e(TAG, "loadProfileCreationDate()", e);
                }
            }
        });
    }


    private void loadShelfIcons() {
        shelfIcons = new ArrayList<>();
        for (ShelfIcons shelfIcon : ShelfIcons.values()) {
            shelfIcons.add(shelfIcon);
        }
    }


    /**
     * With no active sub-app, a hint replaces the list and no adapter is set, so isShareValid
     * stays false in sub-app mode.
     */
    private void setupSubApps() {
        final List<SubApp> activeSubApps = getActiveSubApps();

        if (activeSubApps.isEmpty()) {
            viewHolder.getTextView(R.id.txt_activate_subapps).setVisibility(View.VISIBLE);
            viewHolder.getListView(R.id.lv_what2share).setVisibility(View.GONE);
            return;
        } else {
            viewHolder.getTextView(R.id.txt_activate_subapps).setVisibility(View.GONE);
            viewHolder.getListView(R.id.lv_what2share).setVisibility(View.VISIBLE);
        }

        subAppsAdapter = new SubAppsV2Adapter(this, activeSubApps);
        viewHolder.getListView(R.id.lv_what2share).setAdapter(subAppsAdapter);
        // Each checkbox change re-checks whether preview is allowed.
        subAppsAdapter.setSelectionListener(() -> {
            updatePreviewButton();
        });
    }

    /**
     * The first data entry is read as the pulse measurement, with a grading color, a date and
     * optional notes. A "Real-Time" measure mode picks the heart-rate icon and label; any other
     * non-null mode picks the device ones, and a null mode keeps the layout defaults. The row's
     * delete, show, checkbox and divider views are hidden, since here it only displays.
     */
    private void bindEcgMeasurement() {
        final EcgResponseItem item = ecgItem;
        final Context context = this;

        final EcgMeasurement measurement = (EcgMeasurement) item.getData().get(0);
        viewHolder.getTextView(R.id.txt_pulse_value).setText(Integer.toString(measurement.getValue()));

        String color = item.getBwGrading();
        viewHolder.getImageView(R.id.iv_grading).setColorFilter(ContextCompat.getColor(context, MeasurementColor.from(color).color));

        Date date = DateUtils2.parseDate(item.getTime());
        viewHolder.getTextView(R.id.txt_date).setText(DateUtils2.getOficialDateFormat(date));
        if (!TextUtils.isEmpty(item.getComments())) {
            viewHolder.getTextView(R.id.tv_measurement_notes).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.tv_measurement_notes).setText(item.getComments());
        } else {
            viewHolder.getTextView(R.id.tv_measurement_notes).setVisibility(View.GONE);
        }
        if (item.getMeasureMode() != null) {

            if (item.getMeasureMode().equals("Real-Time")) {
                viewHolder.getImageView(R.id.img_ecg).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ecg_heart_rate));
                viewHolder.getTextView(R.id.txt_ecg).setText(getResources().getString(R.string.real_time));
            } else {
                viewHolder.getImageView(R.id.img_ecg).setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_ecg_device));
                viewHolder.getTextView(R.id.txt_ecg).setText(getResources().getString(R.string.myecg));
            }
        }

        viewHolder.getImageView(R.id.iv_list_item_delete).setVisibility(View.INVISIBLE);
        viewHolder.getImageView(R.id.iv_list_item_show).setVisibility(View.INVISIBLE);
        viewHolder.getCheckBox(R.id.chk_share).setVisibility(View.GONE);
        viewHolder.getImageView(R.id.img_devider).setVisibility(View.INVISIBLE);
    }

    private void applyModuleColor(Module module) {
        final int color = ContextCompat.getColor(this, module.color);
        viewHolder.getTextView(R.id.txt_sum_contacts_selected).setTextColor(color);
        viewHolder.getTextView(R.id.txt_name_contacts_selected).setTextColor(color);
        viewHolder.getImageView(R.id.ic_add_contacts).setColorFilter(color);
        GradientDrawable bg = (GradientDrawable) viewHolder.getTextView(R.id.btn_preview).getBackground();
        bg.setColor(color);
    }

    /**
     * Here the "subbappsname" key carries one module name String, whereas openSubAppsPreview
     * stores an Object array under the same key. receivers.toArray() also yields an Object array.
     */
    private void openEcgPreview(Module module, EcgResponseItem item, String patientProfile, List<String> receivers) {
        Intent intent = new Intent(this, SharePreviewActivity.class);
        intent.putExtra("receivers", receivers.toArray());
        intent.putExtra("patientId", patientProfile);
        intent.putExtra("subbappsname", module.name());
        IntentUtil.addData(intent, module);
        IntentUtil.addData(intent, item);
        startActivity(intent);
    }

    /**
     * The dates are passed as Serializable Date extras, and the from date is non-null here because
     * isShareValid required it.
     */
    private void openSubAppsPreview(Module module, List<String> selectedModules, String patientProfile, Date dateFrom, Date dateTo, List<String> receivers) {
        Intent intent = new Intent(this, SharePreviewActivity.class);
        intent.putExtra("subbappsname", selectedModules.toArray());
        intent.putExtra("datefrom", dateFrom);
        intent.putExtra("dateto", dateTo);
        intent.putExtra("receivers", receivers.toArray());
        intent.putExtra("patientId", patientProfile);
        IntentUtil.addData(intent, module);
        startActivity(intent);
    }

    /**
     * The lists are stored as given. The summary shows their combined size; for example, 2 contact
     * IDs and 1 email give "3 " followed by the selected-contacts string.
     */
    private void setSelectedRecipients(List<String> selectedIds, List<String> emails) {
        selectedContactIds = selectedIds;
        selectedEmails = emails;
        if (selectedContactIds.isEmpty() && selectedEmails.isEmpty()) {
            viewHolder.getTextView(R.id.txt_sum_contacts_selected).setText(R.string.share_0_contacts_selected);
            viewHolder.getTextView(R.id.txt_name_contacts_selected).setVisibility(View.GONE);
        } else {
            final int sum = selectedContactIds.size() + selectedEmails.size();
            viewHolder.getTextView(R.id.txt_sum_contacts_selected).setText(sum + " " + getString(R.string.share_contacts_selected));
            viewHolder.getTextView(R.id.txt_name_contacts_selected).setVisibility(View.VISIBLE);
            viewHolder.getTextView(R.id.txt_name_contacts_selected).setText(getSelectedNamesText());
        }
    }

    /**
     * Names follow the order of the contacts list, not the order of selection. IDs that match no
     * contact are skipped, and emails come after the names. For example, with contacts A (id 1)
     * and B (id 2), selected IDs [2, 1] and email x, the result is "A, B, x".
     */
    private String getSelectedNamesText() {
        final StringBuilder sb = new StringBuilder();
        {
            final List<Contact> selectedContacts = new ArrayList<>();
            for (Contact contact : contacts) {
                if (selectedContactIds.contains(contact.getId())) {
                    selectedContacts.add(contact);
                }
            }

            for (int i = 0; i < selectedContacts.size(); i++) {
                sb.append(selectedContacts.get(i).getName().given);
                sb.append(i < selectedContacts.size() - 1 ? ", " : "");
            }
        }

        for (String email : selectedEmails) {
            // A separator goes in only if something is already written, so an emails-only list
            // does not start with a comma.
            sb.append(sb.length() > 0 ? ", " : "");
            sb.append(email);
        }

        return sb.toString();
    }

    /**
     * This is a linear scan that returns the first icon for the module, or null when none matches.
     */
    private ShelfIcons findShelfIcon(Module module) {
        for (ShelfIcons shelfIcon : shelfIcons) {
            if (shelfIcon.getModule() == module) {
                return shelfIcon;
            }
        }
        return null;
    }


    /**
     * A null module is left out of the intent, and initData then falls back to PROFILE.
     */
    public static void show(Activity activity, Module module) {
        Intent intent = new Intent(activity, ShareActivity.class);
        if (module != null) {
            IntentUtil.addData(intent, module);
        }

        activity.startActivity(intent);
    }

    /**
     * Adding the ECG item opens the screen in ECG mode.
     */
    public static void show(Activity activity, Module module, EcgResponseItem ecgItem) {
        Intent intent = new Intent(activity, ShareActivity.class);
        IntentUtil.addData(intent, module);
        IntentUtil.addData(intent, ecgItem);

        activity.startActivity(intent);
    }
}
