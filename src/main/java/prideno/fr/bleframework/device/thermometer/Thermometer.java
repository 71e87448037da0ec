/*
 * Drives a thermometer whose GATT layout is chosen by its advertised name. One set of names gets
 * only notifications on F5E0/F5E1, and the other gets reads and notifications on FFF2 plus writes
 * on FFF1 under FFF0. connect picks the layout, stores the BLEConnection and registers it with
 * BLECenter. bleConnectionCallback tells the two frame formats apart by a two-byte header, then
 * posts temperatures as ThermometerEvent and battery or serial-number frames as
 * ThermometerCommandStateEvent via postBLEEvent. getBatteryLevel and getSN write prebuilt commands
 * from ThermometerCommand, and only after checking readiness.
 */
package prideno.fr.bleframework.device.thermometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.ThermometerCommand;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.SerialNumber;
import prideno.fr.bleframework.data.thermometer.ThermometerData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.thermometer.ThermometerCommandStateEvent;
import prideno.fr.bleframework.event.thermometer.ThermometerEvent;
import prideno.fr.bleframework.tool.Tool;

public class Thermometer extends GenericDevice {

    /**
     * Frames beginning with these two bytes are parsed as the newer format; anything else is
     * treated as the older one.
     */
    private static final byte[] THERMOMETER_DATA_HEADER = {(byte) 0xFF, (byte) 0x66};

    private static final String THERMOMETER_INFO_SERVICE_UUID = "F5E0";
    private static final String THERMOMETER_INFO_CHARACTERISTIC_UUID = "F5E1";

    private static final String THERMOMETER_SERVICE_UUID = "FFF0";
    private static final String THERMOMETER_CHARACTERISTIC_UUID_WRITE = "FFF1";
    private static final String THERMOMETER_CHARACTERISTIC_UUID_READ_NOTIFY = "FFF2";

    /**
     * These are type codes read from byte 3 of newer-format frames; the callback handles only the
     * battery, serial number and temperature codes.
     */
    private static final byte THERMOMETER_FLASH_OK = 0x01;
    private static final byte THERMOMETER_BATTERY_LEVEL = 0x02;
    private static final byte THERMOMETER_SERIAL_NUMBER = 0x03;
    private static final byte THERMOMETER_SERIAL_NUMBER_STAND_BY = 0x04;
    private static final byte THERMOMETER_TEMPERATURE = 0x05;

    public Thermometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {
        connect(false, false);
    }

    @Override
    public void connect(boolean autoConnect) {
        connect(false, autoConnect);
    }

    @Override
    public void connect(boolean runOnMain, boolean autoConnect) {
        BLEConnection connection;
        // String.matches requires the whole name to match the pattern, so these are exact-name
        // checks, and a name with extra characters selects neither branch.
        if(getBleDevice().getName()!=null && getBleDevice().getName().matches("CVTE")) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to old FW " + getBleDevice().getName());
            // Older firmware gets one notify pair and no read or write pair.
            connection = new BLEConnection.Builder(getContext(), getBleDevice())
                    .gattPairsNotify(Collections.singletonList(new GattPair(THERMOMETER_INFO_SERVICE_UUID, THERMOMETER_INFO_CHARACTERISTIC_UUID)))
                    .bleConnectionCallback(bleConnectionCallback)
                    .runOnUIThread(runOnMain)
                    .autoConnect(autoConnect)
                    .build();
            setBleConnection(connection);
        }
        else if(getBleDevice().getName()!=null && (getBleDevice().getName().matches("BW-CX10") || getBleDevice().getName().matches("BW-MTX1"))) {
            DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to new FW " + getBleDevice().getName());
            // Newer firmware registers FFF2 for both read and notify, and FFF1 for writes.
            connection = new BLEConnection.Builder(getContext(), getBleDevice())
                    .gattPairsRead(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID, THERMOMETER_CHARACTERISTIC_UUID_READ_NOTIFY)))
                    .gattPairsWrite(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID, THERMOMETER_CHARACTERISTIC_UUID_WRITE)))
                    .gattPairsNotify(Collections.singletonList(new GattPair(THERMOMETER_SERVICE_UUID, THERMOMETER_CHARACTERISTIC_UUID_READ_NOTIFY)))
                    .bleConnectionCallback(bleConnectionCallback)
                    .runOnUIThread(runOnMain)
                    .autoConnect(autoConnect)
                    .build();
            setBleConnection(connection);
            }
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            ThermometerEvent bleEvent;

            String address = getBleDevice().getAddress();

            // Using old FW
            if (value[0] != THERMOMETER_DATA_HEADER[0] || value[1] != THERMOMETER_DATA_HEADER[1]) {
                ThermometerData thermometerData = new ThermometerData(address,
                        System.currentTimeMillis(),
                        Tool.uint(value[5]) * 256 + Tool.uint(value[6])
                );
                bleEvent = new ThermometerEvent(thermometerData);
            } else { // Using new FW
                // Battery and serial-number frames return early as a ThermometerCommandStateEvent
                // with 0 as its third argument; only temperature falls through to the shared
                // postBLEEvent at the end.
                if (value[3] == THERMOMETER_BATTERY_LEVEL) {
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("KEY_BATTERY_LEVEL", Tool.uint(value[4]));
                    final ThermometerCommandStateEvent bleCommandStateEvent = new ThermometerCommandStateEvent(
                            address,
                            CommandFactory.BLECommand.THERMOMETER_GET_BATTERY_LEVEL,
                            0,
                            extras
                    );
                    getBleCenter().postBLEEvent(bleCommandStateEvent);
                    return;
                } else if (value[3] == THERMOMETER_SERIAL_NUMBER) {
                    SerialNumber.Builder builder = new SerialNumber.Builder();
                    // Clear the high bit, then add 2000
                    builder.year((Tool.uint(value[4]) & 127) + 2000);
                    // The month is the high nibble of byte 5. The day is its low nibble, raised by
                    // 16 when Tool.bitValue(value[4], 7) is true. So byte 5 = 0x53 gives month 5
                    // and day 3, or day 19 with that flag set.
                    builder.month(Tool.uint(value[5]) >> 4 & 255);
                    builder.day(Tool.bitValue(value[4], 7) ? (Tool.uint(value[5]) & 0xf) + 16 : (Tool.uint(value[5])) & 0xf);
                    // Bytes 6 and 7 form a big-endian device number in the range 0 to 65535.
                    builder.deviceNumber(Tool.uint(value[6]) * 256 + Tool.uint(value[7]));
                    HashMap<String, Object> extras = new HashMap<>();
                    extras.put("KEY_SERIAL_NUMBER", builder.build());
                    final ThermometerCommandStateEvent bleCommandStateEvent = new ThermometerCommandStateEvent(
                            address,
                            CommandFactory.BLECommand.THERMOMETER_GET_SN,
                            0,
                            extras
                    );
                    getBleCenter().postBLEEvent(bleCommandStateEvent);
                    return;
                } else if (value[3] == THERMOMETER_TEMPERATURE) {
                    // The temperature in bytes 5 and 6 is kept as read, big-endian; byte 4 is a
                    // flag byte that is split into bit fields.
                    int temperatureValue = Tool.uint(value[5]) * 256 + Tool.uint(value[6]);
                    // Bit 0 gives dangerRespiration. Bits 1 and 2 give dangerSanitation, which is
                    // 1 only when they equal 01 and 0 for 00, 10 or 11.
                    int dangerRespiration = (Tool.uint(value[4]) & 1) != 0 && ((Tool.uint(value[4]) & 1) == 1) ? 1 : 0;
                    int dangerSanitation = (Tool.uint(value[4]) >> 1 & 3) != 0 && ((Tool.uint(value[4]) >> 1 & 3) == 1) ? 1 : 0;
                    int sanitationLevel = 0;
                    // Bits 3 and 4 give sanitationLevel 1 or 2, with both 0 and 3 mapped to 0.
                    // Bits 6 and 7 give temperatureUnit the same way, and bit 5 is not read. For
                    // example, flags 0x4B yield respiration 1, sanitation 1, level 1 and unit 1.
                    switch (Tool.uint(value[4]) >> 3 & 3) {
                        case 1:
                            sanitationLevel = 1;
                            break;
                        case 2:
                            sanitationLevel = 2;
                            break;
                        default:
                            break;
                    }
                    int temperatureUnit = 0;
                    switch (Tool.uint(value[4]) >> 6 & 3) {
                        case 1:
                            temperatureUnit = 1;
                            break;
                        case 2:
                            temperatureUnit = 2;
                            break;
                        default:
                            break;
                    }
                    ThermometerData thermometerData = new ThermometerData(address,
                            System.currentTimeMillis(),
                            temperatureValue,
                            dangerRespiration,
                            dangerSanitation,
                            sanitationLevel,
                            temperatureUnit
                    );
                    bleEvent = new ThermometerEvent(thermometerData);
                } else {
                    // Other type codes, including FLASH_OK and SERIAL_NUMBER_STAND_BY, are dropped
                    // without posting any event.
                    return;
                }
            }
            getBleCenter().postBLEEvent(bleEvent);
        }
    };

    @Override
    public int getType() {
        return DeviceFactory.Device.THERMOMETER.getType();
    }

    @Override
    public String displayName() {
        return "MyThermo";
    }

    /**
     * Sends nothing unless the device and connection are ready. The command is written without
     * response to FFF1, which is registered as a write pair only for the newer-firmware names.
     */
    public void getBatteryLevel() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[Thermometer:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get battery level");
        if (isDeviceReady() && isConnectionReady()) {
            getBleConnection().sendCommand(ThermometerCommand.getBatteryLevelCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, THERMOMETER_CHARACTERISTIC_UUID_WRITE);
        }
    }

    /**
     * Follows the same path as getBatteryLevel; a serial-number frame is posted with
     * THERMOMETER_GET_SN and a SerialNumber stored under KEY_SERIAL_NUMBER.
     */
    public void getSN() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[Thermometer:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") get serial number");
        if (isDeviceReady() && isConnectionReady()) {
            getBleConnection().sendCommand(ThermometerCommand.getSNCommand(), BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, THERMOMETER_CHARACTERISTIC_UUID_WRITE);
        }
    }

}
