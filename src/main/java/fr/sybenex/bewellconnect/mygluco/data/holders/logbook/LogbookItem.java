/*
 * Holds one logbook measurement and defines its identity and order by the issued string alone.
 * Equality, hashing and comparison read only issued, so a TreeSet such as the map values in
 * LogbookRow keeps one item per issued value and orders items by that string. The public string
 * constants list slot names such as pre_breakfast and night.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders.logbook;

import java.util.ArrayList;
import java.util.List;

public class LogbookItem implements Comparable<LogbookItem> {

    private String type;
    private Double value;
    private String units;
    private String bwGrading;
    private String issued;
    private List<String> additionalInformation;
    private Medicines medicines;

    public static final String PRE_BREAKFAST = "pre_breakfast";
    public static final String PRE_LUNCH = "pre_lunch";
    public static final String PRE_DINNER = "pre_dinner";
    public static final String POST_BREAKFAST = "post_breakfast";
    public static final String POST_LUNCH = "post_lunch";
    public static final String POST_DINNER = "post_dinner";
    public static final String EVENING = "evening";
    public static final String NIGHT = "night";
    public static final String DAY = "day";

    public @interface TimeSlotObs {}

    /**
     * Creates the list on first use, so adding works when no list was set; otherwise it appends to
     * whatever list a setter supplied, which the caller still shares.
     */
    public void addAdditionalInformation(String s) {
        if (additionalInformation == null) {
            additionalInformation = new ArrayList<>();
        }
        additionalInformation.add(s);
    }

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

    public Double getValue() {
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

    public void setValue(Double value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Two readings with different values but the same issued string are equal; a null issued
        // on the other item throws NullPointerException.
        return o instanceof LogbookItem && ((LogbookItem) o).getIssued().equals(this.getIssued());
    }

    @Override
    public int hashCode() {
        // Hashes only issued to match equals; a null issued throws.
        return this.getIssued().hashCode();
    }

    @Override
    public String toString() {
        return "[type:" + type +
                "\nvalue:" + value +
                "\nunits:" + units +
                "\nbwGrading:" + bwGrading +
                "\nissued:" + issued;
    }

    @Override
    public int compareTo(LogbookItem o) {
        // Plain String order, which matches time order only when all issued values share one
        // zero-padded layout; a null issued on either side throws.
        return this.getIssued().compareTo(o.getIssued());
    }
}
