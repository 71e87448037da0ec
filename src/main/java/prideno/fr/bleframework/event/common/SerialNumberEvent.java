/*
 * Command outcome event that also carries the serial number read from the device. Command and
 * status follow BLECommandStateEvent, and no data map is set.
 */
package prideno.fr.bleframework.event.common;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.SerialNumber;

public class SerialNumberEvent extends BLECommandStateEvent {

    private SerialNumber serialNumber;

    public SerialNumberEvent(String mac, CommandFactory.BLECommand command, int status, SerialNumber serialNumber) {
        super(mac, command, status);
        this.serialNumber = serialNumber;
    }

    public SerialNumber getSerialNumber() {
        return serialNumber;
    }
}
