/*
 * Glucometer form of the command outcome event. It only forwards MAC, command and status, and
 * offers no constructor with a data map.
 */
package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

public class GlucometerCommandStateEvent extends BLECommandStateEvent {

    public GlucometerCommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac, command, status);
    }
}
