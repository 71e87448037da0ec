/*
 * Wraps one glucometer record for delivery; unlike the other events here it doesn't extend
 * BLEEvent and carries no MAC.
 */
package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.data.glucometer.GlucometerRecord;

public class GlucometerRecordEvent {

    private GlucometerRecord record;

    public GlucometerRecordEvent(GlucometerRecord record) {
        this.record = record;
    }

    public GlucometerRecord getRecord() {
        return record;
    }
}
