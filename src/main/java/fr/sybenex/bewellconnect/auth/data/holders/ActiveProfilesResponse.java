/*
 * Serializable holder for a single profile count, which can be read directly or through a
 * deprecated check for a count above zero.
 */
package fr.sybenex.bewellconnect.auth.data.holders;

import java.io.Serializable;

public class ActiveProfilesResponse implements Serializable {

    private int activeProfilesNumber;

    public int getActiveProfilesNumber() {
        return activeProfilesNumber;
    }

    @Deprecated
    public boolean hasActiveProfiles() {
        // A count of zero or a negative count both give false.
        return activeProfilesNumber > 0;
    }

    public void setActiveProfilesNumber(int activeProfilesNumber) {
        this.activeProfilesNumber = activeProfilesNumber;
    }
}
