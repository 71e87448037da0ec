/*
 * Holds one displayable measurement: its formatted text, grading color resource id, tendency word,
 * difference text, date and whether to show an info button. MeasurementGroupView reads every
 * field. A grading color of 0, a null date, an empty difference or an unknown tendency each hide
 * the matching part of a cell.
 */
package fr.sybenex.bewellconnect.common.summary;

import java.util.Date;

public class MeasurementValue {

    private int gradingColor;
    private String valueText;
    private String tendency;
    private String difference;
    private Date date;
    private boolean showInfo = false;

    public int getGradingColor() {
        return gradingColor;
    }

    public void setGradingColor(int gradingColor) {
        this.gradingColor = gradingColor;
    }

    public void setDifference(String difference) {
        this.difference = difference;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setShowInfo(boolean showInfo) {
        this.showInfo = showInfo;
    }

    public Date getDate() {
        return date;
    }

    public void setValueText(String valueText) {
        this.valueText = valueText;
    }

    public String getDifference() {
        return difference;
    }

    public void setTendency(String tendency) {
        this.tendency = tendency;
    }

    public String getValueText() {
        return valueText;
    }

    public String getTendency() {
        return tendency;
    }

    public boolean isShowInfo() {
        return showInfo;
    }

}
