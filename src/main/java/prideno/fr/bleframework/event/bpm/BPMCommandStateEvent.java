/*
 * Blood-pressure monitor form of the command outcome event. Both constructors forward unchanged to
 * BLECommandStateEvent, so MAC, command, status and the optional data map behave as they do there.
 */
package prideno.fr.bleframework.event.bpm;

import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

public class BPMCommandStateEvent extends BLECommandStateEvent {

    public BPMCommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac, command, status);
    }

    public BPMCommandStateEvent(String mac, CommandFactory.BLECommand command, int status, HashMap<String, Object> dataHashMap) {
        super(mac, command, status, dataHashMap);
    }
}
