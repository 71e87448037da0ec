/*
 * Drives a thermometer that talks over one GATT service: commands are written without response to
 * characteristic FFE2, and replies arrive as notifications on FFE1. connect builds and registers
 * the BLEConnection with bleConnectionCallback. Each of the five request methods sends a frame
 * made of header, device code, command code, payload length, optional payload and XOR checksum,
 * and does nothing unless the device and connection both report ready. Incoming frames are
 * dispatched on their third byte and turned into TemperatureData or DeviceData, which are posted
 * through BLECenter on the main thread. History records are buffered across several notifications
 * and posted as one list when the closing frame arrives.
 */
package prideno.fr.bleframework.device.thermometer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.BodyPositionEnum;
import prideno.fr.bleframework.data.DeviceData;
import prideno.fr.bleframework.data.TemperatureData;
import prideno.fr.bleframework.data.TemperatureModeEnum;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

public class THERMO_AOJ20 extends GenericDevice {

    private static final String SERVICE_UUID = "FFE0";
    private static final String CHARACTERISTIC_UUID_NOTIFICATION_INDICATION = "FFE1";
    private static final String CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE = "FFE2";

    /**
     * Every frame starts with BYTE_HEADER followed by BYTE_DEVICE_CODE, whether it is sent or
     * received; the handler drops any notification whose first two bytes differ.
     */
    private static final byte BYTE_HEADER = (byte) 0xAA;
    private static final byte BYTE_DEVICE_CODE = (byte) 0x01;
    /**
     * Codes 0xC1 to 0xCE are matched against byte 2 of incoming notifications, while outgoing
     * requests use their own codes, 0xD1 to 0xD5, written inline in the request methods.
     */
    private static final byte BYTE_CMD_MEASUREMENT = (byte) 0xC1;
    private static final byte BYTE_CMD_DATE = (byte) 0xC2;
    private static final byte BYTE_CMD_HISTORY = (byte) 0xC3;
    private static final byte BYTE_CMD_REMOVE_HISTORY = (byte) 0xC4;
    private static final byte BYTE_CMD_DEVICE_STATUS = (byte) 0xC5;
    private static final byte BYTE_CMD_ERROR = (byte) 0xCE;

    /**
     * Collects history records from consecutive 0xC3 notifications and is shared across callback
     * invocations; entries stay here until the closing frame is posted.
     */
    private ArrayList<TemperatureData> history = new ArrayList<>();

    public THERMO_AOJ20(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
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
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to AOJ20 runOnMain " + runOnMain + "autoConnect " + autoConnect);

        // FFE2 is registered as the write target and FFE1 for notifications, both under FFE0. The
        // connection is stored with setBleConnection before registering because
        // registerBLEConnection receives it back through getBleConnection.
        BLEConnection connection = new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(SERVICE_UUID, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE)))
                .gattPairsNotify(Collections.singletonList(new GattPair(SERVICE_UUID, CHARACTERISTIC_UUID_NOTIFICATION_INDICATION)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnMain)
                .autoConnect(autoConnect)
                .build();
        setBleConnection(connection);
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    /**
     * Only onCharacteristicChanged does any work; state changes, writes and reads are ignored
     * here.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Rejects frames shorter than five bytes or not starting with the header and device
            // code 0x01; such frames are only logged.
            if (value.length < 5 || value[0] != BYTE_HEADER || value[1] != 0x01) {
                DebugLog.log(this, DebugLog.LEVEL_INFO, "Unknown package type");
                return;
            }

            // The raw frame is wrapped as a one-row 2D array, which is the form the
            // TemperatureData and DeviceData constructors take here.
            byte[][] data = new byte[1][];
            data[0] = value;
            DeviceData deviceData;
            if (value[2] == BYTE_CMD_MEASUREMENT) {
                // Bytes 4 and 5 form a big-endian value in tenths, which is rounded to a whole
                // unit and scaled back. For example, 0x01,0x73 gives 371, then 37.1, 37 and 370,
                // while 0x01,0x77 gives 375, then 37.5, 38 and 380.
                int temperatureValue = (int) (Math.round(((Tool.uint(value[4]) * 256 + Tool.uint(value[5])) / (float) 10)) * 10);
                TemperatureData temperatureData = new TemperatureData(gatt.getDevice().getAddress(),
                        System.currentTimeMillis(),
                        data,
                        temperatureValue);
                temperatureData.getExtras().put("SOURCE", "AOJ20");
                // Byte 3 is stored as the record index and byte 6 selects the mode: 1 is adult
                // forehead, 2 is child forehead, 3 is ear with no MODE, and 4 is object with no
                // BODY_POSITION; any other value adds neither key.
                temperatureData.getExtras().put("INDEX", Tool.uint(value[3]));
                int temperatureMode = Tool.uint(value[6]);
                if (temperatureMode == 1) {
                    temperatureData.getExtras().put("MODE", TemperatureModeEnum.ADULT);
                    temperatureData.getExtras().put("BODY_POSITION", BodyPositionEnum.FOREHEAD);
                } else if (temperatureMode == 2) {
                    temperatureData.getExtras().put("MODE", TemperatureModeEnum.CHILD);
                    temperatureData.getExtras().put("BODY_POSITION", BodyPositionEnum.FOREHEAD);
                } else if (temperatureMode == 3) {
                    temperatureData.getExtras().put("BODY_POSITION", BodyPositionEnum.EAR);
                } else if (temperatureMode == 4) {
                    temperatureData.getExtras().put("MODE", TemperatureModeEnum.OBJECT);
                }
                // Each live measurement is posted at once, unlike history records, which wait in
                // the buffer.
                getBleCenter().postOnMainThread(temperatureData);
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, temperatureData.toString());
            } else if (value[2] == BYTE_CMD_DATE) {
                // 0xC2 frames are only an acknowledgement; the extras carry fixed ACK text and no
                // parsed fields.
                deviceData = new DeviceData(gatt.getDevice().getAddress(),
                        System.currentTimeMillis(),
                        data);
                deviceData.getExtras().put("SOURCE", "AOJ20");
                deviceData.getExtras().put("ACK", "set date");
                getBleCenter().postOnMainThread(deviceData);
            } else if (value[2] == BYTE_CMD_HISTORY) {
                // History frames take three forms. If byte 3 is zero, an empty list is posted and
                // the buffer is left untouched. If byte 4 equals 0xC2, the sequence ends. Anything
                // else is one stored record.
                if (Tool.uint(value[3]) == 0) {
                    getBleCenter().postOnMainThread(new ArrayList<TemperatureData>());
                } else if (Tool.uint(value[4]) == 0xc2) {
                    // A copy is posted because the buffer is cleared on the next line, which would
                    // otherwise empty the list that was handed over.
                    getBleCenter().postOnMainThread(new ArrayList<TemperatureData>(history));
                    history.clear();
                } else {
                    // Uses the same tenths-to-whole rounding as the live path, but reads bytes 10
                    // and 11. Bytes 4 to 9 hold the index and timestamp fields, which are copied
                    // to extras as read, with no offset added to YEAR.
                    int temperatureValue = (int) (Math.round(((Tool.uint(value[10]) * 256 + Tool.uint(value[11])) / (float) 10)) * 10);
                    TemperatureData temperatureData = new TemperatureData(gatt.getDevice().getAddress(),
                            System.currentTimeMillis(),
                            data,
                            temperatureValue);
                    temperatureData.getExtras().put("SOURCE", "AOJ20");
                    temperatureData.getExtras().put("INDEX", Tool.uint(value[4]));
                    temperatureData.getExtras().put("YEAR", Tool.uint(value[5]));
                    temperatureData.getExtras().put("MONTH", Tool.uint(value[6]));
                    temperatureData.getExtras().put("DAY", Tool.uint(value[7]));
                    temperatureData.getExtras().put("HOUR", Tool.uint(value[8]));
                    temperatureData.getExtras().put("MINUTE", Tool.uint(value[9]));
                    // The record is buffered only, not posted; it reaches BLECenter together with
                    // the rest when the closing frame arrives.
                    history.add(temperatureData);
                    DebugLog.log(this, DebugLog.LEVEL_DEBUG, temperatureData.toString());
                }
            } else if (value[2] == BYTE_CMD_REMOVE_HISTORY) {
                deviceData = new DeviceData(gatt.getDevice().getAddress(),
                        System.currentTimeMillis(),
                        data);
                deviceData.getExtras().put("SOURCE", "AOJ20");
                deviceData.getExtras().put("ACK", "remove history");
                getBleCenter().postOnMainThread(deviceData);
            } else if (value[2] == BYTE_CMD_DEVICE_STATUS) {
                deviceData = new DeviceData(gatt.getDevice().getAddress(),
                        System.currentTimeMillis(),
                        data);
                deviceData.getExtras().put("SOURCE", "AOJ20");
                // Only byte 5 of a status frame is read, and it is stored as the battery level.
                deviceData.getExtras().put("BATTERY_LEVEL", Tool.uint(value[5]));
                getBleCenter().postOnMainThread(deviceData);
            } else if (value[2] == BYTE_CMD_ERROR) {
                DeviceData errorData = new DeviceData(gatt.getDevice().getAddress(),
                        System.currentTimeMillis(),
                        data);
                errorData.getExtras().put("SOURCE", "AOJ20");

                // Byte 4 carries the error code: E1 to E5 map to fixed descriptions, and any other
                // code maps to "unknown error".
                if(Tool.uint(value[4]) == 0xE1)
                    errorData.getExtras().put("ERROR", "environment temperature > 40°Cor < 10°C");
                else if(Tool.uint(value[4]) == 0xE2)
                    errorData.getExtras().put("ERROR", "object temperature < 0°C");
                else if(Tool.uint(value[4]) == 0xE3)
                    errorData.getExtras().put("ERROR", "object temperature > 100°C");
                else if(Tool.uint(value[4]) == 0xE4)
                    errorData.getExtras().put("ERROR", "body temperature < 32°C");
                else if(Tool.uint(value[4]) == 0xE5)
                    errorData.getExtras().put("ERROR", "body temperature > 42.9°C");
                else
                    errorData.getExtras().put("ERROR", "unknown error");

                getBleCenter().postOnMainThread(errorData);
                DebugLog.log(this, DebugLog.LEVEL_DEBUG, errorData.toString());
            }
        }
    };

    public void getLatestMeasurement() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[AOJ20](" + getBleDevice().getAddress() + ") get latest measurement");
        if (isDeviceReady() && isConnectionReady()) {
            // Parameterless request: byte 3 is a zero payload length, so the frame is five bytes.
            // The checksum here is 0x01 ^ 0xD1 ^ 0x00 = 0xD0.
            byte[] cmd = new byte[5];
            cmd[0] = BYTE_HEADER;
            cmd[1] = BYTE_DEVICE_CODE;
            cmd[2] = (byte) 0xD1;
            cmd[3] = (byte) 0x00;
            // Checksum: XOR of every byte after the header
            cmd[4] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3]);
            // Written without response to FFE2, so this call returns nothing; incoming frames are
            // handled only by onCharacteristicChanged.
            getBleConnection().sendCommand(cmd, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE);
        }
    }

    /**
     * Each argument is narrowed with (byte), which keeps only the low 8 bits, so every field must
     * fit in one byte; for example, 300 would be sent as 44.
     */
    public void setDate(int year, int month, int day, int hour, int minute) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[AOJ20](" + getBleDevice().getAddress() + ") set date");
        if (isDeviceReady() && isConnectionReady()) {
            byte[] cmd = new byte[10];
            cmd[0] = BYTE_HEADER;
            cmd[1] = BYTE_DEVICE_CODE;
            cmd[2] = (byte) 0xD2;
            // The length byte 5 counts the five date fields in bytes 4 to 8, just as the
            // parameterless commands carry 0 here. The checksum at byte 9 XORs bytes 1 through 8.
            cmd[3] = (byte) 0x05;
            cmd[4] = (byte) year;
            cmd[5] = (byte) month;
            cmd[6] = (byte) day;
            cmd[7] = (byte) hour;
            cmd[8] = (byte) minute;
            cmd[9] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3] ^ cmd[4] ^ cmd[5] ^ cmd[6] ^ cmd[7] ^ cmd[8]);
            getBleConnection().sendCommand(cmd, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE);
        }
    }

    /**
     * Sends code 0xD3 with checksum 0xD2; incoming 0xC3 notifications are gathered into history by
     * the callback and posted as one list.
     */
    public void listMeasurementHistory() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[AOJ20](" + getBleDevice().getAddress() + ") list measurement history");
        if (isDeviceReady() && isConnectionReady()) {
            byte[] cmd = new byte[5];
            cmd[0] = BYTE_HEADER;
            cmd[1] = BYTE_DEVICE_CODE;
            cmd[2] = (byte) 0xD3;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3]);
            getBleConnection().sendCommand(cmd, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE);
        }
    }

    /**
     * Sends code 0xD4 with checksum 0xD5 (0x01 ^ 0xD4); an incoming 0xC4 notification is posted as
     * a "remove history" acknowledgement.
     */
    public void removeMeasurementHistory() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[AOJ20](" + getBleDevice().getAddress() + ") remove measurement history");
        if (isDeviceReady() && isConnectionReady()) {
            byte[] cmd = new byte[5];
            cmd[0] = BYTE_HEADER;
            cmd[1] = BYTE_DEVICE_CODE;
            cmd[2] = (byte) 0xD4;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3]);
            getBleConnection().sendCommand(cmd, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE);
        }
    }

    /**
     * Sends code 0xD5 with checksum 0xD4; the battery level is read from incoming 0xC5
     * notifications.
     */
    public void getDeviceStatus() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[AOJ20](" + getBleDevice().getAddress() + ") get device status");
        if (isDeviceReady() && isConnectionReady()) {
            byte[] cmd = new byte[5];
            cmd[0] = BYTE_HEADER;
            cmd[1] = BYTE_DEVICE_CODE;
            cmd[2] = (byte) 0xD5;
            cmd[3] = (byte) 0x00;
            cmd[4] = (byte) (cmd[1] ^ cmd[2] ^ cmd[3]);
            getBleConnection().sendCommand(cmd, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, CHARACTERISTIC_UUID_WRITABLE_WITHOUT_RESPONSE);
        }
    }

}
