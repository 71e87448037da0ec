package prideno.fr.bleframework.event.tens;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.event.common.BLECommandStateEvent;

public class TENSCommandStateEvent extends BLECommandStateEvent {

    /**
     * The device rejected the frame: wrong checksum (status byte 0x81) or wrong format (0x82).
     */
    public static final int TENS_COMMAND_STATE_CHECKSUM_ERROR = 1;
    public static final int TENS_COMMAND_STATE_FORMAT_ERROR = 2;

    public TENSCommandStateEvent(String mac, CommandFactory.BLECommand command, int status) {
        super(mac, command, status);
    }
}
