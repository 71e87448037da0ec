package prideno.fr.bleframework.event.pfe;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

/**
 * Status 0 when the device echoed the expected value, 1 otherwise.
 */
public class PFECommandStateEvent extends BLECommandStateEvent {

    public PFECommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac, command, status);
    }
}
