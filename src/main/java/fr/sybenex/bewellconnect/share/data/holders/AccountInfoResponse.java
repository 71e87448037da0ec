/*
 * Serializable holder for account details: creation date, patient ids, migration flag, status and
 * two agreement flags. Only the creation date and the two agreement flags can be read, and only
 * mixPanelAgreed can be changed.
 */
package fr.sybenex.bewellconnect.share.data.holders;

import java.io.Serializable;

public class AccountInfoResponse implements Serializable {

    private String creationDate;

    private String[] patientIds;

    private boolean migrated;

    private String status;

    private boolean mixPanelAgreed;

    private boolean termsAndConditionsAgreed;

    public AccountInfoResponse() {
    }

    public String getCreationDate() {
        return creationDate;
    }

    public void setMixPanelAgreed(boolean mixPanelAgreed) {
        this.mixPanelAgreed = mixPanelAgreed;
    }

    public boolean isMixPanelAgreed() {
        return mixPanelAgreed;
    }

    public boolean isTermsAndConditionsAgreed() {
        return termsAndConditionsAgreed;
    }
}
