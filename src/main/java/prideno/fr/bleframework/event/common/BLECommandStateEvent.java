package prideno.fr.bleframework.event.common;

import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;

/**
 * Outcome of one command sent to a device. A status of 0 means success; other values are the
 * device family's error codes.
 */
public class BLECommandStateEvent extends BLEEvent {

    private CommandFactory.BLECommand command;
    private int status;

    public BLECommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac);
        this.command = command;
        this.status = status;
    }

    public BLECommandStateEvent(String mac, CommandFactory.BLECommand command, int status, HashMap<String, Object> dataHashMap) {
        super(mac, dataHashMap);
        this.command = command;
        this.status = status;
    }

    public CommandFactory.BLECommand getCommand() {
        return command;
    }

    public int getStatus() {
        return status;
    }
}
