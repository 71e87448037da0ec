/*
 * Serializable bean pairing a pedometer value with a profile value under a key, with a display
 * text. It has accessors only and no logic.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

import java.io.Serializable;

public class MissmatchItem implements Serializable {
    /**
     * All four fields are plain strings, so nothing here parses or compares the two values.
     */
    private String key;
    private String pedometerValue;
    private String profileValue;
    private String text;

    public String getKey() {
        return this.key;
    }

    public String getPedometerValue() {
        return this.pedometerValue;
    }

    public String getProfileValue() {
        return this.profileValue;
    }

    public String getText() {
        return this.text;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setPedometerValue(String pedometerValue) {
        this.pedometerValue = pedometerValue;
    }

    public void setProfileValue(String profileValue) {
        this.profileValue = profileValue;
    }

    public void setText(String text) {
        this.text = text;
    }
}
