/*
 * Carries a profile's names as NamePOST lists, its birth date string, deceased flag and gender,
 * through plain getters and setters.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ProfilePOST implements Serializable{

    private List<NamePOST> name;
    private String birthDate;
    /**
     * Boxed, so it can stay null when no deceased state is given.
     */
    private Boolean deceasedBoolean;
    private String gender;
    private String id;


    /**
     * Starts with an empty name list so callers can add NamePOST entries at once; setName can
     * replace it, including with null.
     */
    public ProfilePOST() {
        name =  new ArrayList<NamePOST>();
    }

    public String getBirthDate() {
        return birthDate;
    }

    public Boolean getDeceasedBoolean() {
        return deceasedBoolean;
    }

    public String getGender() {
        return gender;
    }

    public List<NamePOST> getName() {
        return name;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public void setDeceasedBoolean(Boolean deceasedBoolean) {
        this.deceasedBoolean = deceasedBoolean;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setName(List<NamePOST> name) {
        this.name = name;
    }
}
