package fr.sybenex.bewellconnect.mytensio.data.holders;

import java.util.ArrayList;
import java.util.List;

/**
 * coding starts empty, but setCoding may replace it with null.
 */
public class Code {
    private String bwObservationType;

    private List<Coding> coding = new ArrayList<>();

    public String getBwObservationType() {
        return bwObservationType;
    }

    public List<Coding> getCoding() {
        return coding;
    }

    public void setBwObservationType(String bwObservationType) {
        this.bwObservationType = bwObservationType;
    }

    public void setCoding(List<Coding> coding) {
        this.coding = coding;
    }
}
