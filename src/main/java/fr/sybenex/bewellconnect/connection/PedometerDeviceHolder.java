/*
 * Holds, for the whole process, the pedometer device the app currently uses; setDevice stores it
 * and SyncManager reads it through getDevice when starting a sync.
 */
package fr.sybenex.bewellconnect.connection;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.PedometerGATTCallback;

public class PedometerDeviceHolder {

    private static PedometerDeviceHolder instance;
    /**
     * An anonymous subclass that overrides nothing, so it behaves as the base callback's defaults.
     */
    public static final PedometerGATTCallback dummyCallback = new PedometerGATTCallback() {
    };

    private GenericDevice device;

    private PedometerDeviceHolder() {
    }

    /**
     * Created lazily on the first call and never replaced afterwards.
     */
    public static PedometerDeviceHolder getInstance() {
        if (instance == null) {
            instance = new PedometerDeviceHolder();
        }
        return instance;
    }

    public GenericDevice getDevice() {
        return device;
    }

    public void setDevice(GenericDevice device) {
        this.device = device;
    }

    /**
     * Only null is checked here; startSync() itself checks the connection state and the top
     * activity.
     */
    public void syncIfConnected() {
        if (device != null) {
            SyncManager.getInstance().startSync();
        }
    }

}
