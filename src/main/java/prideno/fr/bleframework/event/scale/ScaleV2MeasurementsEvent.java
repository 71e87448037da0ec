/*
 * Pairs a command outcome with the profile it concerned and the measurements read: mac, command
 * and status go to BLECommandStateEvent, while the profile and list are kept as the references
 * passed in.
 */
package prideno.fr.bleframework.event.scale;

import java.util.ArrayList;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.scale.ScaleV2MeasurementData;
import prideno.fr.bleframework.data.scale.ScaleV2ProfileData;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Outcome of a measurement record request for one profile.
 */
public class ScaleV2MeasurementsEvent extends BLECommandStateEvent {

    private ScaleV2ProfileData profile;
    private ArrayList<ScaleV2MeasurementData> measurements;

    public ScaleV2MeasurementsEvent(String mac, CommandFactory.BLECommand command, int status, ScaleV2ProfileData profile, ArrayList<ScaleV2MeasurementData> measurements) {
        super(mac, command, status);
        this.profile = profile;
        this.measurements = measurements;
    }

    public ScaleV2ProfileData getProfile() {
        return profile;
    }

    /**
     * Returns the caller's list itself, so changes made through it show to every holder of this
     * event; it is null if null was passed.
     */
    public ArrayList<ScaleV2MeasurementData> getMeasurements() {
        return measurements;
    }
}
