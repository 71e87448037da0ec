/*
 * Serializable record of the additional-info keys attached to one entry, with its id, patient id
 * and type. The issued time is kept as the raw string and parsed by DateUtils2.parseDate, so the
 * setter takes text while the getter returns a Date.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.io.Serializable;
import java.util.Date;

public class DayAdditionalInfoResponse implements Serializable {

    String[] additionalInformations;
    String id;
    String issued;
    String patientId;
    String type;

    public String[] getAdditionalInformations() {
        return additionalInformations;
    }

    public String getId() {
        return id;
    }

    /**
     * Parses the stored text on every call rather than keeping a parsed Date.
     */
    public Date getIssued() {
        return DateUtils2.parseDate(issued);
    }

    public String getPatientId() {
        return patientId;
    }

    public String getType() {
        return type;
    }

    public void setAdditionalInformations(String[] additionalInformations) {
        this.additionalInformations = additionalInformations;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setType(String type) {
        this.type = type;
    }
}
