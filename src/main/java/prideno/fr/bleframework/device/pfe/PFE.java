/*
 * Models one Bluetooth LE device with an electrical-stimulation service, a vibration service and a
 * device-information service, on top of the shared GenericDevice plumbing. Each connect overload
 * builds a BLEConnection that declares which characteristics to read, write and subscribe to,
 * hands it the data receiver's callback, stores it and registers it with BLECenter. Treatment
 * state lives in protected fields, which same-package or subclass code can update, and is read
 * back through getters. Commands go through the PFECommandProvider, and an optional
 * PFEGATTCallBack is forwarded to the data receiver.
 */
package prideno.fr.bleframework.device.pfe;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Arrays;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;

/**
 * The device object owns one command provider and one data receiver, both created in the
 * constructor and bound to this instance, so every connect call reuses the same receiver callback.
 */
public class PFE extends GenericDevice {

    /**
     * These six status characteristics are each read and subscribed for notifications in every
     * connect overload, and none of them is written.
     */
    public static final String PFE_ELECTRICAL_STIMULATION_SERVICE_UUID = "646687FB";
    public static final String PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID = "64668731";
    public static final String PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID = "64668732";
    public static final String PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID = "64668733";
    public static final String PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID = "64668734";
    public static final String PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID = "64668735";
    public static final String PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID = "64668736";

    /**
     * These seven command characteristics are all in the read list; six are also written, while
     * the treatment-phase one is subscribed for notifications instead of being written.
     */
    public static final String PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873A";
    public static final String PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873B";
    public static final String PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID = "6466873C";
    public static final String PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID = "6466873D";
    public static final String PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID = "64668745";
    public static final String PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID = "64668747";
    public static final String PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID = "64668748";

    /**
     * On the vibration service the three set characteristics are read and written, while the Kegel
     * state characteristic is read and notified only.
     */
    public static final String PFE_VIBRATION_SERVICE_UUID = "646687FC";
    public static final String PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID = "646687A0";
    public static final String PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID = "646687A1";
    public static final String PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID = "646687A2";
    public static final String PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID = "646687A4";

    /**
     * The serial number is only read on connect; it appears in neither the write list nor the
     * notify list.
     */
    public static final String PFE_DEVICE_INFORMATION_SERVICE_UUID = "180A";
    public static final String PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID = "2A25";

    /**
     * Nothing in this class writes these fields except the constructor's reset of
     * currentESProgram; any value they hold comes from same-package or subclass code, and before
     * that they keep Java defaults (false or 0).
     */
    protected boolean electrodeConnected;
    protected int currentESProgram;
    protected int currentESIntensity;
    /**
     * Exposed through isEsTreatmentSuspension; kept separate from shouldBeSuspended below, which
     * has no getter here.
     */
    protected boolean esTreatmentSuspension;

    protected int currentVibrationProgram;
    protected int currentVibrationIntensity;
    /**
     * These two fields have no accessor in this class, so only same-package or subclass code can
     * read or change them.
     */
    protected boolean shouldBeSuspended;
    protected int expectedVibrationIntensity;


    /**
     * Built once in the constructor with a reference to this device and returned as-is by
     * getCommandProvider.
     */
    private PFECommandProvider commandProvider;
    /**
     * Supplies the bleConnectionCallback that each connect overload passes to the builder, so it
     * must exist before any connect call.
     */
    private PFEDataReceiver dataReceiver;
    /**
     * Only assigned through setPfeGattCallBack; the constructor reads it before any assignment, so
     * at that moment it is still null.
     */
    private PFEGATTCallBack pfeGattCallBack;

    /**
     * The superclass constructor runs first, so the context, BLE center and device are already
     * available to the helpers built below.
     */
    public PFE(Context context, BLECenter bleCenter, BluetoothDevice device) {
        super(context, bleCenter, device);
        // The receiver gets the callback field's current value, which is null because no setter
        // has run yet; a callback set later reaches the receiver only through setPfeGattCallBack.
        this.dataReceiver = new PFEDataReceiver(this, pfeGattCallBack);
        this.commandProvider = new PFECommandProvider(this);
        // Resets the ES program to 0 on construction; int fields would default to 0 anyway, so the
        // visible starting value is the same either way.
        this.currentESProgram = 0;
    }

    /**
     * Uses the builder's defaults for auto-connect and threading; the other two overloads differ
     * only in the extra builder options they set.
     */
    @Override
    public void connect() {
        // The advertised name is used only for the log line; displayName returns a fixed label
        // instead.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        // Declares 18 characteristics to read, 9 to write and 8 to notify. Every write and notify
        // pair also appears in the read list, so a characteristic added to write or notify should
        // also be added to read to keep that pattern. The same three lists are repeated in each
        // overload, so a change to one must be copied to the other two.
        this.setBleConnection(new BLEConnection.Builder(getContext(), this.getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.dataReceiver.bleConnectionCallback)
                .build());
        // Registration reads the connection back through the getter, so setBleConnection has to
        // run first; swapping the two lines would register a stale or null connection.
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    /**
     * Same GATT declarations as connect(), with the caller's autoConnect flag passed on to the
     * builder.
     */
    @Override
    public void connect(boolean autoConnect){
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        // The lists below must stay identical to those in connect() and connect(boolean, boolean);
        // only the autoConnect option differs.
        this.setBleConnection(new BLEConnection.Builder(getContext(), this.getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.dataReceiver.bleConnectionCallback)
                .autoConnect(autoConnect)
                .build());
        // As in connect(), the new connection is stored before it is registered so that the getter
        // returns it.
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    /**
     * Same GATT declarations again, with both the UI-thread flag and the autoConnect flag passed
     * on to the builder.
     */
    @Override
    public void connect(boolean runOnUIThread, boolean autoConnect){
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + this.getBleDevice().getName());
        // The builder receives runOnUIThread before autoConnect; both are plain option setters,
        // and build() is called only after every option is set.
        this.setBleConnection(new BLEConnection.Builder(getContext(), this.getBleDevice())
                .gattPairsRead(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_DEVICE_INFORMATION_SERVICE_UUID, PFE_SERIAL_NUMBER_CHARACTERISTIC_UUID)))
                .gattPairsWrite(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_INCREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_DECREASE_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CLEAN_TREATMENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_CUSTOM_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_SET_TREATMENT_SUSPENSION_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_CUSTOM_KEGEL_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_MASSAGE_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_SET_VIBRATION_INTENSITY_CHARACTERISTIC_UUID)))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_ELECTRODE_CONNECTION_STATUS_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_PROGRAM_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_CURRENT_INTENSITY_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_TREATMENT_TIME_LEFT_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_BATTERY_LEVEL_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_WAVEFORM_OUTPUT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_ELECTRICAL_STIMULATION_SERVICE_UUID, PFE_ES_GET_TREATMENT_PHASE_CHARACTERISTIC_UUID),
                        new GattPair(PFE_VIBRATION_SERVICE_UUID, PFE_KEGEL_TREATMENT_STATE_CHARACTERISTIC_UUID)))
                .bleConnectionCallback(this.dataReceiver.bleConnectionCallback)
                .runOnUIThread(runOnUIThread)
                .autoConnect(autoConnect)
                .build());
        // Registration is the last step, after the fully built connection has been stored on the
        // device.
        this.getBleCenter().registerBLEConnection(this.getBleConnection());
    }

    /**
     * Delegates entirely to GenericDevice; no PFE field such as intensity or program is reset
     * here, so cached values survive a disconnect until they are overwritten.
     */
    @Override
    public void disconnect() {
        super.disconnect();
    }

    /**
     * The numeric type comes from the PFE entry of DeviceFactory.Device, which keeps the factory
     * and this class in agreement on the value.
     */
    @Override
    public int getType() {
        return DeviceFactory.Device.PFE.getType();
    }

    /**
     * Returns a constant label regardless of the name the hardware advertises.
     */
    @Override
    public String displayName() {
        return "MyPeriTENS";
    }

    /**
     * Returns the cached value; this method does not query the device.
     */
    public boolean isElectrodeConnected() {
        return electrodeConnected;
    }

    public int getCurrentESProgram() {
        return currentESProgram;
    }

    public int getCurrentESIntensity() {
        return currentESIntensity;
    }

    /**
     * Reflects esTreatmentSuspension only; it does not consult shouldBeSuspended.
     */
    public boolean isEsTreatmentSuspension() {
        return esTreatmentSuspension;
    }

    public int getCurrentVibrationProgram() {
        return currentVibrationProgram;
    }

    public int getCurrentVibrationIntensity() {
        return currentVibrationIntensity;
    }

    /**
     * Returns the single provider created in the constructor; it is never null after construction.
     */
    public PFECommandProvider getCommandProvider() {
        return commandProvider;
    }

    /**
     * Both the field and the receiver are updated, because the receiver kept the old reference it
     * was given at construction; setting only the field would leave the receiver using the
     * previous callback, initially null. Passing null stores null in both places.
     */
    public void setPfeGattCallBack(PFEGATTCallBack pfeGattCallBack) {
        this.pfeGattCallBack = pfeGattCallBack;
        // The receiver is assigned in the constructor, so this check only matters if the setter
        // runs before the constructor body has finished.
        if (this.dataReceiver != null){
            this.dataReceiver.setPelvicFloorGATTCallBack(pfeGattCallBack);
        }
    }

    /**
     * Plain mutable holder for one electrical-stimulation phase; there are no constructors,
     * validation or ranges, so any value the caller sets is kept unchanged.
     */
    public static class ESPhase {
        public int workFrequency;
        public int workDuration;
        /**
         * The two ramp durations are floats, while every other timing field in this class is an
         * int, so fractional values are possible only for the ramps.
         */
        public float rampUpDuration;
        public float rampDownDuration;
        public int pulseDuration;
        public int restFrequency;
        public int restDuration;
        public int mode;
        public int duration;
    }

    /**
     * Holder for a custom Kegel vibration program with work and rest durations and a cycle count;
     * all fields are public ints with no bounds checks.
     */
    public static class KegelProgram {
        public int workDuration;
        public int restDuration;
        public int cycle;
    }

    /**
     * Holder for a massage vibration program with frequency, pulse and cycle durations; like the
     * other holders, it stores values without checking them.
     */
    public static class MassageProgram {
        public int frequency;
        public int pulseDuration;
        public int cycleDuration;
    }
}
