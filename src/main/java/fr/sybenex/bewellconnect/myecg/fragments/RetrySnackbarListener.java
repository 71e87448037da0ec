/*
 * Retry action of the file-link snackbar: it repeats fetchFileLink with the bundle id, row
 * position and holder kept by the FileLinkListener.
 */
package fr.sybenex.bewellconnect.myecg.fragments;

import android.view.View;

class RetrySnackbarListener implements View.OnClickListener {

    final FileLinkListener fileLinkListener;

    RetrySnackbarListener(FileLinkListener fileLinkListener) {
        this.fileLinkListener = fileLinkListener;
    }

    @Override
    public void onClick(View v) {
        fileLinkListener.fragment.fetchFileLink(fileLinkListener.bundleId, fileLinkListener.position, fileLinkListener.holder);
    }
}
