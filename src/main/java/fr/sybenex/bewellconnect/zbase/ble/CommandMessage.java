/*
 * A BleMessage subtype whose constructor also takes an error code and a CommandFactory.Command;
 * only the four common arguments are passed on to BleMessage.
 */
package fr.sybenex.bewellconnect.zbase.ble;

public class CommandMessage extends BleMessage {

    public CommandMessage(String mac, BLECenterOld.DeviceType deviceType, String characteristicUuid, long timestamp,
                          int error, CommandFactory.Command command) {
        super(mac, deviceType, characteristicUuid, timestamp);
    }
}
