/*
 * Describes one observation: a Code name, a grading, a resource type, a list of ValueQuantity
 * values, and an applies list of date strings whose first two entries are parsed on demand into
 * start and end dates. The OBS_ constants are nine fixed kind strings: three base kinds and their
 * STANDING and SUPINE variants.
 */
package fr.sybenex.bewellconnect.mytensio.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.util.Date;
import java.util.List;

public class Observation {
    public static final String OBS_HR = "OBS_HR";
    public static final String OBS_SYS = "OBS_SYS";
    public static final String OBS_DIA = "OBS_DIA";

    public static final String OBS_DIA_SUPINE = "OBS_DIA_SUPINE";
    public static final String OBS_SYS_STANDING = "OBS_SYS_STANDING";
    public static final String OBS_DIA_STANDING = "OBS_DIA_STANDING";
    public static final String OBS_HR_STANDING = "OBS_HR_STANDING";
    public static final String OBS_HR_SUPINE = "OBS_HR_SUPINE";
    public static final String OBS_SYS_SUPINE = "OBS_SYS_SUPINE";

    private String bwGrading;

    private List<String> applies;
    private Code name;
    private String resourceType;
    private List<ValueQuantity> valueQuantity;

    public String getBwGrading() {
        return bwGrading;
    }

    public Date getEndDate() {
        // The end date is applies index 1, parsed again on every call. applies must hold at least
        // two entries or get throws IndexOutOfBoundsException, and a null list throws
        // NullPointerException.
        return DateUtils2.parseDate(applies.get(1));
    }

    public Code getName() {
        return name;
    }

    public String getResourceType() {
        return resourceType;
    }

    public Date getStartDate() {
        // The start date is applies index 0, parsed by DateUtils2 on each call rather than cached.
        return DateUtils2.parseDate(applies.get(0));
    }

    public List<ValueQuantity> getValueQuantity() {
        return valueQuantity;
    }

    public void setBwGrading(String bwGrading) {
        this.bwGrading = bwGrading;
    }

    public void setName(Code name) {
        this.name = name;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public void setValueQuantity(List<ValueQuantity> valueQuantity) {
        this.valueQuantity = valueQuantity;
    }

    @Override
    public String toString() {
        // bwGrading is left out of this text, so two observations that differ only in grading
        // print the same.
        return "Observation{" +
                "resourceType='" + resourceType + '\'' +
                ", name=" + name +
                ", valueQuantity=" + valueQuantity +
                ", applies=" + applies +
                '}';
    }
}
