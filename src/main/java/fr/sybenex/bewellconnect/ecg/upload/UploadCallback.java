/*
 * Receives the outcome of an EcgUploader upload; onError carries no error details.
 */
package fr.sybenex.bewellconnect.ecg.upload;

public interface UploadCallback {

    void onSuccess();

    void onError();
}
