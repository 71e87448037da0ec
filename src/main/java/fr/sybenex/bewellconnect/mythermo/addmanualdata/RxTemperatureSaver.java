/*
 * Sends a temperature reading to the web service through Dao.termo().saveTemperatureWS. Its
 * callback is wrapped in an RxJava Single, so the request starts on the io scheduler and the
 * result reaches a SaveResultListener on the Android main thread. Both save methods share one
 * Disposable field, and each call first disposes the previous subscription, so only the latest
 * request can report back. Manual saves read the profile id and monitoring key from the current
 * profile. Connected saves take these, plus the device serial and model, from the caller.
 */
package fr.sybenex.bewellconnect.mythermo.addmanualdata;

import fr.sybenex.bewellconnect.mythermo.data.TermoMeasurementWSResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Date;

public class RxTemperatureSaver implements TemperatureSaver {

    private final SaveResultListener listener;
    /**
     * Subscription of the request in flight; null before any save and after dispose().
     */
    private Disposable disposable;

    public RxTemperatureSaver(SaveResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void dispose() {
        // The null check lets dispose() run repeatedly or before any save, and clearing the field
        // leaves no stale handle for the next call.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    @Override
    public void saveTemperature(double temperature, Date date) {
        // Dispose any existing subscription
        dispose();

        // Bridges the callback-based DAO call into a Single; its Boolean is always true and only
        // signals completion.
        disposable = Single
                .create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) {
                        // The current profile is read when the Single is subscribed, on the io
                        // thread, and the reading is tagged "Manual Data" with no device serial or
                        // model.
                        Dao.termo().saveTemperatureWS(Dao.profile().getCurrentProfile().getId(),
                                Dao.profile().getCurrentProfile().getMonitoringKey(), date, temperature,
                                "Manual Data", null, null, new DataOperationListener<TermoMeasurementWSResponse, Throwable>() {
                                    @Override
                                    public void onDataSuccess(TermoMeasurementWSResponse object) {
                                        // Results that arrive after dispose() are dropped here, so
                                        // a discarded request never reaches the listener.
                                        if (!emitter.isDisposed()) {
                                            emitter.onSuccess(true);
                                        }
                                    }

                                    @Override
                                    public void onDataError(Throwable error) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(error);
                                        }
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> this.listener.onSuccess(),
                        error -> this.listener.onError()
                );
    }

    @Override
    public void saveConnectedTemperature(String profileId, String monitoringKey,
                                         double temperature, Date date,
                                         String deviceSerial, String model) {

        // Dispose any existing subscription
        dispose();

        // Same pipeline as saveTemperature, but the identity comes from the arguments and the
        // reading is tagged "Connected Device" with the device serial and model.
        disposable = Single
                .create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) {
                        Dao.termo().saveTemperatureWS(profileId,
                                monitoringKey, date, temperature,
                                "Connected Device", deviceSerial, model, new DataOperationListener<TermoMeasurementWSResponse, Throwable>() {
                                    @Override
                                    public void onDataSuccess(TermoMeasurementWSResponse object) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onSuccess(true);
                                        }
                                    }

                                    @Override
                                    public void onDataError(Throwable error) {
                                        if (!emitter.isDisposed()) {
                                            emitter.onError(error);
                                        }
                                    }
                                });
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> this.listener.onSuccess(),
                        error -> this.listener.onError()
                );
    }
}
