/*
 * Holds one sport choice as a serializable value object: the sport's name, its server key, the
 * chosen intensity level with its display text, and a table of intensity values grouped by low,
 * medium and high. Callers fill it through the setters and read back a single target value with
 * getIntensityForAge.
 */
package fr.sybenex.bewellconnect.mycoach.data;

import fr.sybenex.bewellconnect.mycoach.data.realtime.Intensities;
import fr.sybenex.bewellconnect.mycoach.data.realtime.IntensityValues;

import java.io.Serializable;

public class SportResult implements Serializable {
    private Intensities intensityValues;
    private int intensity;
    private String intensityString;
    private String sport;
    private String sportServerKey;

    public Intensities getIntensitiesValues() {
        return intensityValues;
    }

    public int getIntensity() {
        return intensity;
    }

    /**
     * Starts from the low values and switches only when a medium set exists: level 2 picks medium,
     * level 3 picks high, and any other level keeps low. Age then picks the column: under 65 uses
     * get60, 65 to 79 uses get70, and 80 or more uses get85. For example, intensity 3 at age 70
     * returns getHigh().get70().
     */
    public int getIntensityForAge(double age) {
        IntensityValues values = intensityValues.getLow();

        if (intensityValues.getMedium() != null) {
            switch (intensity) {
                case 2:
                    values = intensityValues.getMedium();
                    break;

                case 3:
                    values = intensityValues.getHigh();
                    break;
            }
        }

        if (age < 65) {
            return values.get60();
        } else if (age < 80) {
            return values.get70();
        }
        return values.get85();
    }

    public String getIntensityString() {
        return intensityString;
    }

    public String getSport() {
        return sport;
    }

    public String getSportServerKey() {
        return sportServerKey;
    }

    public void setIntensitiesValues(Intensities intensityValues) {
        this.intensityValues = intensityValues;
    }

    public void setIntensity(int intensity) {
        this.intensity = intensity;
    }

    public void setIntensityString(String intensityString) {
        this.intensityString = intensityString;
    }

    public void setSport(String sport) {
        this.sport = sport;
    }

    public void setSportServerKey(String sportServerKey) {
        this.sportServerKey = sportServerKey;
    }
}
