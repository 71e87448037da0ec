/*
 * Reads a kitchen scale's weight notifications and sends it display-unit commands. A connect
 * overload registers a BLEConnection with a write pair and a notify pair on one service. Each
 * notification passes through bleConnectionCallback, which filters frames by KitchenScaleCommand's
 * real-time prefix. Unlocked readings are posted every time. A locked reading is posted only once
 * until the weight unlocks again, tracked by shouldDispatchFinalResultEvent. setDisplayUnit maps a
 * caller's unit code to a raw unit and writes it to the control characteristic. The deprecated
 * setUnit sends the caller's value unchanged through CommandFactory.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Collections;
import java.util.HashMap;

import prideno.fr.bleframework.command.CommandFactory;
import prideno.fr.bleframework.command.KitchenScaleCommand;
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

public class KitchenScale extends GenericDevice {

    private static final String KITCHEN_SCALE_SERVICE_UUID = "FFE0";
    private static final String KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID = "FFE3";
    private static final String KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID = "FFE1";

    /**
     * Raw unit values handed to KitchenScaleCommand.setUnitCommand. The codes a caller passes to
     * setDisplayUnit are different numbers and are translated in its switch.
     */
    public static final int MEASUREMENT_UNIT_ML = 1;
    public static final int MEASUREMENT_UNIT_G = 2;
    public static final int MEASUREMENT_UNIT_OZ = 3;
    public static final int MEASUREMENT_UNIT_FL_OZ = 4;
    public static final int MEASUREMENT_UNIT_LB_OZ = 5;

    /**
     * True means the next locked frame will be posted. It starts true, so the first locked frame
     * after connecting is posted even if no unlocked frame came before it.
     */
    private boolean shouldDispatchFinalResultEvent = true;

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // The length check keeps the reads of indices 0 to 6 inside the array. Frames that are
            // shorter or have a different prefix are ignored.
            if (value.length >= 7 &&
                    value[0] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[0] &&
                    value[1] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[1] &&
                    value[2] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[2] &&
                    value[3] == KitchenScaleCommand.REAL_TIME_DATA_PREFIX[3]) {

                // A zero in byte 4 means locked. Bytes 5 and 6 give the weight as high*256+low: if
                // Tool.uint yields 2 and 88, the weight is 600.
                boolean weightLockState = value[4] == 0x00;
                ScaleMeasurementData scaleMeasurementData = new ScaleMeasurementData.Builder(getBleDevice().getAddress(), System.currentTimeMillis())
                        .weightLock(weightLockState)
                        .bodyWeight(Tool.uint(value[5]) * 256 + Tool.uint(value[6]))
                        .build();

                // Every unlocked reading is posted and re-arms the flag, so the next lock produces
                // one more final event.
                if (!weightLockState) {

                    shouldDispatchFinalResultEvent = true;
                    getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(), scaleMeasurementData));

                } else {

                    // Suppresses repeated locked frames. For the sequence unlocked, locked,
                    // locked, unlocked, locked, events are posted for frames 1, 2, 4 and 5, and
                    // frame 3 is skipped.
                    if (shouldDispatchFinalResultEvent) {

                        getBleCenter().postBLEEvent(new ScaleMeasurementEvent(getBleDevice().getAddress(), scaleMeasurementData));
                        shouldDispatchFinalResultEvent = false;
                    }
                }

            }
        }
    };

    public KitchenScale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Replaces the stored connection, then registers it. The order matters because
        // registration reads the connection back through getBleConnection.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // As connect(), with the caller's autoConnect flag added to the builder.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // As the other overloads, with runOnUIThread also passed to the builder.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsWrite(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID))) // Write
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(KITCHEN_SCALE_SERVICE_UUID, KITCHEN_SCALE_INFO_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        return "MyKitchenScale";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.KITCHEN_SCALE.getType();
    }

    public void setDisplayUnit(int unit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BABY SCALE:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set unit");

        int rawUnit;
        // Maps caller codes 1, 3, 6, 22 and 23 to raw units. Any other code, including 1, ends as
        // G. For example, setDisplayUnit(22) sends raw unit 1 (ML), and setDisplayUnit(5) sends
        // raw unit 2 (G).
        switch (unit) {
            case 1: {
                rawUnit = MEASUREMENT_UNIT_G;
                break;
            }
            case 3: {
                rawUnit = MEASUREMENT_UNIT_OZ;
                break;
            }
            case 6: {
                rawUnit = MEASUREMENT_UNIT_LB_OZ;
                break;
            }
            case 22: {
                rawUnit = MEASUREMENT_UNIT_ML;
                break;
            }
            case 23: {
                rawUnit = MEASUREMENT_UNIT_FL_OZ;
                break;
            }

            default: {
                rawUnit = MEASUREMENT_UNIT_G;
                break;
            }
        }

        // Unlike setUnit, this names the control characteristic explicitly when sending. It
        // depends on a connection set by an earlier connect.
        byte[] setUnitCommand = KitchenScaleCommand.setUnitCommand(rawUnit);
        getBleConnection().sendCommand(setUnitCommand, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT,
                KITCHEN_SCALE_CONTROL_CHARACTERISTIC_UUID);
    }

    /**
     * Passes scaleUnit straight into CommandFactory's BABY_SCALE_SET_UNIT command, without
     * setDisplayUnit's mapping, and sends it without naming a characteristic.
     */
    @Deprecated
    public void setUnit(int scaleUnit) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "[BABY SCALE:" + getBleDevice().getName() + "](" + getBleDevice().getAddress() + ") set unit " + scaleUnit);

        HashMap<String, Object> params = new HashMap<>();
        params.put("UNIT", scaleUnit);

        byte[] setUnitCommand = CommandFactory.getCommand(CommandFactory.BLECommand.BABY_SCALE_SET_UNIT, params);
        getBleConnection().sendCommand(setUnitCommand, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
    }
}
