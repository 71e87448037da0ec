/*
 * Thermometer-specific command state event that adds no fields or behaviour of its own.
 */
package prideno.fr.bleframework.event.thermometer;

import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

public class ThermometerCommandStateEvent extends BLECommandStateEvent {

    public ThermometerCommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac, command, status);
    }

    /**
     * Forwards command, status and the extra data map unchanged to BLECommandStateEvent; the other
     * constructor omits the map.
     */
    public ThermometerCommandStateEvent(String mac, CommandFactory.BLECommand command, int status, HashMap<String, Object> dataHashMap) {
        super(mac, command, status, dataHashMap);
    }
}
