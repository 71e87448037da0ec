/*
 * Sends one ECG measurement and its report settings to the server through Dao.ecg() and reports
 * the outcome to an UploadCallback. upload first cancels any earlier upload. It then builds an
 * EcgMeasurementWS from its arguments plus the user's weight and length unit labels and the
 * lower-cased language key. The request is wrapped in a Completable whose emitter
 * UploadResponseListener completes or fails. Only one upload is tracked at a time, and disposing
 * it makes a late response reach neither callback.
 */
package fr.sybenex.bewellconnect.ecg.upload;

import fr.sybenex.bewellconnect.myecg.data.EcgMeasurementWS;
import fr.sybenex.bewellconnect.mythermo.PdfDataSettings;
import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

public class EcgUploader {

    private UploadCallback callback;
    /**
     * Subscription of the request in flight, or null when none is tracked.
     */
    private Disposable pendingUpload;

    public EcgUploader(UploadCallback callback) {

        this.callback = callback;
    }

    public void cancelUpload() {

        if (pendingUpload != null) {

            // After dispose, the listener's isDisposed check is true, so a later response is
            // dropped.
            pendingUpload.dispose();
            pendingUpload = null;
        }
    }

    public void upload(String patientId,
                       String selfMonitoringId,
                       String source,
                       long acquisitionDateTime,
                       String comment,
                       double meanTemperature,
                       String conclusionCoordinated,
                       String conclusionUncoordinated,
                       String conclusion,
                       byte[] imgData) {

        // A new upload replaces any earlier one, whose result is then lost.
        cancelUpload();

        // Only "Connected Device", in any letter case, maps to CONNECTED_DEVICE; every other
        // source goes as REAL_TIME, and a null source throws NullPointerException.
        String sourceType = source.equalsIgnoreCase("Connected Device") ? "CONNECTED_DEVICE" : "REAL_TIME";

        PdfDataSettings pdfDataSettings =
                new PdfDataSettings(
                        Units.weight().getLabel(),
                        Units.length().getLabel(),
                        Dao.profile().getLanguage().getServerKey().toLowerCase());

        EcgMeasurementWS ecgMeasurementToSync = new EcgMeasurementWS(
                sourceType,
                acquisitionDateTime,
                comment,
                meanTemperature,
                conclusionCoordinated,
                conclusionUncoordinated,
                conclusion,
                pdfDataSettings, imgData);

        // No scheduler is given, so sendMeasurement is called on the thread that calls upload, and
        // the callbacks run on whatever thread the listener signals from.
        pendingUpload =
                Completable
                        .create(emitter -> Dao.ecg().sendMeasurement(
                                patientId,
                                selfMonitoringId,
                                ecgMeasurementToSync,
                                new UploadResponseListener(this, emitter)))
                        .subscribe(
                                () -> callback.onSuccess(),
                                error -> callback.onError());
    }

}
