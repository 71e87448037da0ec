/*
 * Holds a chronometer's saved state as plain serializable fields with no logic of their own: a
 * mode code, a millisecond value, a tick count, a list of realtime session samples, a sport
 * result, a running flag and calorie figures. Every getter returns its field and every setter
 * overwrites it. Any computation over these values is done by the callers that read and write this
 * object.
 */
package fr.sybenex.bewellconnect.mycoach.data.realtime;

import fr.sybenex.bewellconnect.mycoach.data.SportResult;
import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;

import java.io.Serializable;
import java.util.List;

public class ChronometerState implements Serializable {

    private int mode;

    private long lastMillis;

    private int nrTicks;

    /**
     * The setter stores the list reference as given, and the getter hands that same reference
     * back, so a change made through either side is seen by both. It stays null until set.
     */
    private List<SportSessionData> realtimeData;

    private SportResult sportResult;

    private boolean running;

    /**
     * Starts at 0, so a state whose rate was never set reports no calories per second.
     */
    private double caloriesPerSecond = 0.;

    private int caloriesOnLastIntensityChange = 0;

    /**
     * Set by callers together with caloriesOnLastIntensityChange. Both start at 0.
     */
    private int nrTicksOnLastIntensityChange = 0;

    public int getCaloriesOnLastIntensityChange() {
        return caloriesOnLastIntensityChange;
    }

    public double getCaloriesPerSecond() {
        return caloriesPerSecond;
    }

    public long getLastMillis() {
        return lastMillis;
    }

    public int getMode() {
        return mode;
    }

    public int getNrTicks() {
        return nrTicks;
    }

    public int getNrTicksOnLastIntensityChange() {
        return nrTicksOnLastIntensityChange;
    }

    public List<SportSessionData> getRealtimeData() {
        return realtimeData;
    }

    public SportResult getSportResult() {
        return sportResult;
    }

    public boolean isRunning() {
        return running;
    }

    public void setCaloriesOnLastIntensityChange(int caloriesOnLastIntensityChange) {
        this.caloriesOnLastIntensityChange = caloriesOnLastIntensityChange;
    }

    public void setCaloriesPerSecond(double caloriesPerSecond) {
        this.caloriesPerSecond = caloriesPerSecond;
    }

    public void setLastMillis(long lastMillis) {
        this.lastMillis = lastMillis;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setNrTicks(int nrTicks) {
        this.nrTicks = nrTicks;
    }

    public void setNrTicksOnLastIntensityChange(int nrTicksOnLastIntensityChange) {
        this.nrTicksOnLastIntensityChange = nrTicksOnLastIntensityChange;
    }

    public void setRealtimeData(List<SportSessionData> realtimeData) {
        this.realtimeData = realtimeData;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setSportResult(SportResult sportResult) {
        this.sportResult = sportResult;
    }
}
