/*
 * Wraps a pedometer that talks over service 0AF0. Construction builds a data receiver and a
 * command provider around the device. connect writes to two control characteristics (0AF6, 0AF1)
 * and subscribes to two info characteristics (0AF7, 0AF2). All GATT events are routed to the
 * receiver's callback. A listener set through setPedometerVFGATTCallback is kept here and
 * forwarded to the receiver.
 */
package prideno.fr.bleframework.device.pedometer.pedometerVF;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Arrays;

import prideno.fr.bleframework.common.BLECenter;
import prideno.fr.bleframework.common.BLEConnection;
import prideno.fr.bleframework.common.DebugLog;
import prideno.fr.bleframework.common.GattPair;
import prideno.fr.bleframework.device.DeviceFactory;
import prideno.fr.bleframework.device.GenericDevice;

public class PedometerVF extends GenericDevice {

    /**
     * Short UUID strings; the two control characteristics are written and the two info
     * characteristics are notified.
     */
    protected static final String SERVICE_UUID = "0AF0";
    protected static final String OTHER_CONTROL_CHARACTERISTIC_UUID = "0AF6";
    protected static final String SYNCHRO_CONTROL_CHARACTERISTIC_UUID = "0AF1";
    protected static final String OTHER_INFO_CHARACTERISTIC_UUID = "0AF7";
    protected static final String SYNCHRO_INFO_CHARACTERISTIC_UUID = "0AF2";

    private PedometerVFDataReceiver dataReceiver;
    private PedometerVFGATTCallback pedometerVFGATTCallback;

    private PedometerVFCommandProvider commandProvider;

    public PedometerVF(Context context, BLECenter bleCenter, BluetoothDevice device) {
        super(context, bleCenter, device);
        // pedometerVFGATTCallback is still null at this point, so the receiver starts without a
        // listener until setPedometerVFGATTCallback supplies one.
        this.dataReceiver = new PedometerVFDataReceiver(this, pedometerVFGATTCallback);
        this.commandProvider = new PedometerVFCommandProvider(this);
    }


    @Override
    public void connect() {
        // Ends in connect(false, false).
        connect(false);
    }

    @Override
    public void connect(boolean runOnUI) {
        // Passes false as runOnUI and the given flag as autoConnect.
        connect(false, runOnUI);
    }

    @Override
    public void connect(boolean runOnUI, boolean autoConnect) {
        // Incoming data is handled by the receiver's callback, not by this class.
        DebugLog.log(this, DebugLog.LEVEL_INFO, "connecting to " + getBleDevice().getName());
        // Configure callback channel
        setBleConnection(new BLEConnection.Builder(this.getContext(), this.getBleDevice())
                .gattPairsWrite(Arrays.asList(
                        new GattPair(SERVICE_UUID, OTHER_CONTROL_CHARACTERISTIC_UUID),
                        new GattPair(SERVICE_UUID, SYNCHRO_CONTROL_CHARACTERISTIC_UUID)
                        ))
                .gattPairsNotify(Arrays.asList(
                        new GattPair(SERVICE_UUID, OTHER_INFO_CHARACTERISTIC_UUID),
                        new GattPair(SERVICE_UUID, SYNCHRO_INFO_CHARACTERISTIC_UUID)
                ))
                .bleConnectionCallback(dataReceiver.bleConnectionCallback).runOnUIThread(runOnUI).autoConnect(autoConnect).build()
        );

        // Registers the connection just built, so it must follow setBleConnection.
        getBleCenter().registerBLEConnection(getBleConnection());
    }

    @Override
    public String displayName() {
        return "Pedometer VF";
    }

    @Override
    public int getType() {
        // The type id comes from the DeviceFactory enum entry for this device.
        return  DeviceFactory.Device.PEDOMETER_VF.getType();
    }

    public void setPedometerVFGATTCallback(PedometerVFGATTCallback pedometerVFGATTCallback) {
        this.pedometerVFGATTCallback = pedometerVFGATTCallback;
        // Keeps the receiver's listener in step with this field.
        if (this.dataReceiver != null)
        this.dataReceiver.setPedometerVFGATTCallback(pedometerVFGATTCallback);
    }

    public PedometerVFCommandProvider getCommandProvider() {
        return commandProvider;
    }
}
