/*
 * Decodes the sixteen-byte notification frames of a body-composition scale into full
 * ScaleMeasurementData events. A connect overload registers a BLEConnection that only subscribes
 * to one notify characteristic and has no write pair. bleConnectionCallback checks the frame
 * length and reads the lock state from the first byte. It flags an error pattern and unpacks the
 * personal and body fields at fixed offsets before posting one event per accepted frame.
 */
package prideno.fr.bleframework.device.scale;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.util.Collections;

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

public class Scale extends GenericDevice {

    /**
     * Only a notify pair is configured, so this device class has no command path.
     */
    private static final String SCALE_SERVICE_UUID = "FFF0";
    private static final String SCALE_CHARACTERISTIC_UUID = "FFF4";

    /**
     * The first byte of a frame is compared with these. The first maps to weightLock false and the
     * second to true.
     */
    private static final byte INTERMEDIATE_DATA_PREFIX = (byte) 0xCA;
    private static final byte FINAL_DATA_PREFIX = (byte) 0xCF;

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {

            // Frames must be exactly 16 bytes, matching the fixed offsets 0 to 15 read below; any
            // other length is ignored.
            if (value.length != 16) {
                return;
            }

            String mac = getBleDevice().getAddress();
            ScaleMeasurementData.Builder builder = new ScaleMeasurementData.Builder(mac, System.currentTimeMillis());

            // If the first byte matches neither prefix, weightLock is not set on the builder and
            // the frame is still posted.
            if (Byte.valueOf(value[0]).equals(INTERMEDIATE_DATA_PREFIX))
                builder.weightLock(false);
            else if (Byte.valueOf(value[0]).equals(FINAL_DATA_PREFIX))
                builder.weightLock(true);
            // Both bytes of the body-fat field set to 0xFF mark the reading as an error. The
            // fields are still decoded and posted alongside the flag.
            if (Byte.valueOf(value[6]).equals((byte) 0xFF) && Byte.valueOf(value[7]).equals((byte) 0xFF))
                builder.error(true);
            else
                builder.error(false);

            // Byte 2 packs two fields: its top bit becomes gender and its low seven bits become
            // age. For 0x9E, gender is 1 and age is 0x1E = 30. The & 0x01 also removes the sign
            // bits that the shift copies in from the byte.
            int gender = 0x01 & (value[2] >> 7);
            int age = 0x7F & value[2];
            int height = Tool.uint(value[3]);
            // Two-byte fields are big-endian, high*256+low. If Tool.uint yields 1 and 44 for bytes
            // 4 and 5, the weight is 300. The single-byte fields are used as they are.
            int weight = Tool.uint(value[4]) * 256 + Tool.uint(value[5]);
            int bodyFatPercentage = Tool.uint(value[6]) * 256 + Tool.uint(value[7]);
            int boneWeight = Tool.uint(value[8]);
            int muscle = Tool.uint(value[9]) * 256 + Tool.uint(value[10]);
            int visceraFatPercentage = Tool.uint(value[11]);
            int bodyWaterPercentage = Tool.uint(value[12]) * 256 + Tool.uint(value[13]);
            int calories  = Tool.uint(value[14]) * 256 + Tool.uint(value[15]);

            builder.gender(gender);
            builder.age(age);
            builder.bodyHeight(height);
            builder.bodyWeight(weight);
            builder.fatPercentage(bodyFatPercentage);
            builder.boneWeight(boneWeight);
            builder.muscle(muscle);
            builder.visceraFatPercentage(visceraFatPercentage);
            builder.waterPercentage(bodyWaterPercentage);
            builder.calorie(calories);

            // Exactly one event is posted per 16-byte frame, whatever its prefix or error state.
            getBleCenter().postBLEEvent(new ScaleMeasurementEvent(mac, builder.build()));
        }
    };

    public Scale(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Builds only the notify pair, stores the connection, then registers it. Registration must
        // come after setBleConnection because it reads back getBleConnection.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public void connect(boolean autoConnect) {

        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // As connect(), with the caller's autoConnect flag added to the builder.
        setBleConnection(new BLEConnection.Builder(getContext(), getBleDevice())
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID))) // Notify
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
                .gattPairsNotify(Collections.singletonList(
                        new GattPair(SCALE_SERVICE_UUID, SCALE_CHARACTERISTIC_UUID))) // Notify
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());

        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        return "MyScale analyzer (black)";
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.SCALE.getType();
    }
}
