/*
 * Mutable holder for one logbook entry: an integer reading with its type, units and grading text,
 * an issued string, a list of additional-information keys and a Medicines group. Getters return
 * the stored references and setters replace them, so the list and the Medicines object stay shared
 * with the caller.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders.logbook;

import java.util.List;

public class Day {

    /**
     * Null until set; nothing here creates a default list.
     */
    private List<String> additionalInformation;
    private String bwGrading;
    private String issued;
    private Medicines medicines;
    private String type;
    private String units;
    /**
     * Boxed, so it stays null until set, and unboxing a null result throws.
     */
    private Integer value;

    public List<String> getAdditionalInformation() {
        return additionalInformation;
    }

    public String getBwGrading() {
        return bwGrading;
    }

    public String getIssued() {
        return issued;
    }

    public Medicines getMedicines() {
        return medicines;
    }

    public String getType() {
        return type;
    }

    public String getUnits() {
        return units;
    }

    public Integer getValue() {
        return value;
    }

    public void setAdditionalInformation(List<String> additionalInformation) {
        this.additionalInformation = additionalInformation;
    }

    public void setBwGrading(String bwGrading) {
        this.bwGrading = bwGrading;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public void setMedicines(Medicines medicines) {
        this.medicines = medicines;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUnits(String units) {
        this.units = units;
    }

    public void setValue(Integer value) {
        this.value = value;
    }
}
