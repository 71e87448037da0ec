package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

/**
 * Reply to a storage command: either the glucose value or the time of one stored record.
 */
public class GlucometerMeasurementEvent extends GlucometerCommandStateEvent {

    private GlucometerMeasurementData measurementData;

    public GlucometerMeasurementEvent(CommandFactory.BLECommand command, int status, GlucometerMeasurementData measurementData) {
        super(measurementData.getMac(), command, status);
        this.measurementData = measurementData;
    }

    public GlucometerMeasurementData getMeasurementData() {
        return measurementData;
    }
}
