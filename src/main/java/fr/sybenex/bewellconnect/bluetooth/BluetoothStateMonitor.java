/*
 * Static receiver for Bluetooth adapter state changes that forwards only the fully on and fully
 * off states to one shared listener, and just logs the turning states. The receiver is a public
 * static field, so whoever registers it for ACTION_STATE_CHANGED must call setListener first,
 * because both forwarding branches call the listener with no null check.
 */
package fr.sybenex.bewellconnect.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dralerio.utils.Logs;

public final class BluetoothStateMonitor {

    private final static String TAG = "a";
    /**
     * Single static slot, so each call to setListener replaces the previous listener for every
     * registration of the receiver.
     */
    private static BluetoothStateListener listener;
    public static void setListener(BluetoothStateListener listener) {
        BluetoothStateMonitor.listener = listener;
    }

    public static BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // A missing extra defaults to ERROR, which matches no case and so is ignored.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        Logs.d(TAG, "Bluetooth off");
                        listener.onBluetoothOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Logs.d(TAG, "Bluetooth on");
                        listener.onBluetoothOn();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        Logs.d(TAG, "Turning Bluetooth off...");
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        Logs.d(TAG, "Turning Bluetooth on...");
                        break;
                }
            }
        }
    };

    public interface BluetoothStateListener {

        void onBluetoothOn();

        void onBluetoothOff();
    }
}
