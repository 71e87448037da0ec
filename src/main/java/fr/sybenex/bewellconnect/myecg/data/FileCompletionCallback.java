/*
 * Ion completion handler for the PDF download. It reports through the DownloadCallback held by its
 * PdfDownloadListener.
 */
package fr.sybenex.bewellconnect.myecg.data;

import com.koushikdutta.async.future.FutureCallback;

import fr.sybenex.bewellconnect.download.DownloadCallback;

import java.io.File;

class FileCompletionCallback implements FutureCallback<File> {
    final PdfDownloadListener listener;

    FileCompletionCallback(PdfDownloadListener l) {
        this.listener = l;
    }

    @Override
    public void onCompleted(Exception error, File result) {
        DownloadCallback callback = listener.callback;

        // Only the file decides the outcome, and the error argument is not read. A non-null file
        // sends its absolute path; a null file sends onError.
        if (result != null)
            callback.onSuccess(result.getAbsolutePath());
        else callback.onError();
    }
}
