/*
 * Holds a name as lists of family and given parts; the copying constructor wraps a Name's single
 * values into one-element lists and leaves text and use unset.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NamePOST implements Serializable {
    public static final String NAME_USE = "usual";
    public String text;
    public String use;
    public List<String> family;
    public List<String> given;


    public NamePOST() {
    }

    /**
     * A null or empty family or given value leaves that list empty rather than holding an empty
     * string.
     */
    public NamePOST(Name name) {
        family= new ArrayList<String>();
        given=new ArrayList<String>();

        if (!TextUtils.isEmpty(name.family)) {
            family.add(name.family);
        }
        if (!TextUtils.isEmpty(name.given)) {
            given.add(name.given);
        }
    }
}
