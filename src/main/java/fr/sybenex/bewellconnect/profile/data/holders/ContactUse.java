/*
 * Maps the use of a phone number or email between the server's type strings, Android contacts
 * provider type codes and localized labels. fromType and the two provider mappings all fall back
 * to TEMP, and toStringArray gives labels in declaration order.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.content.Context;
import android.provider.ContactsContract;

import fr.sybenex.bewellconnect.R;

import java.util.Locale;

public enum ContactUse {

    HOME("home", R.string.home),
    WORK("work", R.string.profile_work),
    TEMP("temp", R.string.profile_contact_use_temp),
    OLD("old", R.string.profile_old),
    MOBILE("mobile", R.string.profile_mobile);

    /**
     * String resource for the label that toStringArray shows.
     */
    int nameResId;
    public String type;

    ContactUse(String type, int nameResId) {
        this.type = type;
        this.nameResId = nameResId;
    }

    /**
     * Exact, case-sensitive match on type; null or an unknown string gives TEMP rather than
     * failing.
     */
    public static ContactUse fromType(String type) {
        for (ContactUse contactUse : ContactUse.values()) {
            if (contactUse.type.equals(type)) {
                return contactUse;
            }
        }
        return TEMP;
    }

    /**
     * Home fax counts as HOME, and every work variant, including work fax and pager, counts as
     * WORK; any other provider type, such as TYPE_OTHER or a custom type, gives TEMP.
     */
    public static ContactUse fromPhoneTypeId(int phoneTypeId) {
        switch (phoneTypeId) {
            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME: {
                return HOME;
            }
            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE: {
                return MOBILE;
            }
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_MOBILE:
            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK_PAGER: {
                return WORK;
            }
            default: {
                return TEMP;
            }
        }
    }

    /**
     * Only the home, work and mobile email types are mapped; TYPE_OTHER and custom types give
     * TEMP.
     */
    public static ContactUse fromMailTypeId(int mailTypeId) {
        switch (mailTypeId) {
            case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
                return HOME;
            case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
                return WORK;
            case ContactsContract.CommonDataKinds.Email.TYPE_MOBILE:
                return MOBILE;
            default:
                return TEMP;
        }
    }

    /**
     * Index i holds the label of values()[i], so a position in the array maps back to a constant
     * by ordinal; labels are upper-cased with the device's default locale.
     */
    public static String[] toStringArray(Context context) {
        String[] names = new String[values().length];
        int index = 0;
        for (ContactUse cu : ContactUse.values()) {
            names[index] = context.getString(cu.nameResId).toUpperCase(Locale.getDefault());
            index++;
        }
        return names;
    }

}
