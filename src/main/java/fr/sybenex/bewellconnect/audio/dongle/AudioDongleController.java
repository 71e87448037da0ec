package fr.sybenex.bewellconnect.audio.dongle;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dralerio.utils.Logs;
import com.velveria.tdlink.audiodecodelibrary.AudioConnection;
import com.velveria.tdlink.audiodecodelibrary.constant.Enums;
import com.velveria.tdlink.audiodecodelibrary.meter.record.CmdRecord;
import com.velveria.tdlink.audiolibrary.AudioController;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;

import java.util.Date;
import java.util.List;

import prideno.fr.bleframework.data.glucometer.GlucometerMeasurementData;

/**
 * For communication with the library that interacts with the audio dongle
 */
public class AudioDongleController {

    private static final String TAG = "a";
    private static final int FREQ = 16000;
    /**
     * Result listener from the library
     */
    private AudioConnection.ReadDataListener readDataListener;
    /**
     * Result listener from the library
     */
    private AudioConnection.audioConnectionListener connectionListener;
    /**
     * The library.
     * Delegates the calls to the library and hides the complexity below
     */
    private AudioController audioConnection;
    /**
     * Result listener from the library
     */
    private AudioController.HeadsetListener plugListener;
    /**
     * Saved ringer mode, -1 when nothing is saved
     */
    private int savedRingerMode = -1;
    /**
     * Saved music stream volume, -1 when nothing is saved
     */
    private int savedVolume = -1;
    /**
     * The receiver that intercepts the plugged dongle
     */
    private HeadsetPlugReceiver headsetReceiver;
    /**
     * The activity where the user interface is
     */
    private Activity activity;

    /**
     * The dongle's serial number
     */
    private String serialNo = "";

    /**
     * Callback to the user interface
     */
    private AudioDongleCallback callback;

    /**
     * Code for permissioning the AudioDongle
     */
    public static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 111;

    /**
     * Constructor
     */
    public AudioDongleController(Activity activity) {
        // Every listener and the receiver read this activity, so release() must run before the
        // activity goes away.
        this.activity = activity;

        //Creates the listeners handed to the library
        createListeners();
        //Register a receiver that catches the dongle being plugged in
        registerHeadsetReceiver();
    }

    /**
     * Convert a list of binary data in string format
     *
     * @param data      the data to be converted
     * @param maxLength the maximum number of elements to convert
     * @return the converted data, or an empty string if data is null
     */
    private String toBinaryString(List<Byte> data, int maxLength) {
        // Precondition: maxLength must not exceed data.size(), or get(i) throws. With data [5,
        // 255] and maxLength 2 the result is "101, 11111111".
        String result = "";
        if (data != null) {
            StringBuffer binaryString = new StringBuffer();
            for (int i = 0; i < maxLength; i++) {
                binaryString.append(Integer.toBinaryString(data.get(i) & 0xff));
                if (i != maxLength - 1)
                    binaryString.append(", ");
            }
            result = binaryString.toString();
        }
        return result;
    }

    /**
     * Report technical errors interpreted as codes and make them friendly
     *
     * @param codeError the number coming from the device
     */
    private void reportError(int codeError) {
        // The code and text arrays are parallel: a code found at index i shows the text at index
        // i. Codes not listed keep this fallback text.
        String errStr = "unknow error";
        int[] data = BWCApp.getAppContext().getResources().getIntArray(R.array.audio_error_nums);
        String[] strs = BWCApp.getAppContext().getResources().getStringArray(R.array.audio_errors);
        for (int i = 0; i < data.length; i++) {
            if (codeError == data[i]) {
                errStr = strs[i];
                break;
            }
        }
        log("OnError - err_no=" + codeError + ",  err_str=" + errStr);
        notifyMessage(errStr);
    }

    /**
     * Send a prompt to the user
     *
     * @param message the prompt
     */
    private void notifyMessage(String message) {
        // An empty message is never forwarded. Callers use this to skip prompts, and callback must
        // already be non-null.
        if (!message.isEmpty())
            callback.onMessage(message);
    }

    /**
     * Convert a list of data in HEX format string
     *
     * @param data      the data to be converted
     * @param maxLength the maximum number of elements to convert
     * @return the converted data, or an empty string if data is null
     */
    private String toHexString(List<Byte> data, int maxLength) {
        // Same precondition as toBinaryString. Bytes [10, -1] with maxLength 2 give "0a, ff".
        String result = "";
        if (data != null) {
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < maxLength; i++) {
                hexString.append(String.format("%02x", data.get(i)));
                if (i != maxLength - 1)
                    hexString.append(", ");
            }
            result = hexString.toString();
        }
        return result;
    }

    /**
     * Send logging messages to the user interface
     *
     * @param message the message to be logged
     */
    private void log(String message) {
        // Needs a non-null callback, so every listener checks callback before logging.
        Logs.e(TAG, message);
        callback.onLog(message);
    }

    /**
     * Initializes the dongle library
     */
    private void startAudioConnection() {
        // A new library instance is built on each call and replaces the field, after the previous
        // one is released.
        if (audioConnection != null) {
            audioConnection.release();
        }
        audioConnection = new AudioController(activity, plugListener, readDataListener, connectionListener);
        //Starts the library with the FREQ rate
        audioConnection.setSampleRate(FREQ);
    }

    /**
     * Saves the current ringer mode and volume, then switches the ringer to normal mode and raises
     * the music volume to its maximum
     */
    private void silenceRinger() {
        // Saves only once until restoreRinger resets the -1 marker. Repeated plug events then keep
        // the values from before the first plug.
        if (savedVolume == -1) {
            AudioManager manager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            savedRingerMode = manager.getRingerMode();
            savedVolume = manager.getStreamVolume(AudioManager.STREAM_MUSIC);

            manager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            manager.setStreamVolume(AudioManager.STREAM_MUSIC, manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
        }
    }

    /**
     * Activate the receiver that intercepts plugging in the dongle
     */
    private void registerHeadsetReceiver() {
        headsetReceiver = new HeadsetPlugReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        activity.registerReceiver(headsetReceiver, filter);
    }

    /**
     * Rebuild the local listeners
     */
    private void createListeners() {
        //The plug-in event of the dongle
        plugListener = new AudioController.HeadsetListener() {
            //Called when the dongle is unplugged
            @Override
            public void onHeadsetUnplugged() {
                // All listener callbacks return early once release() has cleared callback, and
                // also before setCallback is called.
                if (callback == null) return;

                log("onUnPlugged");
                audioConnection.stopAudio(true);
                audioConnection.stopPlayback();
                audioConnection.stopRecording();
                // Runs after the library calls so the saved ringer mode and volume come back once
                // the dongle is out.
                restoreRinger();
            }

            //Called when the dongle is plugged in
            @Override
            public void onHeadsetPlugged(String name, int micState) {
                if (callback == null) return;
                //Connects the library when a peripheral is plugged in
                log("onPlugged");
                audioConnection.startPlayback();
                audioConnection.startRecording();

                AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
                // Settings.Global.getInt throws when "zen_mode" is absent. In that case neither
                // the ringer change nor the toast happens, and power-on still follows.
                try {
                    // Only when the phone is neither silent nor in "do not disturb" mode
                    if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT
                            && Settings.Global.getInt(activity.getContentResolver(), "zen_mode") != 1
                            && Settings.Global.getInt(activity.getContentResolver(), "zen_mode") != 2
                            && Settings.Global.getInt(activity.getContentResolver(), "zen_mode") != 3) {
                        silenceRinger();
                    } else {
                        Toast.makeText(activity, activity.getString(R.string.mygluco_dongle_phone_mute), Toast.LENGTH_SHORT).show();
                    }
                } catch (Settings.SettingNotFoundException e) {
                    Logs.e(TAG, "setupLibraryListeners() ", e);
                }

                //Powers on the dongle once the library is ready
                audioConnection.registerCallback(new AudioController.ResultCallback() {
                    @Override
                    public void onResult(boolean flag) {
                        if (callback == null) return;
                        // callback is checked again because this runs later, possibly after
                        // release().
                        log(" mAudioConn.preparePowerOn -> mAudioConn  - flag=" + audioConnection.startAudio(true));
                    }
                });
            }
        };

        //Raw data and commands received from the dongle
        readDataListener = new AudioConnection.ReadDataListener() {
            //Data callback
            @Override
            public void onReceive(short[] data, int reqRead) {
                if (callback == null) return;
                log("onReceive - data=" + data.toString() + ",  len=" + reqRead);
            }

            //Callback for commands received from the dongle
            @Override
            public void onReceiveCommand(List<Byte> commandArray) {
                if (callback == null) return;
                log("onReceiveCommand - list=" + commandArray.toString());
                // Only the first 8 bytes are formatted, so a command list shorter than 8 throws
                // here.
                String hexStr = toHexString(commandArray, 8);
                String binStr = toBinaryString(commandArray, 8);
                log("onReceiveCommand - hexStr=" + hexStr + ",  binStr=" + binStr);
            }
        };

        //Measurement events from the dongle
        connectionListener = new AudioConnection.audioConnectionListener() {
            //Callback responsible for informing the user if the blood sample is applied correctly to the glucometer
            @Override
            public void OnBgmMeasuring(int curMeasureStatus) {
                if (callback == null) return;

                log("OnBgmMeasuring - status=" + curMeasureStatus);

                // Only statuses 0 and 2 reach the user, as localized prompts. Statuses 1, 3, 4 and
                // 5 are only logged. Unknown statuses leave this empty, so notifyMessage sends
                // nothing.
                String status = "";
                switch (curMeasureStatus) {
                    case 0:
                        status = "blood is applied";
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = " + status);
                        status = activity.getResources().getString(R.string.mygluco_dongle_processing);
                        break;
                    case 1:
                        status = "strip is removed before measurement";
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = " + status);
                        return;
                    case 2:
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = please apply blood");
                        status = activity.getResources().getString(R.string.mygluco_doungle_apply_blood);
                        break;
                    case 3:
                        status = "error handler";
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = " + status);
                        return;
                    case 4:
                        status = "timeout";
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = " + status);
                        return;
                    case 5:
                        status = "stop measure";
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = " + status);
                        return;
                    default:
                        log("OnBgmMeasuring - status=" + curMeasureStatus + " = error handling");
                        break;
                }
                notifyMessage(status);
            }

            //Currently, this functionality is not used
            @Override
            public void OnBpMeasureResult(CmdRecord result) {
            }

            //Called when a code card is inserted
            @Override
            public void OnCodeCard() {
                if (callback == null) return;
                log("OnCodeCard");
            }

            //Called when the code card is removed
            @Override
            public void OnCodeCardRemove() {
                if (callback == null) return;
                log("OnCodeCardRemove");
            }

            //Callback for communicating errors from the device
            @Override
            public void OnError(int errorCode) {
                if (callback == null) return;

                log("OnError - err_no=" + errorCode);

                reportError(errorCode);
                // Empty, so nothing is sent: reportError has already delivered the message.
                notifyMessage("");
                //Restarting the dongle after an error has occurred
                audioConnection.stopAudio(true);
                audioConnection.stopPlayback();
                // The Handler binds to the Looper of the thread running OnError. The 1000 ms delay
                // passes before the next call.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // release() may have run during the delay, so this exits without touching
                        // the cleared connection.
                        if (callback == null) return;
                        audioConnection.startPlayback();
                    }
                }, 1000L);
            }

            @Override
            public void OnFWVersion(int version, boolean state) {
            }

            //Resulting code from the library after startup
            @Override
            public void OnProjectCode(String projectCode) {
                if (callback == null) return;
                log("OnProjectCode - projCode=" + projectCode);
                notifyMessage(activity.getResources().getString(R.string.mygluco_dongle_insert));
            }

            //Temperature read from the device
            @Override
            public void OnReadTemperatureValue(float temp) {
                if (callback == null) return;
                log("OnReadTemperatureValue - temp=" + temp);
            }

            //Callback with the value read from the device
            @Override
            public void OnReadValue(float value, int hctValue, int hbValue, Enums.BloodGlucoseType type) {
                if (callback == null) return;
                log("OnReadValue - value=" + value + ",  hctValue=" + hctValue + ",  hbValue=" + hbValue + ",  type=" + type);
                // The measurement carries the serial last stored by OnSerialNo, or the initial
                // value if none has arrived yet.
                GlucometerMeasurementData result = new GlucometerMeasurementData(serialNo, 0L);
                // Truncated toward zero: a reading of 105.7 is stored as 105.
                result.setGlucose((int) value);
                // Timestamp comes from the phone clock when the value is received.
                result.setTimestamp(new Date().getTime());

                callback.onMeasurement(result);
            }

            //Callback with the serial number received from the device
            @Override
            public void OnSerialNo(String serialNo) {
                if (callback == null) return;
                log("OnSerialNo - serialNo=" + serialNo);
                // Qualified because the parameter shadows the field.
                AudioDongleController.this.serialNo = serialNo;
            }

            @Override
            public void OnStripInsert() {
                if (callback == null) return;
                log("OnStripInsert");
            }

            //Callback with the type of the strip inserted into the device
            @Override
            public void OnStripType(int port, Enums.BloodGlucoseType type, boolean isCodeCard) {
                if (callback == null) return;
                log("OnStripType - codeNum=" + port + ",  type=" + type + ",  isCodeCard=" + isCodeCard);
            }
        };
    }

    /**
     * Restores the saved ringer mode and music volume
     */
    private void restoreRinger() {
        // The -1 marker means nothing was saved, which makes a second call do nothing. Volume and
        // ringer mode are restored together and then both cleared.
        if (savedVolume != -1) {
            AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
            audioManager.setRingerMode(savedRingerMode);
            savedVolume = -1;
            savedRingerMode = -1;
        }
    }

    /**
     * Release resources needed for the library to work
     */
    public void release() {
        // Unregistered first so no plug event can start a new connection while the rest is
        // released.
        if (headsetReceiver != null && activity != null) {
            try {
                activity.unregisterReceiver(headsetReceiver);
            } catch (Exception e) {
                // The receiver may already be unregistered
            }
        }
        if (audioConnection != null) {
            audioConnection.stopPlayback();
            audioConnection.stopRecording();
            // Must run while activity is still set, because restoreRinger uses it to reach
            // AudioManager.
            restoreRinger();
            audioConnection.release();
            audioConnection = null;
        }

        // After this every listener and the receiver ignore events. The controller can't be
        // restarted, since the receiver and listeners are gone.
        callback = null;
        readDataListener = null;
        connectionListener = null;
        audioConnection = null;
        plugListener = null;
        activity = null;
    }

    /**
     * Handles the result of the record audio permission request
     *
     * @see android.app.Activity#onRequestPermissionsResult(int, String[], int[])
     */
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // The activity must forward its result here, because this code is the one passed to
            // requestPermissions below.
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Only the first result is checked, since the request asks for RECORD_AUDIO
                    // alone.
                    startAudioConnection();

                } else {

                    Logs.d(TAG, "DENIED selection");
                }
                return;
            }
        }
    }

    /**
     * User interface callback setter for library results
     */
    public void setCallback(AudioDongleCallback callback) {
        this.callback = callback;
    }

    /**
     * Callbacks for library results
     */
    public interface AudioDongleCallback {
        /**
         * Callback when a measurement is obtained from the device (the result)
         */
        void onMeasurement(GlucometerMeasurementData data);

        /**
         * Callback for logging library activities
         */
        void onLog(String message);

        /**
         * Callback for user prompting
         */
        void onMessage(String message);
    }

    /**
     * Catchment receiver for dongle plugging in
     */
    private class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (callback == null) return;
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // A missing extra defaults to -1 and falls into the default branch. Only state 1
                // starts anything.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Logs.d(TAG, "Headset is unplugged");
                        break;
                    case 1:
                        Logs.d(TAG, "Headset is plugged");

                        // The connection starts here only when permission is already granted.
                        // Otherwise it starts in onRequestPermissionsResult after the user
                        // accepts.
                        int permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO);
                        switch (permissionCheck) {
                            case PackageManager.PERMISSION_GRANTED:
                                Logs.d(TAG, "GRANTED");
                                ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.RECORD_AUDIO);
                                startAudioConnection();
                                break;
                            case PackageManager.PERMISSION_DENIED:
                                Logs.d(TAG, "DENIED");
                                // Asynchronous: the answer arrives through the activity's
                                // onRequestPermissionsResult with
                                // PERMISSIONS_REQUEST_RECORD_AUDIO.
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.RECORD_AUDIO},
                                        PERMISSIONS_REQUEST_RECORD_AUDIO);
                                break;
                        }
                        break;
                    default:
                        Logs.d(TAG, "I have no idea what the headset state is");
                }
            }
        }
    }

}
