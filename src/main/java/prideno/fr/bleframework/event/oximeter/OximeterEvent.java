/*
 * Event for one oximeter reading. Its MAC is taken from the data itself, so the data passed to the
 * constructor must not be null.
 */
package prideno.fr.bleframework.event.oximeter;

import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.event.common.BLEEvent;

public class OximeterEvent extends BLEEvent {

    private OximeterData oximeterData;

    public OximeterEvent(OximeterData oximeterData) {
        super(oximeterData.getMac());
        this.oximeterData = oximeterData;
    }

    public OximeterData getOximeterData() {
        return oximeterData;
    }
}
