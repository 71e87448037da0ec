/*
 * Drives a glucose meter over one vendor-specific service and characteristic, which carries both
 * the commands written to the device and its notified replies. Each public request builds a
 * command through CommandFactory and writes it with the default write type, and the answer arrives
 * later in the callback. The callback picks an 8-byte reply by its second byte, decodes the
 * payload and posts an event on the BLECenter bus. The serial number takes two round trips: the
 * first reply is kept in deviceSN and sends the second request itself, and that reply is put in
 * front before posting. A connect overload must run before any request, because every request goes
 * through getBleConnection().
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.GlucometerCommand;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.glucometer.GlucometerDeviceInfoData;
import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;
import prideno.fr.bleframework.event.glucometer.GlucometerCommandStateEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerDeviceInfoEvent;
import prideno.fr.bleframework.event.glucometer.GlucometerMeasurementEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * Each instance keeps the connection built by the last connect overload it ran; getType reports
 * the glucometer device type and displayName a fixed label.
 */
public class Glucometer extends GenericDevice {
    /**
     * The same short pair is registered both for writes and for notifications, so the requests and
     * their replies share one characteristic.
     */
    private static final String GLUCOMETER_SERVICE_UUID    = "1523";
    private static final String GLUCOMETER_CHARACTERISTIC_UUID = "1524";

    /**
     * Holds the first serial half between the P1 and P2 replies, then the full sixteen hex digits;
     * each P2 reply puts its half in front of whatever this field holds at that moment.
     */
    private String deviceSN;

    /**
     * Runs for every notification on the registered characteristic; payloads that are neither 2
     * nor 8 bytes long do nothing, and 8-byte replies whose second byte matches no header are
     * dropped without an event.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, byte[] value) {
            // Every data object and event built below is keyed by this address.
            String macAddress = getBleDevice().getAddress();

            // check if received value is 2 bytes
            if(value.length == 2) {
                // device pair state
                if(value[0] == 0x01 && value[1] == 0x00) {
                    DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:" + getBleDevice().getName() +
                            "](" + getBleDevice().getAddress() +
                            ") received pair data");
                }
            }

            // check if received value is 8 bytes
            if(value.length == 8) {
                // All branches except the P1 serial branch set this and post it, each with 0 as
                // the status argument.
                GlucometerCommandStateEvent bleEvent;

                // Replies are told apart only by byte 1, compared with byte 1 of each command
                // header, so if two headers ever shared that byte the earlier branch in this chain
                // would take the reply.
                if(value[1] == GlucometerCommand.GET_CLOCK_TIME_HEADER[1]) {
                    // date time
                    int year    = (value[3] >> 1);
                    // The month spans two bytes: its top bit is bit 0 of byte 3 and its low three
                    // bits are bits 5 to 7 of byte 2. Example: byte 3 = 0x31 and byte 2 = 0x6F
                    // give year field 0x31 >> 1 = 24, month (1 << 3) + (0x60 >> 5) = 8 + 3 = 11,
                    // and day 0x6F & 0x1F = 15.
                    int month   = (value[3] & 1) << 3;
                    month       += (value[2] & 0xE0) >> 5;
                    int day     = (value[2] & 0x1F);
                    // Hour keeps the low five bits of byte 5 and minute the low six bits of byte
                    // 4; the upper bits are masked off.
                    int hour    = (value[5] & 0x1F);
                    int minute  = (value[4] & 0x3F);

                    Calendar calendar = Calendar.getInstance();
                    // The two-digit year gets 2000 added, seconds are forced to 0 here and
                    // milliseconds on the next line, so the result is a whole minute in the
                    // phone's default time zone.
                    calendar.set((year + 2000),month - 1, day, hour, minute, 0); // set month to -1 to compensate calendar.set
                    calendar.set(Calendar.MILLISECOND, 0);


                    // The data object is stamped with the time of reception, and the decoded meter
                    // clock goes into its own field.
                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(macAddress, System.currentTimeMillis());
                    glucometerDeviceInfoData.setClockTime(calendar.getTimeInMillis());

                    bleEvent = new GlucometerDeviceInfoEvent(CommandFactory.BLECommand.GLUCOMETER_GET_CLOCK_TIME,
                            0,
                            glucometerDeviceInfoData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.SET_CLOCK_TIME_HEADER[1]) {
                    // A plain acknowledgement: no payload bytes are read.
                    bleEvent = new GlucometerCommandStateEvent(macAddress,
                            CommandFactory.BLECommand.GLUCOMETER_SET_CLOCK_TIME,
                            0);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.GET_STORAGE_NUMBER_HEADER[1]) {
                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(macAddress, System.currentTimeMillis());

                    // Byte 2 is the low part and byte 3 the high part times 256, so 0x2C and 0x01
                    // give 44 + 256 = 300.
                    int storageNumber = Tool.uint(value[2]) + (Tool.uint(value[3]) * 256);
                    glucometerDeviceInfoData.setStorageNumber(storageNumber);

                    bleEvent = new GlucometerDeviceInfoEvent(CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_NUMBER,
                            0,
                            glucometerDeviceInfoData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.GET_STORAGE_DATA_TIME_HEADER[1]) {
                    // date time
                    int dateFields  = Tool.uint(value[2]) + (Tool.uint(value[3]) * 256);
                    // The date is packed into 16 bits: bits 9 to 15 hold the year field, bits 5 to
                    // 8 the month and bits 0 to 4 the day. Example: bytes 0x65 and 0x31 give
                    // 0x3165 = 12645, so year 12645 >> 9 = 24, month (12645 >> 5) & 0x0F = 395 &
                    // 15 = 11, and day 0x65 & 0x1F = 5.
                    int year        = ((dateFields >> 9) & 0x7F);
                    int month       = ((dateFields >> 5) & 0x0F);
                    int day         = (dateFields & 0x1F);

                    // Same hour and minute layout as the clock reply.
                    int hour        = (value[5] & 0x1F);
                    int minute      = (value[4] & 0x3F);

                    Calendar calendar = Calendar.getInstance();
                    calendar.set((year + 2000),month - 1, day, hour, minute, 0); // set month to -1 to compensate calendar.set
                    calendar.set(Calendar.MILLISECOND, 0);

                    // Unlike the device-info branches, this one uses the decoded time as the
                    // record timestamp; the glucose value for the same index comes in a separate
                    // reply, and the two events are not joined here.
                    GlucometerMeasurementData glucometerMeasurementData = new GlucometerMeasurementData(macAddress, calendar.getTimeInMillis());

                    bleEvent = new GlucometerMeasurementEvent(CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_DATA_TIME,
                            0,
                            glucometerMeasurementData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.GET_STORAGE_DATA_HEADER[1]) {
                    // Same low-byte-first layout as the storage count; no scaling or unit
                    // conversion is applied here.
                    int glucose = Tool.uint(value[2]) + (Tool.uint(value[3]) * 256);

                    // Built without a timestamp, since the time of this index arrives through the
                    // date-time request.
                    GlucometerMeasurementData glucometerMeasurementData = new GlucometerMeasurementData(macAddress);
                    glucometerMeasurementData.setGlucose(glucose);

                    bleEvent = new GlucometerMeasurementEvent(CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_DATA,
                            0,
                            glucometerMeasurementData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.GET_DEVICE_MODEL_HEADER[1]) {
                    // The model is shown as four hex digits with byte 3 first, so byte 2 = 0x34
                    // and byte 3 = 0x12 give "1234"; Formatter prints a negative Byte as its
                    // unsigned value, which keeps each byte at two digits.
                    String model = String.format(Locale.getDefault(), "%02X%02X",
                            value[3],
                            value[2]
                    );

                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(macAddress, System.currentTimeMillis());
                    glucometerDeviceInfoData.setModel(model);

                    bleEvent = new GlucometerDeviceInfoEvent(CommandFactory.BLECommand.GLUCOMETER_GET_DEVICE_MODEL,
                            0,
                            glucometerDeviceInfoData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.GET_SERIAL_NUMBER_P1_HEADER[1]) {
                    // This half is stored instead of posted, and the request for the second half
                    // goes out straight from the callback, so one getSerialNumber call runs the
                    // whole exchange.
                    deviceSN = String.format(Locale.getDefault(), "%02X%02X%02X%02X",
                            value[5],
                            value[4],
                            value[3],
                            value[2]
                    );

                    // Uses the connection stored by connect, the same one that delivered this
                    // reply.
                    getBleConnection().sendCommand(
                            CommandFactory.getCommand(
                                    CommandFactory.BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P2,
                                    null
                            ),
                            BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
                    );
                } else if(value[1] == GlucometerCommand.GET_SERIAL_NUMBER_P2_HEADER[1]) {
                    String sn = String.format(Locale.getDefault(), "%02X%02X%02X%02X",
                            value[5],
                            value[4],
                            value[3],
                            value[2]
                    );

                    // The second half goes first: P1 bytes 2 to 5 of 01, 02, 03, 04 and P2 bytes
                    // 05, 06, 07, 08 give "08070605" + "04030201" = "0807060504030201".
                    deviceSN = sn + deviceSN;

                    GlucometerDeviceInfoData glucometerDeviceInfoData = new GlucometerDeviceInfoData(macAddress, System.currentTimeMillis());
                    glucometerDeviceInfoData.setSerialNumber(deviceSN);

                    // The only serial-number event, so it carries the P2 command as its type.
                    bleEvent = new GlucometerDeviceInfoEvent(CommandFactory.BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P2,
                            0,
                            glucometerDeviceInfoData);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                } else if(value[1] == GlucometerCommand.TURN_OFF_DEVICE_HEADER[1]) {
                    // The event is posted before disconnect(), so the acknowledgement is on the
                    // bus whatever disconnect() does to the connection.
                    bleEvent = new GlucometerCommandStateEvent(macAddress,
                            CommandFactory.BLECommand.GLUCOMETER_TURN_OFF_DEVICE,
                            0);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);

                    // properly disconnect to device
                    disconnect();
                } else if(value[1] == GlucometerCommand.CLEAN_MEMORY_HEADER[1]) {
                    // A plain acknowledgement; the stored records that were cleared are not
                    // reported.
                    bleEvent = new GlucometerCommandStateEvent(macAddress,
                            CommandFactory.BLECommand.GLUCOMETER_CLEAN_MEMORY,
                            0);

                    // send event on the bus
                    getBleCenter().postBLEEvent(bleEvent);
                }
            }
        }
    };

    /**
     * Only stores the context, center and device; no link exists until a connect overload runs.
     */
    public Glucometer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    /**
     * Each call builds and registers a new connection and replaces the one getBleConnection()
     * returns; the three overloads differ only in the builder flags they set.
     */
    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    /**
     * Same as connect() but passes autoConnection on to the builder.
     */
    @Override
    public void connect(boolean autoConnection) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnection)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    /**
     * Also passes runOnUIThread on to the builder.
     */
    @Override
    public void connect(boolean runOnUIThread, boolean autoConnection) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Collections.singletonList(new GattPair(GLUCOMETER_SERVICE_UUID, GLUCOMETER_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnection)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    @Override
    public int getType() {
        // Shares its type value with the other glucometer implementation, so the type alone does
        // not tell the two apart.
        return DeviceFactory.Device.GLUCOMETER.getType();
    }

    @Override
    public String displayName() {
        return "MyGluco";
    }

    /**
     * The reply posts the record count, which tells the caller the range of indexes to request.
     */
    public void getStorageNumber() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get storage number");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_NUMBER,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * The index is put under the "UNIT" key; the reply holds only the glucose value, and
     * getStorageDataTimeWithIndex fetches the time for the same index.
     */
    public void getStorageDataWithIndex(int index) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get storage data at index:" + index);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", index);

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_DATA,
                        parameters
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    public void getStorageDataTimeWithIndex(int index) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get storage data time at index:" + index);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("UNIT", index);

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_STORAGE_DATA_TIME,
                        parameters
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * The reply is turned into a four-hex-digit model string.
     */
    public void getDeviceModel() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get device model");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_DEVICE_MODEL,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * Sends only the first-half request; the callback chains the second and posts the combined
     * serial.
     */
    public void getSerialNumber() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get serial number");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_SERIAL_NUMBER_P1,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * The reply's time is posted in clockTime and not applied on the phone.
     */
    public void getClockTime() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") get clock time");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_GET_CLOCK_TIME,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * CommandFactory turns the millisecond timestamp into the device encoding; the reply is an
     * acknowledgement with no payload.
     */
    public void setClockTime(long timestamp) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") set clock time");

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("TIMESTAMP", timestamp);

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_SET_CLOCK_TIME,
                        parameters
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * When the device acknowledges, the callback posts the event and then disconnects.
     */
    public void turnOff() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") turn off");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_TURN_OFF_DEVICE,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }

    /**
     * Only the acknowledgement is reported back.
     */
    public void cleanMemory() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER:"+getBleDevice().getName()+
                "]("+getBleDevice().getAddress()+") clean memory");

        getBleConnection().sendCommand(
                CommandFactory.getCommand(
                        CommandFactory.BLECommand.GLUCOMETER_CLEAN_MEMORY,
                        null
                ),
                BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
        );
    }
}
