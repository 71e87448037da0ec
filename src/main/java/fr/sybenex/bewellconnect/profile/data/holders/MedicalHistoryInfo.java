package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

/**
 * One entry of a profile's medical history as the server sends and takes it: a disease code, or,
 * for the entry without a code, the free medical note.
 */
public class MedicalHistoryInfo implements Serializable {

    private String code;
    private String note;

    public MedicalHistoryInfo() {
    }

    public MedicalHistoryInfo(DiseaseItem item) {
        this.code = item.getCode();
    }

    public String getCode() {
        return code;
    }

    public String getNote() {
        return note;
    }
}
