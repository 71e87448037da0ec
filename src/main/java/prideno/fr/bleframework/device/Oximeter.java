/*
 * Connects to an SpO2 device over BLE and turns its notifications into OximeterData events posted
 * on the BLECenter. Each connect overload builds a BLEConnection that writes to one control
 * characteristic, subscribes to four info characteristics under the same service, and queues the
 * OXIMETER_INITIAL command as a preparation command. It then registers that connection with the
 * BLECenter. Notifications from all four info characteristics reach one shared callback, which
 * keeps only six-byte frames and drops the one error pattern it recognises.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Arrays;
import java.util.Collections;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.oximeter.OximeterData;
import prideno.fr.bleframework.event.oximeter.OximeterEvent;
import prideno.fr.bleframework.tool.Tool;

/**
 * SPO2 devices.
 */

public class Oximeter extends GenericDevice {

    // control service
    private static String OXIMETER_SERVICE_UUID = "BA11F08C";

    /**
     * This is the characteristic written to. The four CDxx info characteristics below are all
     * subscribed for notifications, and the callback does not check which of them a frame came
     * from.
     */
    private static String OXIMETER_CONTROL_CHARACTERISTIC_UUID = "CD20";
    private static String OXIMETER_INFO_1_CHARACTERISTIC_UUID = "CD01";
    private static String OXIMETER_INFO_2_CHARACTERISTIC_UUID = "CD02";
    private static String OXIMETER_INFO_3_CHARACTERISTIC_UUID = "CD03";
    private static String OXIMETER_INFO_4_CHARACTERISTIC_UUID = "CD04";


    /**
     * Set to this in the constructor, and the callback reads the device through it. A notification
     * can only arrive after connect is called on a fully constructed instance, so the field is
     * always assigned by then.
     */
    private Oximeter self;


    public Oximeter(Context context, BLECenter bleCenter, BluetoothDevice bluetoothDevice) {
        super(context, bleCenter, bluetoothDevice);
        self = this;
    }

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // The Bluetooth address identifies the source device in every OximeterData posted.
            String deviceId = self.getBleDevice().getAddress();

            // Information
            if (value.length == 6) {

                // Error frame, ignored
                if (value[2] == 3 && value[3] == -79) {
                }
                // Normal
                else {
                    // The timestamp is the phone's clock at receipt, not a time sent by the
                    // device. Bytes 3 and 4 are the two readings passed on; bytes 0, 1 and 5 are
                    // never read, and byte 2 is only used by the error check.
                    OximeterData oximeterData = new OximeterData(deviceId, System.currentTimeMillis(), Tool.uint(value[3]), Tool.uint(value[4]));
                    OximeterEvent event = new OximeterEvent(oximeterData);
                    getBleCenter().postBLEEvent(event);
                }
            }
        }
    };

    @Override
    public int getType() {
        return DeviceFactory.Device.OXIMETER.getType();
    }

    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // The three connect overloads build the same connection and differ only in whether
        // autoConnect and runOnUIThread are set. A change to the UUIDs, the callback or the
        // preparation command must be repeated in all three.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                        .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                        .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID),
                                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID),
                                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID),
                                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID)
                                ))
                        .bleConnectionCallback(bleConnectionCallback)
                        .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                        .build());

        // Registration reads back the connection just stored by setBleConnection, so it must come
        // after that call.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID)
                ))
                .bleConnectionCallback(bleConnectionCallback)
                .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_CONTROL_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_1_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_2_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_3_CHARACTERISTIC_UUID),
                        new GattPair(OXIMETER_SERVICE_UUID, OXIMETER_INFO_4_CHARACTERISTIC_UUID)
                ))
                .bleConnectionCallback(bleConnectionCallback)
                .preparationCommand(CommandFactory.getCommand(CommandFactory.BLECommand.OXIMETER_INITIAL, null))
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        // Fixed display name, independent of the name the device advertises.
        return "MyOxy";
    }

}
