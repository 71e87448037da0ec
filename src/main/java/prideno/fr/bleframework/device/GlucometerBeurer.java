/*
 * Reads stored records from a meter that exposes the standard Bluetooth Glucose service. A
 * measurement notification builds a GlucometerRecord, and an optional context notification
 * attaches meal information to it. A record-access control-point response that reports success
 * posts that record on the bus from the main thread. The three handlers share state only through
 * the glucometerRecord field, so the measurement must come before its context and before the
 * response for the posted record to be complete. getMostRecentRecord writes its request bytes
 * directly rather than through CommandFactory, and needs a connect overload to have run first.
 */
package prideno.fr.bleframework.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Calendar;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.BLEConnectionCallback;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattCharacteristic;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.common.GattService;
import prideno.fr.bleframework.data.glucometer.GlucometerRecord;
import prideno.fr.bleframework.data.glucometer.GlucometerRecordContext;
import prideno.fr.bleframework.event.glucometer.GlucometerRecordEvent;
import prideno.fr.bleframework.tool.Tool;

public class GlucometerBeurer extends GenericDevice {
    /**
     * The last record built from a measurement; each new measurement replaces it, a context
     * updates it in place, and the control-point post reads it.
     */
    private GlucometerRecord glucometerRecord;

    private BLEConnectionCallback bleConnectionCallback = new BLEConnectionCallback() {
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // All three checks below run on every notification, and each one tests the
            // characteristic UUID without regard to case.
            String characteristicUUID = characteristic.getUuid().toString();

            // GLUCOSE MEASUREMENT CHARACTERISTICS
            if(characteristicUUID.equalsIgnoreCase(GattCharacteristic.GLUCOSE_MEASUREMENT.UUID())) {
                byte flags = value[0];
                int sequence_number = Tool.uint(value[2]) + Tool.uint(value[1]);

                // Date Time Format
                int year = Tool.uint(value[3]) + Tool.uint(value[4]) * 256;
                // The base time follows the two sequence bytes: the year takes bytes 3 and 4, low
                // byte first, and month through second take one byte each.
                int month = Tool.uint(value[5]);
                int day = Tool.uint(value[6]);
                int hour = Tool.uint(value[7]);
                int minute = Tool.uint(value[8]);
                int second = Tool.uint(value[9]);

                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, and the time is read in the phone's default time
                // zone without applying any time offset field.
                calendar.set(year, month - 1, day, hour, minute, second);
                calendar.set(Calendar.MILLISECOND, 0);

                // The concentration follows the base time, or the time offset when flag bit 0
                // says one is present, and is passed high byte first.
                int glucoseIndex = (flags & 0x01) != 0 ? 12 : 10;
                // Example: with flag bit 0 set the concentration sits at bytes 12 and 13,
                // otherwise at bytes 10 and 11.
                float glucose = Tool.IEEE11073SFloatToFloat(new byte[]{value[glucoseIndex + 1], value[glucoseIndex]});

                // Each measurement starts a new record, so any context attached to the previous
                // one is not carried over.
                glucometerRecord = new GlucometerRecord(
                        getBleDevice().getAddress(),
                        calendar.getTimeInMillis(),
                        glucose
                );
            }

            // GLUCOSE MEASUREMENT CONTEXT CHARACTERISTIC
            if(characteristicUUID.equalsIgnoreCase(GattCharacteristic.GLUCOSE_MEASUREMENT_CONTEXT.UUID())) {
                // A context that arrives before any measurement is dropped. The meal value is read
                // after the extended-flags and carbohydrate fields that the flags say are present.
                if (glucometerRecord != null) {
                    byte contextFlags = value[0];
                    // Example: flags 0x83 give 3 + 1 + 3 = 7, and flags 0x02 give index 3, right
                    // after the flags and sequence bytes.
                    int mealIndex = 3 + ((contextFlags & 0x80) != 0 ? 1 : 0) + ((contextFlags & 0x01) != 0 ? 3 : 0);
                    GlucometerRecordContext glucometerRecordContext = new GlucometerRecordContext();
                    glucometerRecordContext.setMeal(Tool.uint(value[mealIndex]));

                    glucometerRecord.setGlucometerRecordContext(glucometerRecordContext);
                }
            }

            // Glucose Record access control point
            if(characteristicUUID.equalsIgnoreCase(GattCharacteristic.RECORD_ACCESS_CONTROL_POINT.UUID())
                    && value[0] == 0x06 && value[3] == 0x01) {
                // post the record event on the main thread
                Handler mainHandler = new Handler(Looper.getMainLooper());
                // Only a control-point response reporting success triggers the post.
                Runnable myRunnable = new Runnable() {
                    // glucometerRecord is read when this runs and not when the response arrived,
                    // so a measurement handled in between changes what is posted, and the event
                    // carries null if no measurement has come in.
                    @Override
                    public void run() {
                        // Posts straight on the bus from getBus(), unlike the other glucometer
                        // class, which uses postBLEEvent.
                        getBleCenter().getBus().post(
                                new GlucometerRecordEvent(glucometerRecord)
                        );
                    }
                };
                // A new Handler on the main looper is made for each response.
                mainHandler.post(myRunnable);
            }
        }
    };

    public GlucometerBeurer(Context context, BLECenter bleCenter, BluetoothDevice bleDevice) {
        super(context, bleCenter, bleDevice);
    }

    @Override
    public void connect() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // All four glucose characteristics are passed in one gattPairs list, and how each is
        // subscribed or written is decided by BLEConnection; no handler reads glucose-feature
        // data.
        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairs(
                        Arrays.asList(
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT_CONTEXT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_FEATURE.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.RECORD_ACCESS_CONTROL_POINT.UUID())
                        )
                )
                .bleConnectionCallback(bleConnectionCallback)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    @Override
    public void connect(boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Same as connect() but passes autoConnect on to the builder.
        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairs(
                        Arrays.asList(
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT_CONTEXT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_FEATURE.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.RECORD_ACCESS_CONTROL_POINT.UUID())
                        )
                )
                .bleConnectionCallback(bleConnectionCallback)
                .autoConnect(autoConnect)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    @Override
    public void connect(boolean runOnUi, boolean autoConnect) {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());

        // Also passes runOnUi on to the builder.
        BLEConnection bleConnection = new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairs(
                        Arrays.asList(
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_MEASUREMENT_CONTEXT.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.GLUCOSE_FEATURE.UUID()),
                                new GattPair(GattService.GLUCOSE.UUID(), GattCharacteristic.RECORD_ACCESS_CONTROL_POINT.UUID())
                        )
                )
                .bleConnectionCallback(bleConnectionCallback)
                .runOnUIThread(runOnUi)
                .autoConnect(autoConnect)
                .build();
        this.setBleConnection(bleConnection);
        this.getBleCenter().registerBLEConnection(bleConnection);
    }

    @Override
    public int getType() {
        return DeviceFactory.Device.GLUCOMETER.getType();
    }

    @Override
    public String displayName() {
        return "Glucometer Beurer";
    }

    /**
     * The reply goes through the callback: a measurement, then an optional context, then the
     * control-point response that posts the record.
     */
    public void getMostRecentRecord() {
        DebugLog.log(this, DebugLog.LEVEL_INFO, "[GLUCOMETER BEURER:" + getBleDevice().getName() +
                "](" + getBleDevice().getAddress() + ") get most recent record");

        // Record Access Control Point layout: op code 0x01 reports stored records and operator
        // 0x06 selects the last one.
        byte[] command = {
                (byte)0x01,
                (byte)0x06
        };

        // No characteristic is named here; the builder's pairs list decides which characteristic
        // receives these bytes.
        this.getBleConnection().writeCharacteristic(command);
    }
}
