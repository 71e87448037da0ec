/*
 * Connects to an FS20 pulse oximeter over BLE and listens for notifications on characteristic FFE4
 * of service FFE0. Each notification is put on messageQueue by the GATT callback. One consumer
 * thread at a time drains the queue and parses frames that begin with 0xFE into either measurement
 * records (pulse, SpO2, PI, index) or wave records (wave, sensor-off flag, bar). Each record is
 * posted through BLECenter. The queue and the messageConsumer field are shared with that thread,
 * and both are guarded by the queue's monitor. A new thread starts only when a notification
 * arrives and none is alive, and the thread ends when it finds the queue empty.
 */
package prideno.fr.bleframework.device.oximeter;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.data.DeviceData;
import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.tool.Tool;

public class OXI_FS20 extends GenericDevice {

    /**
     * First byte of every accepted frame; notifications that do not start with it are not parsed.
     */
    private static final byte BYTE_HEADER = (byte) 0xFE;
    /**
     * Command byte at offset 2 of a 10-byte measurement frame, and the marker the scan looks for
     * in other lengths.
     */
    private static final byte BYTE_CMD_MEASUREMENT = 0x55;
    private static final byte BYTE_CMD_WAVE = 0x56;


    /**
     * Holds raw notification payloads in arrival order, handing them from the GATT callback thread
     * to the consumer thread; its monitor also guards messageConsumer.
     */
    private final LinkedBlockingQueue<ByteBuffer> messageQueue = new LinkedBlockingQueue<>();
    /**
     * Null, or the thread last started to drain messageQueue; read and written only while holding
     * the messageQueue lock.
     */
    private Thread messageConsumer = null;

    private static final String SERVICE_UUID             = "FFE0";
    private static final String CHARACTERISTIC_UUID_NOTIFY = "FFE4";

    public OXI_FS20(Context context, BLECenter bleCenter, BluetoothDevice device) {
        super(context, bleCenter, device);
    }

    @Override
    public void connect() {
        // Uses false for both runOnUI and autoConnect.
        connect(false, false);
    }

    @Override
    public void connect(boolean runOnUI) {
        // Passes false as runOnUI and the given flag as autoConnect.
        connect(false, runOnUI);
    }

    @Override
    public void connect(boolean runOnUI, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to FS20" + " runOnMain " + runOnUI + "autoConnect " + autoConnect);

        // Only the FFE4 notify pair is configured, with no write pairs, so this device only
        // receives data.
        setBleConnection(new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairsNotify(Collections.singletonList(new GattPair(SERVICE_UUID, CHARACTERISTIC_UUID_NOTIFY)))
                .bleConnectionCallback(this.bleConnectionCallback).runOnUIThread(runOnUI).autoConnect(autoConnect).build()
        );


        // Registers the connection just stored, so it must follow setBleConnection.
        getBleCenter().registerBLEConnection(getBleConnection());

    }

    private final BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] bytes) {
            super.onCharacteristicChanged(gatt, characteristic, bytes);

            try {
                // The queue is unbounded, so put does not wait in practice; the payload is queued
                // before the consumer check below so a running consumer can pick it up.
                messageQueue.put(ByteBuffer.wrap(bytes));
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            synchronized (messageQueue) {
            if (messageConsumer == null || !messageConsumer.isAlive()) {
                messageConsumer = new Thread(){
                    @Override
                    public void run() {

                        // Scratch values reused for every frame this thread parses.
                        int index,pulse, spo2, pi, sensorStatus, wave, bar;

                        while(true) {
                            ByteBuffer encryptedByteBuffer;
                            synchronized (messageQueue) {
                                encryptedByteBuffer = messageQueue.poll();
                                if (encryptedByteBuffer == null) {
                                    // Cleared under the lock so the next notification sees no
                                    // consumer and starts one.
                                    messageConsumer = null;
                                    break;
                                }
                            }

                            byte[] decrypted = encryptedByteBuffer.array();
                            // A frame with a bad header ends the loop and the thread. The isAlive
                            // check lets the next notification start a new consumer, and any
                            // payloads still queued wait until then.
                            if(decrypted.length <= 0 || decrypted[0] != BYTE_HEADER) {
                                break;
                            }

                            // The whole raw notification becomes the single row of every record
                            // built from it, even when the scan finds several frames.
                            final byte[][] values = new byte[][]{decrypted};

                            if(decrypted.length == 10) { //only if Pulse + SPO2 + PI + Index
                                // Byte 1 must equal the frame length. Example: FE 0A 55 00 48 62
                                // 00 1E 05 xx gives pulse 0*256+72=72, SpO2 0x62=98, PI
                                // 0*256+30=30 and index 5; the last byte is not read.
                                if (Tool.uint(decrypted[1]) == decrypted.length && decrypted[2] == BYTE_CMD_MEASUREMENT) {
                                    pulse = Tool.uint(decrypted[3]) * 256 + Tool.uint(decrypted[4]);
                                    spo2 = Tool.uint(decrypted[5]);
                                    pi = Tool.uint(decrypted[6]) * 256 + Tool.uint(decrypted[7]);
                                    index = Tool.uint(decrypted[8]);

                                    // The device address and the current wall-clock time identify
                                    // the record.
                                    DeviceData data = new DeviceData(gatt.getDevice().getAddress(), System.currentTimeMillis(), values);
                                    data.getExtras().put("SOURCE", "FS20");
                                    data.getExtras().put("INDEX", index);
                                    data.getExtras().put("PULSE", pulse);
                                    data.getExtras().put("SPO2", spo2);
                                    data.getExtras().put("PI", pi);
                                    getBleCenter().postOnMainThread(data);
                                }
                            } else if(decrypted.length == 8) { //only if Wave + Bar + Sensor
                                if(Tool.uint(decrypted[1]) == decrypted.length && decrypted[2] == BYTE_CMD_WAVE) {
                                    wave = Tool.uint(decrypted[3]);
                                    // Bit 1 of byte 4. For example, 0x02 gives 1, so SENSOR_OFF is
                                    // true, and 0x05 gives 0.
                                    sensorStatus = decrypted[4]>>1&0x1;
                                    bar = Tool.uint(decrypted[5]);

                                    DeviceData data = new DeviceData(gatt.getDevice().getAddress(), System.currentTimeMillis(), values);
                                    data.getExtras().put("SOURCE", "FS20");
                                    data.getExtras().put("WAVE", wave);
                                    data.getExtras().put("SENSOR_OFF", sensorStatus == 1);
                                    data.getExtras().put("BAR", bar);
                                    getBleCenter().postOnMainThread(data);
                                }
                            } else { //Complete + incomplete frames
                                // Covers notifications holding several frames or a partial one. It
                                // finds each FE 0A 55 sequence and reads the measurement fields at
                                // the same offsets as the 10-byte case, relative to the command
                                // byte.
                                for(int i = 0; i<decrypted.length; i++) {
                                    //Measurement command preceded by header and frame length
                                    if(decrypted[i] == BYTE_CMD_MEASUREMENT && i > 1
                                            && decrypted[i - 2] == BYTE_HEADER && decrypted[i - 1] == 0x0A) {
                                        int ti = i + 6;
                                        // Requires at least one byte after the index byte.
                                        // Example: an 8-byte wave frame followed by a measurement
                                        // puts 55 at i=10, so ti=14, and length 18 minus 14 is 4,
                                        // which passes. A 9-byte buffer with 55 at i=2 gives
                                        // 9-8=1, which is skipped.
                                        if((decrypted.length - ti) > 1) { //Ensure enough data to parse
                                            pulse = Tool.uint(decrypted[i + 1]) * 256 + Tool.uint(decrypted[i + 2]);
                                            spo2 = Tool.uint(decrypted[i + 3]);
                                            pi = Tool.uint(decrypted[i + 4]) * 256 + Tool.uint(decrypted[i + 5]);
                                            index = Tool.uint(decrypted[ti]);


                                            DeviceData data = new DeviceData(gatt.getDevice().getAddress(), System.currentTimeMillis(), values);
                                            data.getExtras().put("SOURCE", "FS20");
                                            data.getExtras().put("INDEX", index);
                                            data.getExtras().put("PULSE", pulse);
                                            data.getExtras().put("SPO2", spo2);
                                            data.getExtras().put("PI", pi);
                                            // Each match posts its own record.
                                            getBleCenter().postOnMainThread(data);
                                        }
                                    }
                                }
                            }
                        }
                    }
                };
                messageConsumer.start();
            }
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
        }
    };

    @Override
    public String displayName() {
        // Fixed label returned for every FS20 instance.
        return "Oximeter";
    }

    @Override
    public String displayType() {
        return "FS20";
    }
}
