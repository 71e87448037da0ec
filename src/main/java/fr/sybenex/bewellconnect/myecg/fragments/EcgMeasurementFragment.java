/*
 * Runs the ECG measurement screen. It keeps the shared EcgManager and registers a connection
 * listener and a producer listener, both of which fill the ecgDevice field. The UI switches
 * between a blinking Bluetooth "connecting" state and a ready state that shows the real-time and
 * sync controls. setListeners does the first manager setup and builds the sync dialog; onResume,
 * page selection and setMenuVisibility(true) redo the setup through initEcgManager. onPause and
 * setMenuVisibility(false) cancel sync, dismiss the dialog and drop the device. Package-private
 * helpers share examData, syncList and the progress counters for showing, updating and persisting
 * synchronised measurements.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dralerio.fragments.BaseFragment;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.ecg.device.ConnectionListener;
import fr.sybenex.bewellconnect.ecg.device.DeviceProducerListener;
import fr.sybenex.bewellconnect.ecg.device.EcgDevice;
import fr.sybenex.bewellconnect.ecg.device.EcgManager;
import fr.sybenex.bewellconnect.ecg.device.EcgSubscriptions;
import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.myecg.activities.EcgMainActivity;
import fr.sybenex.bewellconnect.myecg.holders.ECGSyncData;
import fr.sybenex.bewellconnect.myecg.views.SyncProgressDialog;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.fragments.OnPageSelectedListener;

import java.util.ArrayList;
import java.util.Date;

import prideno.fr.bleframework.data.GenericDeviceData;
import prideno.fr.bleframework.data.ecg.ECGExamData;

public class EcgMeasurementFragment extends BaseFragment implements OnPageSelectedListener {

    /**
     * Used as the subscription key with both the manager and the host activity, so unsubscribing
     * with it removes exactly what this fragment registered.
     */
    public static final String TAG = EcgMeasurementFragment.class.getSimpleName();
    private static final int MAGIC_NUMBER_OF_MEASUREMENT = 17;
    private static final long DELAY_BETWEEN_MEASUREMENTS = 5000;

    SyncProgressDialog syncDialog;
    EcgDevice ecgDevice;
    ArrayList<ECGExamData> examData;
    private ArrayList<ECGSyncData> syncList;
    /**
     * Starts true and is set false in setListeners, so setMenuVisibility(true) re-initialises the
     * manager only after setListeners has run at least once.
     */
    private boolean initialized = true;
    /**
     * Holds the duplicate check result for the measurement currently being examined in
     * saveMeasurements; it is overwritten on each loop pass.
     */
    private Boolean alreadySaved = false;
    /**
     * Set true by pause, by the fragment being hidden, and by the dialog close button; only a sync
     * button click clears it.
     */
    boolean syncCancelled = false;
    boolean paused = false;
    /**
     * totalCount and progressCount fill the two placeholders of the in-progress message in
     * updateSyncProgress, in the order progress, then total.
     */
    int totalCount;
    int progressCount;
    int retryCount;
    EcgManager ecgManager;

    public static EcgMeasurementFragment newInstance() {
        return new EcgMeasurementFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.myecg_measurement_fragment;
    }

    @Override
    protected void onCreateFinished() {
        super.onCreateFinished();
        // Adds the keep-screen-on flag to the host activity's window, so the display stays on
        // while measurements are being taken.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showCurrentDate();
        // Dereferences ecgManager, which is assigned only in setListeners and initEcgManager.
        setUpBluetoothConnection();
    }

    @Override
    public void onDestroyView() {
        Logs.d(TAG, "onDestroyView");
        super.onDestroyView();
        // Removes this fragment's TAG from both the activity's subscriptions and the manager's
        // subscriptions, and then destroys the manager whenever one exists.
        if (getActivity() != null && getActivity() instanceof EcgSubscriptions) {
            ((EcgSubscriptions) getActivity()).unsubscribe(TAG);
            ecgManager.unsubscribe(TAG);
        }
        if (ecgManager != null) {
            ecgManager.onDestroy();
        }
    }

    @Override
    public void onPageSelected(int pos) {
        // Only page position 2 re-runs onResume, which restarts the connecting animation and the
        // manager setup.
        if (pos == 2) {
            onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logs.d(TAG, "onPause");
        syncCancelled = true;
        paused = true;
        if (syncDialog != null && syncDialog.isShowing()) {
            syncDialog.dismiss();
        }
        // The device is dropped so that the next sync click looks it up again from the manager
        // instead of reusing a disconnected one.
        if (ecgManager != null && ecgDevice != null) {
            ecgDevice.disconnect();
            ecgDevice = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.d(TAG, "rt resumed");
        paused = false;
        // Every resume goes back to the connecting state and re-runs initEcgManager, which
        // replaces the producer listener with a fresh one.
        startBluetoothAnimation();
        initEcgManager();
    }

    private void setUpBluetoothConnection() {
        Logs.d(TAG, ".setUpBluetoothConnection");
        // Without a producer listener the UI is left as it is. With a listener and no device, the
        // connecting animation plays; with a device, the ready controls appear.
        if (ecgManager.getProducerListener() != null) {
            if (ecgManager.getEcgDevice() == null) {
                startBluetoothAnimation();
            } else {
                enableStartRealTimeBtn();
            }
        }
    }

    private void initEcgManager() {
        // EcgManager.init needs a live activity, so a detached or finishing one skips setup
        // entirely.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        EcgManager.init(getActivity());
        ecgManager = EcgManager.getEcgManager();
        ecgManager.initBle();
        // Must run after initBle on the freshly fetched manager, because it installs and
        // subscribes the producer listener on that instance.
        connectEcgDevice();
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        EcgManager.init(getActivity());
        ecgManager = EcgManager.getEcgManager();
        ecgManager.initBle();
        initialized = false;
        // On a connection error the old manager is destroyed and setup is queued on the UI thread.
        // A successful connection only records the device, without changing the UI.
        ecgManager.setConnectionListener(new ConnectionListener() {
            @Override
            public void onConnectionError(Exception error) {
                Logs.d(TAG, ".onConnectionError");
                // The old manager is destroyed first, so the block below, whether run at once or
                // queued, re-initialises after it.
                if (ecgManager != null) {
                    ecgManager.onDestroy();
                }
                if (getActivity() != null) {
                    getActivity().runOnUiThread(() -> {
                        startBluetoothAnimation();
                        initEcgManager();
                    });
                }
            }

            @Override
            public void onDeviceConnected(EcgDevice mEcgDevice) {
                Logs.d(TAG, ".onDeviceConnected");
                if (ecgDevice != null) {
                    ecgDevice = null;
                }
                // Keeps the newest connected device; the sync button falls back to the manager's
                // device whenever this field is null.
                ecgDevice = mEcgDevice;
            }
        });

        connectEcgDevice();
        // Subscribes the producer listener that connectEcgDevice has just installed, under this
        // fragment's TAG.
        ecgManager.subscribe(TAG, ecgManager.getProducerListener());
        views.get(R.id.iv_start).setOnClickListener((View v) -> {
            // The Bluetooth icon is hidden only by enableStartRealTimeBtn, so real-time recording
            // can start only from the ready state. It opens EcgRealTimeFragment with
            // orientationPortrait set to false.
            if (views.getImageView(R.id.iv_bluetooth).getVisibility() != View.VISIBLE) {
                MixpanelTracker.getInstance().trackEvent("MYECG_REALTIME");
                showFragment(EcgRealTimeFragment.newInstance(false));
            }
        });

        if (getActivity() instanceof EcgSubscriptions) {
            ((EcgSubscriptions) getActivity()).subscribe(TAG, ecgManager.getProducerListener());
            ecgManager.subscribe(TAG, ecgManager.getProducerListener());
        }

        views.get(R.id.btn_synchronize).setOnClickListener((View v) -> {
            Logs.d(TAG, "sync btn= " + this.toString() + ",  " + getActivity().toString());
            // Each click clears the cancel flag and then resolves the device, first from the field
            // and then from the manager; with no device the click does nothing.
            syncCancelled = false;
            if (ecgDevice == null) {
                if (ecgManager != null) {
                    ecgDevice = ecgManager.getEcgDevice();
                }
            }
            if (ecgDevice == null) {
                return;
            }
            // The record handler, which receives this fragment, is attached to the device resolved
            // above. The device re-read from the manager is then the one told to stopMeasurement.
            ecgDevice.setDataListener(new EcgMeasurementRecordHandler(this));
            if (ecgDevice != null) {
                ecgDevice = ecgManager.getEcgDevice();
                ecgDevice.stopMeasurement();
            } else if (ecgDevice == null) {
                if (ecgManager != null) {
                    ecgDevice = ecgManager.getEcgDevice();
                }
            }
        });
        // The dialog is built once, with zero-of-zero progress. showSyncDialog shows it later, and
        // every switch to the connecting state dismisses it.
        syncDialog = SyncProgressDialog.show(getActivity(),
                getString(R.string.myecg_sync_in_progress_header),
                getString(R.string.myecg_sync_in_progress_body, 0, 0),
                null,
                false
        );
        syncDialog.findViewById(R.id.iv_close)
                .setOnClickListener(view -> {
                    // Closing only flags cancellation and switches the text to the cancelled
                    // messages; the dialog itself stays open.
                    if (syncDialog.isShowing()) {
                        Logs.d(TAG, "cancel sync from activity");
                        syncCancelled = true;
                        syncDialog.setMessages(getString(R.string.myecg_sync_canceled_header),
                                getString(R.string.myecg_sync_canceled_body));
                    }
                });
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Logs.d(TAG, "setMenuVisibility,   menuVisible=" + menuVisible);
        // Being hidden does everything onPause does, then resets the ECG session on the host,
        // which is cast to EcgMainActivity, and returns to the connecting state.
        if (!menuVisible) {
            syncCancelled = true;
            paused = true;
            if (syncDialog != null && syncDialog.isShowing()) {
                syncDialog.dismiss();
            }
            if (ecgManager != null && ecgDevice != null) {
                ecgDevice.disconnect();
                ecgDevice = null;
            }
            if (getActivity() != null) {
                ((EcgMainActivity) getActivity()).resetEcgSession();
                startBluetoothAnimation();
            }
        } else {
            paused = false;
            // Becoming visible re-initialises only while attached and only once setListeners has
            // cleared the initialized flag.
            if (getActivity() != null && !initialized) {
                initEcgManager();
            }
        }
    }

    private void connectEcgDevice() {
        ecgManager.setProducerListener(new DeviceProducerListener() {
            @Override
            public EcgDevice getEcgDevice() {
                Logs.d(TAG, ".getEcgDevice");
                enableStartRealTimeBtn();
                return ecgDevice;
            }

            @Override
            public void onHaveEcgDevice(final EcgDevice mEcgDevice) {
                Logs.d(TAG, ".onHaveEcgDevice");
                ecgDevice = mEcgDevice;
                enableStartRealTimeBtn();
            }

            @Override
            public void onError(Exception error) {
                Logs.d(TAG, ".onError");
                Logs.e(TAG, error.toString());
                // On a producer error the device is disconnected and cleared, and initEcgManager
                // then installs a new producer listener in place of this one.
                if (ecgManager != null && ecgDevice != null) {
                    ecgDevice.disconnect();
                    ecgDevice = null;
                }
                startBluetoothAnimation();
                initEcgManager();
            }
        });
        ecgManager.subscribe(TAG, ecgManager.getProducerListener());
    }

    private void showCurrentDate() {
        views.getTextView(R.id.tv_date).setText(DateUtils2.getOficialDateFormat(new Date(System.currentTimeMillis())));

    }

    /**
     * Connecting state: shows the blinking Bluetooth icon and the play background, hides the sync
     * controls and dismisses any open sync dialog. The animation starts only while attached.
     */
    private void startBluetoothAnimation() {
        Logs.d(TAG, ".startBluetoothAnimation");
        views.getTextView(R.id.txt_info).setText(R.string.myecg_info_ecg_ble_establish_connection);
        views.get(R.id.iv_play_bg).setVisibility(View.VISIBLE);
        views.get(R.id.iv_bluetooth).setVisibility(View.VISIBLE);
        views.get(R.id.container_btn_sync).setVisibility(View.GONE);
        dismissSyncDialog();
        if (getActivity() != null) {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.blinking);
            views.getImageView(R.id.iv_bluetooth).startAnimation(anim);
        }
    }

    private void dismissSyncDialog() {
        if (syncDialog != null) {
            syncDialog.dismiss();
        }
    }

    /**
     * Ready state, the reverse of startBluetoothAnimation. The info text is parsed from an HTML
     * string resource, and only while attached, because getResources needs a context.
     */
    private void enableStartRealTimeBtn() {
        Logs.d(TAG, ".enableStartRealTimeBtn");
        views.get(R.id.iv_play_bg).setVisibility(View.GONE);
        views.get(R.id.iv_bluetooth).setVisibility(View.GONE);
        views.get(R.id.container_btn_sync).setVisibility(View.VISIBLE);
        views.get(R.id.iv_bluetooth).clearAnimation();
        if (getActivity() != null) {
            views.getTextView(R.id.txt_info).setText(Html.fromHtml(getResources().getString(R.string.myecg_measurement_info)));
        }
    }

    void showSyncDialog() {
        // Posted to the UI thread so it can be called from device callback threads. Like
        // updateSyncProgress, it needs the fragment to be attached.
        getActivity().runOnUiThread(() -> {
            if (syncDialog != null) {
                syncDialog.show();
            }
        });
    }

    void updateSyncProgress() {
        getActivity().runOnUiThread(() -> {
            if (syncDialog != null) {
                syncDialog.setMessages(getString(R.string.myecg_sync_in_progress_header),
                        getString(R.string.myecg_sync_in_progress_body, progressCount, totalCount));
            }
        });
    }

    void saveMeasurements() {
        // Each exam whose timestamp is not yet stored, to the second, is wrapped in ECGSyncData
        // with the device address and name and appended to syncList. The whole list is then saved.
        // examData, syncList and ecgDevice must be non-null, so loadSyncList has to run first.
        for (ECGExamData measure : examData) {
            alreadySaved = hasMeasurementAt(measure.getTimestamp());
            if (alreadySaved != null && !alreadySaved) {
                Logs.d(TAG, " -SAVE MEASURE");
                ECGSyncData data = new ECGSyncData(measure);
                data.setDeviceMac(ecgDevice.getAddress());
                data.setDeviceModel(ecgDevice.getName());
                syncList.add(data);
            } else {
                Logs.d(TAG, " -SKIP SAVE MEASURE");
            }
        }
        EcgDao dao = (EcgDao) Dao.ecg().localDao();
        dao.saveSyncData(syncList);
    }

    void loadSyncList() {
        // The empty list is replaced right away by the list read from the DAO, so syncList ends up
        // holding whatever getSyncData returns.
        if (syncList == null) {
            syncList = new ArrayList<>();
        }
        EcgDao dao = (EcgDao) Dao.ecg().localDao();
        syncList = dao.getSyncData();
    }

    private void showFragment(BaseFragment fragment) {
        // Replaces the pager container, and both the fragment and the back-stack entry use
        // EcgRealTimeFragment's TAG, so Back returns here.
        getFragmentManager().beginTransaction().
                replace(R.id.container_pager, fragment, EcgRealTimeFragment.TAG).
                addToBackStack(EcgRealTimeFragment.TAG).commit();
    }

    /**
     * Reads all stored sync data on every call and returns true on the first entry from the same
     * second. For example, 12345678 and 12345999 both divide to 12345 and count as a match.
     */
    private boolean hasMeasurementAt(long timeStamp) {
        boolean result = false;
        EcgDao dao = (EcgDao) Dao.ecg().localDao();
        ArrayList<ECGSyncData> syncData = dao.getSyncData();
        if (!ListUtils.isEmpty(syncData)) {
            for (GenericDeviceData data : syncData) {
                // timestamps are compared to the second
                if (timeStamp / 1000 == data.getTimestamp() / 1000) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

}
