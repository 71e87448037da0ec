/*
 * Turns the result of a manual save into an RxJava Completable signal: a response completes the
 * emitter and an error fails it. Each signal is sent only while the emitter is not disposed, so a
 * cancelled save reports nothing.
 */
package fr.sybenex.bewellconnect.mytensio.addmanualdata;

import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurementWSResponse;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.CompletableEmitter;

class SaveMeasurementListener extends DataOperationListener<TensioMeasurementWSResponse, Exception> {

    final CompletableEmitter emitter;

    SaveMeasurementListener(TensioManualDataSaver tensioManualDataSaver, CompletableEmitter e) {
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
