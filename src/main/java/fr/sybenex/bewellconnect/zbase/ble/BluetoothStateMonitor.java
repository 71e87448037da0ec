/*
 * Asks the user to turn Bluetooth on and tells a listener once it is on. requestEnable registers a
 * receiver for adapter state broadcasts. If Bluetooth is already on, it reports onEnabled at once.
 * Otherwise it launches the system enable dialog and waits for a STATE_ON broadcast, which fires
 * onEnabled and unregisters the receiver. The enablePending flag links a later requestEnable to
 * that open dialog. release() unregisters the receiver and drops the context, listener and
 * receiver; after that, every requestEnable returns without effect.
 */
package fr.sybenex.bewellconnect.zbase.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.dralerio.utils.Logs;

public class BluetoothStateMonitor {

    private static final String TAG = "s";

    /**
     * Holds the application context, not the Activity, so the monitor does not keep the Activity
     * alive; it is null after release().
     */
    private Context context;

    private BroadcastReceiver receiver;

    private BluetoothStateListener listener;

    /**
     * Set when the enable dialog is launched; cleared on STATE_ON, or when a follow-up
     * requestEnable finds Bluetooth still off.
     */
    private boolean enablePending = false;

    public static abstract class BluetoothStateListener {

        public abstract void onEnabled();

        public void onDisabled() { }
    }

    public BluetoothStateMonitor(Activity activity) {
        this(activity.getApplicationContext());
    }

    private BluetoothStateMonitor(Context context) {
        this.context = context;
        initReceiver();
    }

    private void initReceiver() {
        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast that arrives after release() sees a null context and is dropped.
                if (BluetoothStateMonitor.this.context == null) {
                    return;
                }
                Logs.d(TAG, "bluetooth state changed: " + intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1));

                if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_ON) {
                        // With no listener set, STATE_ON is ignored and the receiver stays
                        // registered.
                        if (listener != null) {
                            listener.onEnabled();
                            enablePending = false;
                            unregisterReceiver();
                        }
                    }
                }
            }
        };
    }

    private void registerReceiver() {
        if (this.context == null) {
            return;
        }
        // Unregistering first leaves exactly one registration, even when requestEnable is called
        // repeatedly.
        unregisterReceiver();
        context.registerReceiver(receiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    private void unregisterReceiver() {
        if (receiver != null && context != null) {
            try {
                context.unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // the receiver was not registered
            }
        }
    }

    public void release() {
        unregisterReceiver();
        this.context = null;
        this.listener = null;
        this.receiver = null;
    }

    public void requestEnable(BluetoothStateListener listener) {
        if (this.context == null) {
            return;
        }
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return;
        }
        registerReceiver();
        this.listener = listener;

        // A second call while the enable dialog is pending: if Bluetooth is still off, it reports
        // onDisabled; if it is on or turning on, the receiver stays registered to deliver onEnabled.
        if (enablePending) {
            if (!BluetoothAdapter.getDefaultAdapter().isEnabled()
                    && BluetoothAdapter.getDefaultAdapter().getState() != BluetoothAdapter.STATE_TURNING_ON) {
                listener.onDisabled();
                enablePending = false;
                unregisterReceiver();
            }
            return;
        }

        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Needed because context is an application context, which can start activities only in
            // a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            enablePending = true;
        } else {
            listener.onEnabled();
            // Bluetooth is already on, so the listener is told at once and the monitor is
            // released, which means this instance cannot be reused afterwards.
            release();
        }
    }

    public boolean isBluetoothEnabled() {
        return (BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled());
    }
}
