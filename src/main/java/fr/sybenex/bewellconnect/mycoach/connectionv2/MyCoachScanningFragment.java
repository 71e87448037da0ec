/*
 * Drives the tracker-search screen. On each resume it makes sure Bluetooth is on and permissions
 * are granted, then starts and binds the scan service, which reports back through the
 * ScanningListener methods. A single found device is connected at once. Several devices lead to a
 * round dialog offering cancel, a tracker chooser or a retry, and none or an error hands control
 * to the hosting activity's other screens. After a connection the device name and address are
 * saved and the activity shows its connected screen. The listener is detached in onPause and
 * reattached in onResume, and the binding and Bluetooth monitor are released in onDestroy.
 */
package fr.sybenex.bewellconnect.mycoach.connectionv2;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dralerio.dialogs.BaseDialog;
import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerType;
import fr.sybenex.bewellconnect.mycoach.dialogs.ManyPedometersDetectedDialog;
import fr.sybenex.bewellconnect.util2.DisplayUtils2;
import fr.sybenex.bewellconnect.zbase.ble.GooglePlayServicesChecker;
import fr.sybenex.bewellconnect.zbase.ble.BluetoothStateMonitor;
import fr.sybenex.bewellconnect.zbase.ble.PermissionRequester;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.dialogs.BaseRoundDialog;

import java.util.List;

import prideno.fr.bleframework.device.GenericDevice;

public class MyCoachScanningFragment extends BaseFragment implements ScanningListener {

    private static final String TAG = MyCoachScanningFragment.class.getSimpleName();
    /**
     * Fragment tag under which the multiple-trackers dialog is shown.
     */
    public static final String TAG_MULTIPLE_DEVICES = "TAG_MULTIPLE_DEVICES";

    private ProgressBar progressBar;

    private TextView labelView;

    /**
     * Set only by the service connection callbacks. onDestroy unbinds only while it is true, since
     * unbinding a connection that is not registered throws IllegalArgumentException.
     */
    private boolean serviceBound;
    /**
     * Binder of the scan service. It is null until the first connection and is not cleared in
     * onServiceDisconnected, so the null checks in onPause and onResume only tell whether a
     * connection ever happened.
     */
    private MyCoachScanBleService.ScanServiceBinder bleChecker;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logs.d(TAG, "onServiceConnected()");
            bleChecker = ((MyCoachScanBleService.ScanServiceBinder) service);
            serviceBound = true;
            // The listener is attached as soon as the binder arrives, so results sent before the
            // next onResume still reach this fragment.
            bleChecker.setScanListener(MyCoachScanningFragment.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logs.d(TAG, "onServiceDisconnected()");
            serviceBound = false;
        }
    };
    /**
     * Created in onCreateFinished and released in onDestroy; requireBluetooth depends on it, so
     * scanning cannot start before creation finishes.
     */
    private BluetoothStateMonitor scanBleChecker;

    /**
     * First step of the start-up chain: Bluetooth must be enabled, then permissions granted, and
     * only then does the action run. Refusing Bluetooth sends the user back to the main screen.
     */
    private void requireBluetooth(final Runnable action) {
        scanBleChecker.requestEnable(new BluetoothStateMonitor.BluetoothStateListener() {
            @Override
            public void onDisabled() {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
            }

            @Override
            public void onEnabled() {
                requestPermissions(action);
            }
        });
    }

    /**
     * A denial returns to the main screen, while a failed request shows the skip screen instead.
     */
    private void requestPermissions(final Runnable action) {
        PermissionRequester permissionRequester = GooglePlayServicesChecker.newPermissionRequester();
        permissionRequester.requestPermission(getActivity(), new PermissionRequester.PermissionCallback() {
            @Override
            public void onDenied() {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
            }

            @Override
            public void onFailed() {
                ((MyCoachConnectionActivity2) getActivity()).showSkipFragment();
            }

            @Override
            public void onGranted() {
                // The grant can arrive after the fragment was detached, so the action is dropped
                // when it is null or the fragment is no longer added.
                if (action != null && isAdded()) {
                    action.run();
                }
            }
        });
    }

    /**
     * Replaces any round dialog still showing with the tracker chooser. Picking a device follows
     * the same path as a single scan result, while cancelling or pressing back leaves for the main
     * screen.
     */
    private void showManyPedometersDialog(List<GenericDevice> devices) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        final ManyPedometersDetectedDialog chooser = ManyPedometersDetectedDialog.newInstance(devices);

        chooser.setListener(new ManyPedometersDetectedDialog.DeviceSelectionListener() {
            @Override
            public void onCancelled() {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
            }

            @Override
            public void onDeviceSelected(GenericDevice device) {
                onSingleDeviceFound(device);
            }
        });

        chooser.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public boolean onBackPress() {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
                return true;
            }
        });
        chooser.setRetainInstance(false);
        // Kept in the shared field so the next dialog dismisses this one before showing itself.
        dialog = chooser;
        chooser.show(getActivity());
    }

    /**
     * Buttons are indexed in label order: 0 cancels, 1 opens the tracker chooser with the same
     * device list, and 2 asks the activity to show scanning again. The message text depends on the
     * distance unit setting.
     */
    private void showMultiplePedometersChoice(List<GenericDevice> devices) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        final int[] dialogBtnLabels = {
                R.string.general_cancel,
                R.string.mycoach_go_to_trackers_list,
                R.string.retry_lbl
        };
        final List<GenericDevice> finalList = devices;
        int labelRes;
        int unitSystem = Dao.settings().getDistanceUnit();
        // 6 is the imperial unit system
        if (unitSystem == 6) {
            labelRes = R.string.mycoach_please_find_a_place_far_imperial;
        } else {
            labelRes = R.string.mycoach_please_find_a_place_far;
        }
        // Both the dialog and its buttons get corners of 4 dp converted to pixels.
        final int notificationCornerRadius = DisplayUtils2.fromDpToPx(4);

        final BaseRoundDialog.Builder builder = new BaseRoundDialog.Builder(getActivity(), Module.COACH);
        builder.setTitleRes(R.string.mycoach_multiple_pedometers_detected);
        builder.setMessageRes(labelRes);
        builder.addButtonsFromContext(getActivity(), dialogBtnLabels);
        builder.setCornerRadius(notificationCornerRadius);
        builder.setButtonCornerRadius(notificationCornerRadius);
        builder.setClickListener(new BaseRoundDialog.OnCompositeClickListener() {

            @Override
            public void onCompositeClick(DialogFragment dialog, int button) {
                switch (button) {
                    case 0:
                        // Close
                        ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
                        break;
                    case 1:
                        //Redirect to trackers list
                        showManyPedometersDialog(finalList);
                        break;
                    case 2:
                        // Retry
                        ((MyCoachConnectionActivity2) getActivity()).showScanning();
                        break;
                    default:
                        break;
                }
            }
        });

        final BaseRoundDialog dialog2 = builder.create();
        dialog2.setOnDismissListener(new BaseDialog.OnDismissListener() {
            @Override
            public void onDismiss() {

            }

            @Override
            public boolean onBackPress() {
                ((MyCoachConnectionActivity2) getActivity()).openMainAndFinish();
                return true;
            }
        });

        dialog = dialog2;
        dialog.show(getActivity().getFragmentManager(), TAG_MULTIPLE_DEVICES);
    }

    /**
     * Runs the Bluetooth and permission chain, then starts and binds the scan service. It is
     * called on every onResume.
     */
    private void startScanning() {
        requireBluetooth(new Runnable() {

            @Override
            public void run() {
                Logs.d(TAG, "run() " + hashCode());
                // The chain can finish after the fragment was detached, and starting the service
                // needs the activity.
                if (getActivity() == null || !isAdded()) {
                    return;
                }
                // The service connection passed here receives the binder in onServiceConnected,
                // which sets bleChecker and serviceBound.
                MyCoachScanBleService.startService(getActivity(), serviceConnection, null);
            }
        });
    }

    /**
     * The round dialog currently shown, if any. Both dialog builders dismiss it before showing a
     * new one.
     */
    private BaseRoundDialog dialog;

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        scanBleChecker = new BluetoothStateMonitor(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (serviceBound) {
            getActivity().unbindService(serviceConnection);
            serviceBound = false;
        }
        scanBleChecker.release();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mycoach_scanning_fragment;
    }

    @Override
    protected void linkUI() {
        super.linkUI();
        progressBar = (ProgressBar) views.get(R.id.pb_progress);
        labelView = (TextView) views.get(R.id.txt_label);
    }

    @Override
    public void onPause() {
        Logs.d(TAG, "onPause()");
        // Detaching the listener while paused keeps service callbacks from reaching the views or
        // the activity while the fragment is not in the foreground.
        if (bleChecker != null) {
            bleChecker.setScanListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.d(TAG, "onResume()");
        if (bleChecker != null) {
            bleChecker.setScanListener(this);
        }
        // Scanning restarts on each resume, and with it the Bluetooth and permission checks.
        startScanning();
    }

    @Override
    public void onSingleDeviceFound(GenericDevice device) {
        Logs.d(TAG, "onSingleDeviceFound()");
        // This relies on bleChecker being set, since device results reach this fragment only after
        // the service connected and registered it. The label then shows the wait message until
        // onDeviceConnected.
        bleChecker.connectDevice(device);
        labelView.setText(R.string.mycoach_please_wait);
    }

    @Override
    public void onMultipleDevicesFound(List<GenericDevice> devices) {
        Logs.d(TAG, "onMultipleDevicesFound() " + devices.size());
        ((MyCoachConnectionActivity2) getActivity()).showTrackerStatic();
        showMultiplePedometersChoice(devices);
    }

    @Override
    public void onNoDeviceFound() {
        Logs.d(TAG, "onNoDeviceFound()");
        ((MyCoachConnectionActivity2) getActivity()).showNoTrackerFound();
    }

    @Override
    public void updateProgress(int progress) {
        // Progress is treated as a percentage, so the bar's maximum is reset to 100 on each
        // update.
        progressBar.setMax(100);
        progressBar.setProgress(progress);
    }

    @Override
    public void onDeviceConnected(GenericDevice device) {
        Logs.d(TAG, "onConnected() ");
        // A null device is ignored and the screen stays as it is.
        if (device == null) return;
        String deviceName = device.displayName();
        String macAddress = device.getBleDevice().getAddress();
        Dao.coach().savePedometer(deviceName, macAddress);
        // The analytics event uses the PedometerType constant looked up from the name reported by
        // getBleDevice(), not the display name saved above.
        MixpanelTracker.getInstance().trackCoachConnect(PedometerType.getByName(device.getBleDevice().getName()).name());

        ((MyCoachConnectionActivity2) getActivity()).showTrackerConnected();

    }

    @Override
    public void onScanError() {
        Logs.d(TAG, "onReceivedFailOrGattError()");
        // An error shows a short toast, then hands over to the skip screen.
        Toast.makeText(getActivity(), R.string.general_error_occurred, Toast.LENGTH_SHORT).show();
        ((MyCoachConnectionActivity2) getActivity()).showSkipFragment();
    }
}
