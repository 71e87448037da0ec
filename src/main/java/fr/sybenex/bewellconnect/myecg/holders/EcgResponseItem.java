/*
 * Serializable holder for one ECG result: grading, measure mode, time, comments, file link, bundle
 * id and a list of named measurements. Every field except the list is a plain string. The
 * accessors copy nothing, so callers share the same list instance.
 */
package fr.sybenex.bewellconnect.myecg.holders;

import java.io.Serializable;
import java.util.List;

public class EcgResponseItem implements Serializable {
    private String bwGrading;
    private String measureMode;
    /**
     * Time is kept as text; nothing here parses or checks its format.
     */
    private String time;
    private String comments;
    private String fileLink;
    private String bundleId;
    /**
     * Stays null until setData is called, since the constructor sets nothing.
     */
    private List<EcgMeasurement> data;

    public EcgResponseItem() {
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getBwGrading() {
        return bwGrading;
    }

    public String getComments() {
        return comments;
    }

    public List<EcgMeasurement> getData() {
        return data;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getMeasureMode() {
        return measureMode;
    }

    public String getTime() {
        return time;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setBwGrading(String bwGrading) {
        this.bwGrading = bwGrading;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setData(List<EcgMeasurement> data) {
        this.data = data;
    }

    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }

    public void setMeasureMode(String measureMode) {
        this.measureMode = measureMode;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
