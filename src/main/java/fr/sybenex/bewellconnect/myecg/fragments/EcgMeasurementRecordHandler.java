/*
 * Drives the download of stored ECG records from a connected device by reacting to listener
 * callbacks, keeping all progress state in the owning fragment. A record count starts the run. For
 * each record index, a written-exam callback appends an entry and a received-exam callback fills
 * in its timestamp and heart rate, then either requests the next index or finishes. On finishing
 * or cancelling, the measurements are saved, the sync screen is shown and the device is
 * disconnected.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.bluetooth.BluetoothGatt;
import android.os.Handler;
import android.os.Looper;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.application.MixpanelTracker;
import fr.sybenex.bewellconnect.ecg.device.EcgDataListener;
import fr.sybenex.bewellconnect.myecg.activities.EcgSyncActivity;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;

import prideno.fr.bleframework.data.ecg.ECGExamData;

class EcgMeasurementRecordHandler implements EcgDataListener {
    final EcgMeasurementFragment fragment;

    EcgMeasurementRecordHandler(EcgMeasurementFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onIntNotified(BluetoothGatt bluetoothGatt, int count) {
        Logs.d(EcgMeasurementFragment.TAG, "onGetRecordNumber,  count=" + count);
        MixpanelTracker.getInstance().trackEcgSync(count);
        fragment.loadSyncList();
        fragment.totalCount = count;
        if (count <= 0) {
            // No stored records: nothing is requested and the sync screen is opened directly.
            fragment.showActivity(EcgSyncActivity.class);
            if (fragment.ecgManager != null && fragment.ecgDevice != null) {
                fragment.ecgDevice.disconnect();
                fragment.ecgDevice = null;
            }
            return;
        }
        // Device indices start at 1: progressCount 1 requests the first record, and examData
        // starts empty for this run.
        fragment.showSyncDialog();
        fragment.progressCount = 1;
        fragment.examData = new ArrayList<>();
        fragment.ecgDevice.setGlucoseFlag(fragment.progressCount);
        fragment.updateSyncProgress();
    }

    @Override
    public void onEcgExamWritten(BluetoothGatt bluetoothGatt, ECGExamData data) {
        Logs.d(EcgMeasurementFragment.TAG, "onGetRecordWaveData-> noMeasureRequired=" + fragment.progressCount + ",  examData=" + data.toString());
        // If the fragment is paused, the device is dropped and this record is discarded, which
        // ends the run without saving.
        if (fragment.paused && fragment.ecgManager != null && fragment.ecgDevice != null) {
            fragment.ecgDevice.disconnect();
            fragment.ecgDevice = null;
            return;
        }
        // Appending here creates the slot that onEcgExamReceived later fills, so this callback
        // must arrive first for each index.
        fragment.examData.add(data);
        fragment.ecgDevice.setGlucoseValue(fragment.progressCount);
    }

    @Override
    public void onBytesReceived(BluetoothGatt bluetoothGatt, byte[] bytes) {
    }

    @Override
    public void onEcgExamReceived(BluetoothGatt bluetoothGatt, ECGExamData data) {
        Logs.d(EcgMeasurementFragment.TAG, "onGetRecord-> noMeasureRequired=" + fragment.progressCount + ",  exam=" + data.toString());
        if (fragment.paused && fragment.ecgManager != null && fragment.ecgDevice != null) {
            fragment.ecgDevice.disconnect();
            fragment.ecgDevice = null;
            return;
        }
        // Turns the 1-based progress into a list index: with progressCount 2, entry 1 gets this
        // exam's timestamp and heart rate.
        fragment.retryCount = fragment.progressCount - 1;
        ECGExamData newData = fragment.examData.get(fragment.retryCount);
        newData.setTimestamp(data.getTimestamp());
        newData.setHeartRate(data.getHeartRate());
        fragment.examData.set(fragment.retryCount, newData);
        // Example with totalCount 3: after record 1, progress becomes 2 and record 2 is requested.
        // After record 3, the test 3 > 3 fails and the else branch saves.
        if (fragment.totalCount > fragment.progressCount) {
            fragment.progressCount++;
            fragment.updateSyncProgress();
            // A cancellation is seen only between records, after the counter has moved on, and
            // whatever was collected so far is saved.
            if (fragment.syncCancelled) {
                fragment.saveMeasurements();
                fragment.syncDialog.dismiss();
                fragment.showActivity(EcgSyncActivity.class);
                if (fragment.ecgManager != null) {
                    fragment.ecgDevice.disconnect();
                    fragment.ecgDevice = null;
                }
                return;
            }
            // At the seventeenth record a stream is started first. The request for that record is
            // posted to the main thread five seconds later and reads progressCount at that moment.
            if (fragment.progressCount == 17) {
                fragment.ecgDevice.startStream();
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragment.ecgDevice.setGlucoseFlag(fragment.progressCount);
                    }
                }, 5000L);
            } else {
                fragment.ecgDevice.setGlucoseFlag(fragment.progressCount);
            }
        } else {
            // The last sync time is stored before saving, and every collected exam is logged.
            Dao.ecg().localDao().setLastSyncTime(System.currentTimeMillis());
            for (ECGExamData ecgExamData : fragment.examData) {
                Logs.e(EcgMeasurementFragment.TAG, ecgExamData.toString());
            }
            fragment.saveMeasurements();
            fragment.showActivity(EcgSyncActivity.class);
            if (fragment.ecgManager != null) {
                fragment.ecgDevice.disconnect();
                fragment.ecgDevice = null;
            }
        }
        if (fragment.syncCancelled) {
            fragment.syncDialog.dismiss();
        }
    }
}
