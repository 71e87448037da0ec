/*
 * Turns the result of a connected-device save into an RxJava Completable signal: a response
 * completes the emitter and an error fails it. Each signal is sent only while the emitter is not
 * disposed, so a save cancelled through cancelPending stays silent.
 */
package fr.sybenex.bewellconnect.mytensio.addmanualdata;

import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurementWSResponse;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.CompletableEmitter;

class SaveConnectedMeasurementListener extends DataOperationListener<TensioMeasurementWSResponse, Exception> {

    final CompletableEmitter emitter;

    SaveConnectedMeasurementListener(TensioManualDataSaver tensioManualDataSaver, CompletableEmitter e) {
        emitter = e;
    }

    @Override
    public void onDataSuccess(TensioMeasurementWSResponse measurement) {
        if (!emitter.isDisposed()) emitter.onComplete();
    }

    @Override
    public void onDataError(Exception e) {
        if (!emitter.isDisposed()) emitter.onError(e);
    }
}
