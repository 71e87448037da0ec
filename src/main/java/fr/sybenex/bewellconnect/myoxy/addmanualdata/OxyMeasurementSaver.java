/*
 * Grades each SpO2 and pulse value against the current profile's goal tables and wraps them as two
 * Measurements, each with a code, a unit and the lowercased grade name. The values are then posted
 * through Dao.oxy().saveOxyMeasurementWS inside an RxJava Single. The Single bridges the
 * callback-based call, subscribes on the io scheduler and delivers on the Android main thread to
 * the SaveResultListener as onSuccess or onSaveError. Each save first disposes the previous
 * subscription, so at most one is tracked. The manual path takes id and monitoring key from the
 * current profile and tags the source "Manual Data"; the device path receives them as arguments,
 * adds device name and serial number, and tags "Connected Device".
 */
package fr.sybenex.bewellconnect.myoxy.addmanualdata;

import fr.sybenex.bewellconnect.goals.MeasurementColor;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.goals.oxygen.GoalGradingTable;
import fr.sybenex.bewellconnect.myoxy.data.Measurements;
import fr.sybenex.bewellconnect.myoxy.data.OxyMeasurementWSResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class OxyMeasurementSaver implements ManualDataSaver {

    private final SaveResultListener listener;
    /**
     * Subscription of the latest save; null before the first save and after dispose.
     */
    private Disposable disposable;

    public OxyMeasurementSaver(SaveResultListener listener) {
        this.listener = listener;
    }

    /**
     * Cancels delivery of a pending result. Because the field is then nulled, a second call does
     * nothing.
     */
    public void dispose() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void saveManualOxyData(final int spo2, final int pulse, final Date date) {
        // If a previous save is still running, its result is dropped, and only this call reaches
        // the listener.
        dispose();
        MeasurementColor oxygenColor = new GoalGradingTable(Dao.profile().getCurrentProfile()).getColor(spo2);
        MeasurementColor pulseColor = new HeartRateGoals(Dao.profile().getCurrentProfile()).getColor(pulse);
        // SpO2 always comes first and pulse second; each grade is stored as the MeasurementColor
        // constant's name in lower case.
        final Measurements[] measurements =
                new Measurements[]{new Measurements("OBS_SPO2", spo2, "%", oxygenColor.name().toLowerCase()),
                        new Measurements("OBS_HEART_RATE_OXI", pulse, "/min", pulseColor.name().toLowerCase())};
        // The Dao call starts on an io thread, and the listener runs on the main thread so the
        // activity can touch its views. Any error reaches onSaveError without its details.
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                Dao.oxy().saveOxyMeasurementWS(Dao.profile().getCurrentProfile().getId(), Dao.profile().getCurrentProfile().getMonitoringKey(),
                        date, measurements, "Manual Data", null, null, new DataOperationListener<OxyMeasurementWSResponse, Throwable>() {
                            @Override
                            public void onDataSuccess(OxyMeasurementWSResponse data) {
                                // After dispose the emitter reports disposed, so a late web answer
                                // is ignored instead of being delivered.
                                if (!emitter.isDisposed())
                                    emitter.onSuccess(true);
                            }

                            @Override
                            public void onDataError(Throwable error) {
                                if (!emitter.isDisposed())
                                    emitter.onError(error);
                            }
                        });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rez -> listener.onSuccess(), error -> listener.onSaveError());
    }

    @Override
    public void saveConnectedDeviceData(String id, String monitoringKey, int spo2, int pulse, Date date, String deviceName, String serialNumber) {
        // This is the same flow as the manual save, except that the identity comes from the caller
        // and the device details are forwarded.
        dispose();
        MeasurementColor oxygenColor = new GoalGradingTable(Dao.profile().getCurrentProfile()).getColor(spo2);
        MeasurementColor pulseColor = new HeartRateGoals(Dao.profile().getCurrentProfile()).getColor(pulse);
        final Measurements[] measurements =
                new Measurements[]{new Measurements("OBS_SPO2", spo2, "%", oxygenColor.name().toLowerCase()),
                        new Measurements("OBS_HEART_RATE_OXI", pulse, "/min", pulseColor.name().toLowerCase())};
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(final SingleEmitter<Boolean> emitter) throws Exception {
                Dao.oxy().saveOxyMeasurementWS(id, monitoringKey, date, measurements, "Connected Device", deviceName,
                        serialNumber, new DataOperationListener<OxyMeasurementWSResponse, Throwable>() {
                            @Override
                            public void onDataSuccess(OxyMeasurementWSResponse data) {
                                if (!emitter.isDisposed())
                                    emitter.onSuccess(true);
                            }

                            @Override
                            public void onDataError(Throwable error) {
                                if (!emitter.isDisposed())
                                    emitter.onError(error);
                            }
                        });

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(rez -> listener.onSuccess(), error -> listener.onSaveError());
    }

}
