/*
 * Offers removal of the stored tracker: one click deletes it from the coach DAO, releases the live
 * device held by PedometerDeviceHolder and returns the activity to the connect-or-skip screen.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.bluetooth.BluetoothGatt;
import android.view.View;
import android.widget.Button;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.connection.PedometerDeviceHolder;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import prideno.fr.bleframework.device.GenericDevice;
import prideno.fr.bleframework.device.pedometer.pedometerVF.PedometerVF;

public class MyCoachRemoveTrackerFragment extends BaseFragment {

    private static final String TAG = MyCoachRemoveTrackerFragment.class.getSimpleName();

    private Button removeButton;

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_remove_tracker_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();

        removeButton = views.getButton(R.id.btn_remove);
    }

    @Override
    protected void setListeners() {
        super.setListeners();

        removeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Logs.d(TAG, "remove() ");

                Dao.coach().removePedometer();

                GenericDevice device = PedometerDeviceHolder.getInstance().getDevice();
                // Only a device in the connected GATT state is released; otherwise nothing is sent
                // and only the stored and held references are dropped.
                if (device != null && device.getConnectionState() == BluetoothGatt.STATE_CONNECTED) {
                    if (device instanceof PedometerVF) {
                        final PedometerVF pedometer = (PedometerVF) device;
                        // A PedometerVF is first told to unbind, and the disconnect waits for the
                        // unbind callback, which clears itself and disconnects whether or not the
                        // unbind succeeded.
                        pedometer.setPedometerVFGATTCallback(new FindPhoneGattCallback() {
                            @Override
                            public void onUnbindDevice(boolean success) {
                                Logs.d(TAG, "remove().onUnbindDevice");
                                pedometer.setPedometerVFGATTCallback(null);
                                device.disconnect();
                            }
                        });
                        pedometer.getCommandProvider().unbind();
                    } else {
                        device.disconnect();
                    }
                }
                // The holder is cleared and the screen changes right away, without waiting for the
                // unbind reply, which still reaches the device captured above.
                PedometerDeviceHolder.getInstance().setDevice(null);

                ((MyCoachConnectionActivity2) getActivity()).showSkipFragment();
            }
        });
    }
}
