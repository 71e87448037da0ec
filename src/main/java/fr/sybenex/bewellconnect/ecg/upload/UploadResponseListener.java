/*
 * Turns the data layer's success and error callbacks into completion or failure of one upload's
 * RxJava emitter.
 */
package fr.sybenex.bewellconnect.ecg.upload;

import fr.sybenex.bewellconnect.myecg.data.EcgMeasurementWSResponse;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.CompletableEmitter;

class UploadResponseListener extends DataOperationListener<EcgMeasurementWSResponse, Exception> {

    final CompletableEmitter emitter;

    UploadResponseListener(EcgUploader myEcgReportController, CompletableEmitter emitter) {

        super();
        this.emitter = emitter;
    }

    @Override
    public void onDataSuccess(EcgMeasurementWSResponse ecgMeasurementWSResponse) {

        // Results of cancelled uploads are dropped here instead of being signalled to a disposed
        // emitter.
        if (!emitter.isDisposed()) {
            emitter.onComplete();
        }
    }

    @Override
    public void onDataError(Exception exception) {

        // The exception reaches the Completable's error handler, which EcgUploader turns into a
        // detail-free onError.
        if (!emitter.isDisposed()) {
            emitter.onError(exception);
        }
    }
}
