/*
 * Picks the code path for a pedometer by its concrete class: Pedometer devices get the V1 classes
 * and PedometerVF devices the V2 or VF ones. This covers sync, profile matching, disconnection and
 * real-time mode. Any other device type throws IllegalArgumentException, except in stopRealTime,
 * which does nothing for it.
 */
package fr.sybenex.bewellconnect.connection.sync;

import fr.sybenex.bewellconnect.mycoach.ble.matcher.ProfileMatcherControllerV1;
import fr.sybenex.bewellconnect.mycoach.ble.matcher.ProfileMatcherControllerV2;
import fr.sybenex.bewellconnect.mycoach.ble.matcher.ProfileRequester;
import fr.sybenex.bewellconnect.mycoach.data.logic.ProfileMatcher;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometer.Pedometer;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class PedometerControllerFactory {
    public static PedometerController createNewPedometerController(GenericDevice device) {
        if (device instanceof Pedometer) {
            return new PedometerSyncController((Pedometer) device);
        } else if (device instanceof PedometerVF) {
            return new PedometerSyncManager((PedometerVF) device);
        } else {
            // A null device fails both instanceof checks and reaches this branch, where getClass
            // throws NullPointerException rather than IllegalArgumentException.
            throw new IllegalArgumentException("Unsupported generic device: " + device.getClass());
        }
    }

    /**
     * goal and currentDay reach only the Pedometer controller; a PedometerVF gets the same manager
     * as in the one-argument overload.
     */
    public static PedometerController createNewPedometerController(GenericDevice device, Integer goal, int currentDay) {
        if (device instanceof Pedometer) {
            return new PedometerSyncController((Pedometer) device, goal, currentDay);
        } else if (device instanceof PedometerVF) {
            return new PedometerSyncManager((PedometerVF) device);
        } else {
            throw new IllegalArgumentException("Unsupported generic device: " + device.getClass());
        }
    }

    public static ProfileRequester createPedometerMatcherController(GenericDevice device, ProfileMatcher.ProfileMatchCallback callback) {
        if (device instanceof Pedometer) {
            return new ProfileMatcherControllerV1((Pedometer) device, callback);
        } else if (device instanceof PedometerVF) {
            return new ProfileMatcherControllerV2((PedometerVF) device, callback);
        } else {
            throw new IllegalArgumentException("Unsupported generic device: " + device.getClass());
        }
    }

    /**
     * Clears the device's GATT callback first, so the old handler receives no further events, and
     * then disconnects.
     */
    public static void disconnectPedometer(GenericDevice genericDevice) {
        if (genericDevice instanceof Pedometer) {
            ((Pedometer) genericDevice).setPedometerGATTCallback(null);
        } else if (genericDevice instanceof PedometerVF) {
            ((PedometerVF) genericDevice).setPedometerVFGATTCallback(null);
        } else {
            // An unsupported type throws here, before any disconnect is attempted.
            throw new IllegalArgumentException("Unsupported generic device: " + genericDevice.getClass());
        }
        // Disconnect is called only when both a BLE connection and a BLE device are present.
        if (genericDevice != null && genericDevice.getBleConnection() != null) {
            if (genericDevice != null && genericDevice.getBleDevice() != null) {
                genericDevice.disconnect();
            }
        }
    }

    /**
     * Pedometer devices switch on real-time mode directly, and PedometerVF devices do so through
     * their command provider.
     */
    public static void startRealTime(GenericDevice genericDevice) {
        if (genericDevice instanceof Pedometer) {
            if (genericDevice != null) {
                ((Pedometer) genericDevice).startRealTimeMode();
            }
        } else if (genericDevice instanceof PedometerVF) {
            if (genericDevice != null) {
                ((PedometerVF) genericDevice).getCommandProvider().startRealTimeMode();
            }
        } else {
            throw new IllegalArgumentException("Unsupported generic device: " + genericDevice.getClass());
        }
    }

    /**
     * Only Pedometer devices are handled; for any other type, including PedometerVF, the call does
     * nothing.
     */
    public static void stopRealTime(GenericDevice genericDevice) {
        if (genericDevice instanceof Pedometer) {
            if (genericDevice != null) {
                ((Pedometer) genericDevice).stopRealTimeMode();
            }
        }
    }
}
