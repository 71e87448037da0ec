/*
 * Reads the device contacts provider and turns a picked contact into ContactPOST objects keyed by
 * display name. startContactPicker launches the picker, and its result intent is passed to
 * parseContacts. parseContacts first walks the picked URI to build each name through getNames. It
 * then walks every phone row on the device and, for names already in the map, adds the number, the
 * group title (getGroupIdFor, then getGroupNameFor) and the emails from getEmailForContactId. The
 * queries other than the picked URI read the whole provider, which the platform allows only with
 * the contacts read permission.
 */
package fr.sybenex.bewellconnect.util2;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import fr.sybenex.bewellconnect.profile.data.holders.ContactPOST;
import fr.sybenex.bewellconnect.profile.data.holders.ContactSystem;
import fr.sybenex.bewellconnect.profile.data.holders.ContactUse;
import fr.sybenex.bewellconnect.profile.data.holders.Gender;
import fr.sybenex.bewellconnect.profile.data.holders.NamePOST;
import fr.sybenex.bewellconnect.profile.data.holders.Telecom;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactsUtils {


    /**
     * Phone.CONTACT_ID and Phone.TYPE name the same shared data columns as the email kind's
     * contact id and type, so this filters emails by contact and reads each email's type. A
     * contact without emails gives an empty list.
     */
    public static List<Telecom> getEmailForContactId(Activity activity, String contactId) {
        List<Telecom> resList = new ArrayList<>();
        Cursor emails = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
        while (emails.moveToNext()) {
            String emailAddress = emails.getString(
                    emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
            int type = emails.getInt(
                    emails.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            Telecom telecom = new Telecom(ContactSystem.EMAIL.type, emailAddress, ContactUse.fromMailTypeId(type).type);
            resList.add(telecom);
        }
        emails.close();
        return resList;
    }

    /**
     * Returns the group row id of the first group-membership row for the contact, or
     * Long.MIN_VALUE when there is none. contactId is unboxed, so it must not be null.
     */
    public static long getGroupIdFor(Activity activity, Long contactId)
    {
        Uri uri = ContactsContract.Data.CONTENT_URI;

        String where = String.format("%s = ? AND %s = ?",
                ContactsContract.Data.MIMETYPE,
                ContactsContract.Data.CONTACT_ID);

        String[] selectionArgs = { ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, Long.toString(contactId) };

        String[] cols = { ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID };

        Cursor cursor = activity.getContentResolver().query(uri, cols, where, selectionArgs, null);
        try
        {
            if (!cursor.moveToFirst()) return Long.MIN_VALUE;

            return cursor.getLong(0);
        }
        finally
        {
            // The finally block closes the cursor even when the method returns early.
            cursor.close();
        }
    }

    /**
     * Returns the group's title, or null when no group has that id. The Long.MIN_VALUE from
     * getGroupIdFor matches no row, so a contact without a group ends up with a null relationship.
     */
    public static String getGroupNameFor(Activity activity, long groupId)
    {
        Uri uri = ContactsContract.Groups.CONTENT_URI;

        String where = String.format("%s = ?", ContactsContract.Groups._ID);

        String[] selectionArgs = { Long.toString(groupId) };

        String[] cols = { ContactsContract.Groups.TITLE };

        Cursor cursor = activity.getContentResolver().query(uri, cols, where, selectionArgs, null);
        try
        {
            if (!cursor.moveToFirst()) return null;

            return cursor.getString(0);
        }
        finally
        {
            cursor.close();
        }
    }

    /**
     * Scans every structured-name row on the device, ordered by given name, and keeps the last row
     * whose display name equals name. The result is {family, given}, in that order; both stay null
     * when nothing matches.
     */
    public static String[] getNames(Activity activity, String name) {
        String[] firstLastNames = new String[2];
        String[] selectionArgs = new String[]{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE};
        Cursor nameCur = activity.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                null,
                ContactsContract.Data.MIMETYPE + " = ?",
                selectionArgs,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME);
        while (nameCur.moveToNext()) {
            String givenName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME));
            String familyName = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME));
            String disp = nameCur.getString(nameCur.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
            if (disp != null && disp.equals(name)) {
                firstLastNames[0] = familyName;
                firstLastNames[1] = givenName;
            }
        }

        nameCur.close();
        return firstLastNames;
    }


    /**
     * Contacts are keyed by display name, so two picked rows with the same name share one
     * ContactPOST. The name is rebuilt on every row, and gender is always set to UNDECIDED.
     */
    public static HashMap<String, ContactPOST> parseContacts(Activity activity, Intent intent) {
        HashMap<String, ContactPOST> contacts = new HashMap<>();

        Cursor cursor = activity.getContentResolver().query(intent.getData(), null, null, null, null);
        while (cursor.moveToNext()) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            ContactPOST contact = contacts.get(name);
            if (contact == null) {
                contact = new ContactPOST();
                contact.telecom = new ArrayList<>();
                contacts.put(name, contact);
            }

            String[] firstLastNames = getNames(activity, name);
            NamePOST namePOST = new NamePOST();
            namePOST.family = new ArrayList<>();
            namePOST.family.add(firstLastNames[0]);
            namePOST.given = new ArrayList<>();
            namePOST.given.add(firstLastNames[1]);
            namePOST.use = "usual";
            namePOST.text = name;
            contact.name = namePOST;

            contact.gender = Gender.UNDECIDED.genderStr;
        }


        // This query covers every phone row on the device, not only the picked ones. Rows whose
        // display name is not already a key are ignored, so another contact with the same name
        // also adds its numbers.
        Cursor cursorPhone = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);
        while (cursorPhone.moveToNext()) {
            String name = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

            String contactId = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

            // A null or non-numeric contact id throws NumberFormatException here.
            long groupId = ContactsUtils.getGroupIdFor(activity, Long.valueOf(Long.parseLong(contactId)));

            String groupName = ContactsUtils.getGroupNameFor(activity, groupId);

            int type = cursorPhone.getInt(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
            String customLabel = cursorPhone.getString(cursorPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL));

            String phoneType = ContactsContract.CommonDataKinds.Phone.getTypeLabel(activity.getResources(), type, customLabel).toString();

            ContactPOST contact = contacts.get(name);
            if (contact != null) {
                contact.telecom.add(new Telecom(ContactSystem.PHONE.type, phoneNumber, ContactUse.fromPhoneTypeId(type).type));
                // Written once per phone row, so the group from the last matching row wins.
                contact.relationship = groupName;
                List<Telecom> telecoms = getEmailForContactId(activity, contactId);
                for (Telecom telecom: telecoms) {
                    if (!contact.telecom.contains(telecom)) {
                        contact.telecom.addAll(telecoms);
                    }
                }
            }

        }
        cursor.close();
        cursorPhone.close();
        return contacts;
    }

    /**
     * setType clears the contacts URI given in the constructor. The picker is therefore chosen by
     * the phone item type alone and returns the URI of a phone data row, whose columns
     * parseContacts then reads.
     */
    public static void startContactPicker(Activity activity, int requestCode) {
        Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                ContactsContract.Contacts.CONTENT_URI);
        contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
        activity.startActivityForResult(contactPickerIntent, requestCode);
    }

}
