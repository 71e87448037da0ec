/*
 * Lists the sources offered for importing contacts, each with a label resource.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.content.Context;

import fr.sybenex.bewellconnect.R;

public enum ImportSource {

    SELECT_SOURCE(R.string.profile_select_source),
    PHONE_CONTACTS(R.string.profile_phone_contacts);

    int labelId;

    ImportSource(int labelId) {
        this.labelId = labelId;
    }

    /**
     * Labels come in declaration order, so SELECT_SOURCE is at index 0; unlike ContactUse, they
     * are not upper-cased.
     */
    public static String[] toStringArray(Context context) {
        String[] names = new String[values().length];
        int index = 0;
        for (ImportSource cu : ImportSource.values()) {
            names[index] = context.getString(cu.labelId);
            index++;
        }
        return names;
    }

}
