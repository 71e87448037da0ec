/*
 * Completes the Single created by HomeDataSource.fetchUidProfile from a Dao uid callback. On
 * success it saves the monitoring uid and deadline when a response is present, then emits true. On
 * error it emits false for a null exception and otherwise a wrapped exception. Every emission is
 * skipped if the subscriber has already disposed.
 */
package fr.sybenex.bewellconnect.home;

import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import io.reactivex.SingleEmitter;

class UidFetchListener extends DataOperationListener<UidResponse, Exception> {
    final HomeDataSource dataSource;

    final SingleEmitter emitter;

    UidFetchListener(HomeDataSource dataSource, SingleEmitter emitter) {
        this.dataSource = dataSource;
        this.emitter = emitter;
    }

    /**
     * Stores the received monitoring info, then reports success
     */
    @Override
    public void onDataSuccess(UidResponse result) {
        super.onDataSuccess(result);
        // A null result still emits true; only a non-null response is saved to the profile.
        if(result != null) {
            System.out.println("getUidProfile success= " + result.toString());
            dataSource.saveMonitoringInfo(result);
        }
        if (!emitter.isDisposed()) {
            emitter.onSuccess(true);
        }
    }

    @Override
    public void onDataError(Exception exception) {
        System.out.println("getUidProfile error= " + exception);
        if (!emitter.isDisposed()) {
            // A null exception is read as no uid available and gives false rather than an error
            // signal.
            if (exception == null) {
                emitter.onSuccess(false);
            } else {
                emitter.onError(ExceptionWrapper.wrap(exception));
            }
        }
    }
}
