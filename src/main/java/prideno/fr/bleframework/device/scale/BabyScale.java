/*
 * Turns notifications from a baby scale into weight events and sends it unit-change commands. A
 * connect overload builds a BLEConnection that writes to one characteristic and listens on
 * another, all under one service, and registers it with the BLECenter. Each incoming notification
 * reaches bleConnectionCallback. Frames that start with BabyScaleCommand's real-time prefix become
 * a ScaleMeasurementEvent posted through the BLECenter. setUnit relies on the connection stored by
 * an earlier connect call.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.BabyScaleCommand;
import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.scale.ScaleMeasurementData;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.event.scale.ScaleMeasurementEvent;
import prideno.fr.bleframework.tool.Tool;

public class BabyScale extends GenericDevice {

    /**
     * Both GATT pairs use this service id: the control characteristic is the write target and the
     * info characteristic is the notify source.
     */
    private static final String BABY_SCALE_SERVICE_UUID = "FFE0";
    private static final String BABY_SCALE_CONTROL_CHARACTERISTIC_UUID = "FFE3";
    private static final String BABY_SCALE_INFO_CHARACTERISTIC_UUID = "FFE1";

    /**
     * Values that setUnit passes to CommandFactory under the "UNIT" key.
     */
    public static final int MEASUREMENT_UNIT_LB = 1;
    public static final int MEASUREMENT_UNIT_KG = 2;
    /**
     * A marker for setUnit's parameter. With SOURCE retention it is dropped at compile time and
     * has no members, so it does no checking while the code runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ScaleMeasurementUnit {

    }

    /**
     * Passed to the builder in every connect overload. Connection-state changes are ignored, so
     * events come only from notifications.
     */
    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback()
    {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {

        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // Only frames whose first four bytes equal the real-time prefix are handled; others
            // are dropped without a trace. Bytes up to index 6 are read, so a matching frame is
            // expected to hold at least seven bytes.
            if (value[0] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[0] &&
                    value[1] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[1] &&
                    value[2] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[2] &&
                    value[3] == BabyScaleCommand.REAL_TIME_DATA_PREFIX[3]) {

                // A zero in byte 4 marks the weight as locked. Bytes 5 and 6 form a two-byte
                // value, high byte first: if Tool.uint yields 1 and 44 for them, the weight is
                // 1*256+44 = 300.
                getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(),
                        new ScaleMeasurementData.Builder(getBleDevice().getAddress(), System.currentTimeMillis())
                                .weightLock(value[4] == 0x00)
                                .bodyWeight(Tool.uint(value[5]) * 256 + Tool.uint(value[6]))
                                .build()));
            }
        }
    };

    public BabyScale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Each call replaces the stored connection with a new one, so the callback and GATT pairs
        // are set again on every connect.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .build());

        // Must follow setBleConnection, because the connection to register is read back through
        // getBleConnection.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Same build as connect(), plus the caller's autoConnect flag passed to the builder.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Same as the other overloads, also passing runOnUIThread to the builder.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(BABY_SCALE_SERVICE_UUID, BABY_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        return "MyBabyScale";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.BABY_SCALE.getType();
    }

    /**
     * @param scaleUnit the unit of displaying measurement
     *
     * {@link #MEASUREMENT_UNIT_LB}
     * {@link #MEASUREMENT_UNIT_KG}
     */
    public void setUnit(@ScaleMeasurementUnit int scaleUnit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BABY SCALE:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set unit " + scaleUnit);

        // The command bytes are built by CommandFactory from this map, so the "UNIT" key has to
        // match what the BABY_SCALE_SET_UNIT command reads.
        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", scaleUnit);

        // The bytes go out with the default write type and no characteristic id, using
        // getBleConnection, so connect must have run before this.
        byte[] setUnitCommand = CommandFactory.getCommand(CommandFactory.BLECommand.BABY_SCALE_SET_UNIT, params);
        getBleConnection().sendCommand(setUnitCommand, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
