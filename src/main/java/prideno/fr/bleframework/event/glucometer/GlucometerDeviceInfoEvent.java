package prideno.fr.bleframework.event.glucometer;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData;

/**
 * Reply to a meter information command; the MAC is the one the data carries.
 */
public class GlucometerDeviceInfoEvent extends GlucometerCommandStateEvent {

    private GlucometerDeviceInfoData deviceInfoData;

    public GlucometerDeviceInfoEvent(CommandFactory.BLECommand command, int status, GlucometerDeviceInfoData deviceInfoData) {
        super(deviceInfoData.getMac(), command, status);
        this.deviceInfoData = deviceInfoData;
    }

    public GlucometerDeviceInfoData getDeviceInfoData() {
        return deviceInfoData;
    }
}
