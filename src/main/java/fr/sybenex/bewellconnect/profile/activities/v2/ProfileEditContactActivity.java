/*
 * Form for creating or editing one contact, returned to the caller as an activity result. initData
 * prepares the validators, the header and the relationship spinner, and if the intent carries a
 * CONTACT extra, that contact is loaded into the form. The import button asks for READ_CONTACTS
 * and, once granted, opens the system picker; the contacts picked are written into the form by
 * fillForm. Save checks first name, last name and email, then either builds a Contact from all
 * fields and finishes with it and its position, or shows a dialog asking the user to fill the
 * fields.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.weiwangcn.betterspinner.library.BetterSpinner;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ui.headers.PageHeaders;
import fr.sybenex.bewellconnect.util2.ContactsUtils;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.Address;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ContactPOST;
import fr.sybenex.bewellconnect.profile.data.holders.ContactSystem;
import fr.sybenex.bewellconnect.profile.data.holders.ContactUse;
import fr.sybenex.bewellconnect.profile.data.holders.Name;
import fr.sybenex.bewellconnect.profile.data.holders.Relationship;
import fr.sybenex.bewellconnect.profile.data.holders.Telecom;
import fr.sybenex.bewellconnect.profile.ui.input.MeasurementValidator;
import fr.sybenex.bewellconnect.zbase.activities.BaseActivity;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;
import fr.sybenex.bewellconnect.zbase.permissions.MPermissions;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class ProfileEditContactActivity extends BaseActivity {

    /**
     * Request code for the contact picker, matched in onActivityResult.
     */
    public static final int REQ_PICK_CONTACTS = 100;

    BetterSpinner relationSpinner;

    /**
     * Holds only the first name, last name and email validators; the other fields are not checked
     * on save.
     */
    List<MeasurementValidator> validators;

    private Contact contact;
    /**
     * Current relationship choice: the first adapter item at start, replaced by spinner picks or
     * by fillForm; save writes its jsonCode.
     */
    private Relationship relationship;

    /**
     * Read from the CONTACT_POSITION extra and returned unchanged with the result; stays 0 for a
     * new contact.
     */
    private int contactPosition = 0;

    private void setupValidators() {
        validators = new ArrayList<>();
        validators.add(getValidator(R.id.input_first_name));
        validators.add(getValidator(R.id.input_last_name));
        validators.add(getValidator(R.id.input_email));
    }

    private void showFillFieldsDialog() {
        // The same 4dp radius rounds the dialog and its button.
        int margin = DisplayUtils2.fromDpToPx(4);
        BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(this, Module.PROFILE);
        builder.setTitleRes(R.string.profile_information);
        builder.setMessageRes(R.string.profile_fill_fields);
        builder.addButtonText(getString(R.string.profile_ok));
        builder.setCornerRadius(margin);
        builder.setButtonCornerRadius(margin);
        builder.create().show(this);
    }

    private MeasurementValidator getValidator(int fieldId) {
        return (MeasurementValidator) viewHolder.get(fieldId);
    }

    /**
     * Writes only non-empty values, so fields the contact lacks keep their current text; a last
     * name equal to the literal string "null" is skipped too. The relationship changes only when
     * its code maps to a Relationship. When several telecoms of one kind exist, the last one wins;
     * notes are always overwritten.
     */
    private void fillForm (Contact contact) {
        if (!TextUtils.isEmpty(contact.getName().given)) {
            getValidator(R.id.input_first_name).setText(contact.getName().given);
        }
        if (!TextUtils.isEmpty(contact.getName().family) && !contact.getName().family.equals("null")) {
            getValidator(R.id.input_last_name).setText(contact.getName().family);
        }
        if (contact.getRelationship() != null) {
            Relationship relationship = Relationship.fromJsonCode(contact.getRelationship());
            if (relationship != null) {
                this.relationship = relationship;
                getValidator(R.id.input_relation).setText(getString(relationship.labelId));
            }
        }
        if (contact.getAddress() != null) {
            getValidator(R.id.input_address).setText(contact.getAddress().toString());
        }
        for (Telecom tc : contact.getTelecom()) {
            int fieldId;
            switch (tc.getSystem()) {
                case EMAIL:
                    fieldId = R.id.input_email;
                    break;
                case PHONE:
                    // A phone whose use equals MOBILE.type goes to the mobile field; any other
                    // use, HOME included, goes to the phone field.
                    fieldId = (tc.use.equals(ContactUse.MOBILE.type)) ? R.id.input_mobile : R.id.input_phone;
                    break;
                default:
                    continue;
            }
            getValidator(fieldId).setText(tc.value);
        }
        viewHolder.getEditText(R.id.input_notes).setText(contact.getNote());
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        // The relation field only displays the label; the value is chosen through the spinner.
        getValidator(R.id.input_relation).disableInput();

        viewHolder.get(R.id.import_contact).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MPermissions.PermissionBuilder request = MPermissions.with(ProfileEditContactActivity.this,
                        "android.permission.READ_CONTACTS");
                request.setMessageResource(R.string.profile_permissions_contacts);
                // The picker opens only on ACCEPT; the subscription is released whatever the
                // result.
                request.start().subscribe(new Action1<MPermissions.PermissionResult>() {
                    @Override
                    public void call(MPermissions.PermissionResult result) {
                        if (MPermissions.PermissionResult.ACCEPT == result) {
                            ContactsUtils.startContactPicker(ProfileEditContactActivity.this, REQ_PICK_CONTACTS);
                        }
                        MPermissions.unsubscribe();
                    }
                });
            }
        });

        viewHolder.get(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    int resultCode;
                    // A null contact means no CONTACT extra was given, so this save creates one.
                    if (contact == null) {
                        contact = new Contact();
                        contact.setStatus(Contact.Status.NEW);
                        resultCode = RESULT_FIRST_USER;
                    } else {
                        contact.setStatus(Contact.Status.UPDATED);
                        // RESULT_FIRST_USER is 1, so the caller gets 1 for a new contact and 2 for
                        // an updated one.
                        resultCode = 2;
                    }
                    contact.setName(new Name(getValidator(R.id.input_last_name).getValue(), getValidator(R.id.input_first_name).getValue()));
                    contact.setRelationship(relationship.jsonCode);
                    contact.setAddress(new Address(getValidator(R.id.input_address).getValue()));
                    contact.setNote(viewHolder.getEditText(R.id.input_notes).getText().toString());
                    // Always builds three telecom entries, one for each field, whatever they
                    // contain, and replaces the contact's previous list.
                    List<Telecom> telecoms = new ArrayList<>();
                    telecoms.add(new Telecom(ContactSystem.PHONE.type, getValidator(R.id.input_phone).getValue(), ContactUse.HOME.type));
                    telecoms.add(new Telecom(ContactSystem.PHONE.type, getValidator(R.id.input_mobile).getValue(), ContactUse.MOBILE.type));
                    telecoms.add(new Telecom(ContactSystem.EMAIL.type, getValidator(R.id.input_email).getValue(), "data2"));
                    contact.setTelecom(telecoms);
                    contact.setShareEnabled(true);
                    Intent intent =  new Intent();
                    intent.putExtra("NEW_CONTACT", contact);
                    intent.putExtra("CONTACT_POSITION", contactPosition);
                    setResult(resultCode, intent);
                    finish();
                } else {
                    showFillFieldsDialog();
                }
            }
        });

    }

    /**
     * Stops at the first failing validator, so the validators after it are not called for that
     * press.
     */
    public boolean validateInputs() {
        for (MeasurementValidator mv : validators) {
            if (!mv.validate()) {
                return false;
            }
        }
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_PICK_CONTACTS && resultCode == RESULT_OK && null != data) {
            // Each picked contact is written into the form in turn; with several, later contacts
            // overwrite the fields they fill and leave the others as set before.
            for (ContactPOST ctImported : ContactsUtils.parseContacts(this, data).values()) {
                Contact c = new Contact(ctImported);
                c.setShareEnabled(true);
                fillForm(c);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.profile_edit_contact_activity;
    }

    @Override
    protected void bindViewHolder() {
        super.bindViewHolder();
        relationSpinner = (BetterSpinner) viewHolder.get(R.id.sp_relation);
    }

    @Override
    protected void initData() {
        super.initData();
        setupValidators();
        PageHeaders.newPageHeader(this, getString(R.string.app_name_label), R.color.profile_color).hideMenuButton().build();
        // getView shows the localized label of each Relationship instead of its toString.
        ArrayAdapter<Relationship> relationshipAdapter = new ArrayAdapter<Relationship>(this, android.R.layout.simple_spinner_dropdown_item, Relationship.values()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((CheckedTextView)v).setText(getString(getItem(position).labelId));
                return v;
            }
        };
        // The spinner takes the relation field's layout params so it lines up with that field.
        relationSpinner.setLayoutParams(getValidator(R.id.input_relation).getLayoutParams());
        relationSpinner.setAdapter(relationshipAdapter);
        // The default relationship is the first enum value, shown in the field until the user
        // picks another.
        relationship = relationshipAdapter.getItem(0);
        getValidator(R.id.input_relation).setText(getString(relationship.labelId));
        relationSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayAdapter adapter = (ArrayAdapter) parent.getAdapter();
                relationship = (Relationship) adapter.getItem(position);
                getValidator(R.id.input_relation).setText(getString(relationship.labelId));
                // Clears the spinner's own text so the label shows only in the relation field.
                relationSpinner.setText("");
            }
        });
        // A contact passed in is marked UPDATED and loaded into the form; its position defaults to
        // 0 when the extra is absent.
        if (getIntent().hasExtra("CONTACT")) {
            contact = (Contact) getIntent().getSerializableExtra("CONTACT");
            contact.setStatus(Contact.Status.UPDATED);
            fillForm(contact);
            contactPosition = getIntent().getIntExtra("CONTACT_POSITION", 0);
        }
    }
}
