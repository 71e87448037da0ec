/*
 * Pairs an observation type string with a list of CodingFields entries; Observation uses it as its
 * name and Device uses it as its type.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import fr.sybenex.bewellconnect.questionnaire.data.holders.questionnaire.CodingFields;

import java.util.ArrayList;
import java.util.List;

public class Code {
    private String bwObservationType;

    /**
     * The list starts empty, but setCoding can replace it with any list, including null.
     */
    private List<CodingFields> coding = new ArrayList<>();

    public String getBwObservationType() {
        return bwObservationType;
    }

    public List<CodingFields> getCoding() {
        return coding;
    }

    public void setBwObservationType(String bwObservationType) {
        this.bwObservationType = bwObservationType;
    }

    public void setCoding(List<CodingFields> coding) {
        this.coding = coding;
    }
}
