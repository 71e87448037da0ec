package prideno.fr.bleframework.event.bpm;

import prideno.fr.bleframework.data.bpm.BPMData;
import prideno.fr.bleframework.event.common.BLEEvent;

/**
 * A finished blood-pressure reading; the MAC is the one the reading carries.
 */
public class BPMMeasurementEvent extends BLEEvent {

    private BPMData bpmData;

    public BPMMeasurementEvent(BPMData bpmData) {
        super(bpmData.getMac());
        this.bpmData = bpmData;
    }

    public BPMData getBpmData() {
        return bpmData;
    }
}
