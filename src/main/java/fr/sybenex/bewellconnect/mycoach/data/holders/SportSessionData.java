/*
 * Serializable holder for one sport session: its type, intensity, issue time kept as a string,
 * duration, burned calories and distance parts. The measure mode defaults to "Real time" until a
 * setter replaces it.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import fr.sybenex.bewellconnect.util2.DateUtils2;

import java.io.Serializable;
import java.util.Date;

public class SportSessionData implements Serializable {
    private static final String MEASURE_MODE = "Real time";
    private String type;
    private String sourceMeasureMode = MEASURE_MODE;
    /**
     * Kept as text; getIssuedDate parses it again on each call through DateUtils2.parseDate.
     */
    private String issued;
    /**
     * Read as milliseconds by getFormattedDuration.
     */
    private int duration;
    private String intensity;
    private BurnedCalories burnedCalories;
    private Distance distance;


    public BurnedCalories getBurnedCalories() {
        return burnedCalories;
    }

    public Distance getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Formats on each call, so a later setDuration shows up in the next result.
     */
    public String getFormattedDuration() {
        return DateUtils2.getDurationFormatedFromMs(duration);
    }

    public String getIntensity() {
        return intensity;
    }

    public String getIssued() {
        return issued;
    }

    public Date getIssuedDate(){
        return DateUtils2.parseDate(issued);
    }

    public String getSourceMeasureMode() {
        return sourceMeasureMode;
    }

    public String getType() {
        return type;
    }

    public void setBurnedCalories(BurnedCalories burnedCalories) {
        this.burnedCalories = burnedCalories;
    }

    public void setDistance(Distance distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIntensity(String intensity) {
        this.intensity = intensity;
    }

    public void setIssued(String issued) {
        this.issued = issued;
    }

    public void setSourceMeasureMode(String sourceMeasureMode) {
        this.sourceMeasureMode = sourceMeasureMode;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String toString() {
        return "SportSessionData{" +
                "type='" + type + '\'' +
                ", sourceMeasureMode='" + sourceMeasureMode + '\'' +
                ", issued='" + issued + '\'' +
                ", duration=" + duration +
                ", intensity='" + intensity + '\'' +
                ", burnedCalories=" + burnedCalories +
                '}';
    }
}
