/*
 * Serializable snapshot of an in-progress sport session: the live chronometer and calorie
 * calculator, the data to post, UI values, an int state and the owning profile id. SessionCache
 * files it under getProfileId(), and SportSessionSaver.loadSession compares getSavedAt() with
 * System.currentTimeMillis().
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data;

import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;

import java.io.Serializable;

public class AutoSaveSportSession implements Serializable {

    /**
     * Wall-clock milliseconds; loadSession drops the snapshot once this lies eight or more whole
     * hours in the past.
     */
    private long savedAt;
    private ChronometerMillis chronometerMillis;
    private KcalCalculator calculator;
    private int state;
    private SportSessionData postObject;
    private SessionUiArgs uiArgs;
    /**
     * Key under which SessionCache stores this snapshot; a later put with the same id replaces it.
     */
    private String profileId;

    public KcalCalculator getCalculator() {
        return calculator;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setSavedAt(long savedAt) {
        this.savedAt = savedAt;
    }

    public void setPostObject(SportSessionData postObject) {
        this.postObject = postObject;
    }

    public void setChronometerMillis(ChronometerMillis chronometerMillis) {
        this.chronometerMillis = chronometerMillis;
    }

    public void setCalculator(KcalCalculator calculator) {
        this.calculator = calculator;
    }

    public void setUiArgs(SessionUiArgs uiArgs) {
        this.uiArgs = uiArgs;
    }

    public void setProfileId(String profileId) {
        this.profileId = profileId;
    }

    public ChronometerMillis getChronometerMillis() {
        return chronometerMillis;
    }

    public SportSessionData getPostObject() {
        return postObject;
    }

    public String getProfileId() {
        return profileId;
    }

    public long getSavedAt() {
        return savedAt;
    }

    public int getState() {
        return state;
    }

    public SessionUiArgs getUiArgs() {
        return uiArgs;
    }
}
