/*
 * Runs the home screen's startup checks in order and reports outcomes to a HomeCallback. The first
 * check is the minimum app version. Only when that check passes does the connectivity check run. A
 * single subscription field holds whichever check is active. Each step disposes the previous one
 * before subscribing, doing its work on the io scheduler and delivering results on the main
 * thread. minVersionChecked is kept between start() calls, so once the version request has
 * succeeded, later resumes skip straight to the connectivity check.
 */
package fr.sybenex.bewellconnect.home;

import com.dralerio.utils.Logs;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class HomeStartupChecker {
    private static final String TAG = "m";

    private Disposable subscription;

    private HomeDataSource dataSource = new HomeDataSource();

    private boolean minVersionChecked = false;

    private HomeCallback listener;

    HomeStartupChecker(HomeCallback listener) {
        this.listener = listener;
    }

    private void checkMinVersion() {
        // Disposing first keeps at most one check alive and stops stale results from reaching the
        // listener.
        dispose();
        subscription = dataSource.checkMinAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success) -> {
                    minVersionChecked = true;
                    Logs.d(TAG, "step1CheckForMinVersion().onSuccess()");
                    // False means the installed version is below the required minimum, so the
                    // connectivity check is not started.
                    if (!success) {
                        listener.showUpdateRequiredDialog();
                    } else {
                        checkInternet();
                    }
                }, (thrown) -> {
                    Logs.e(TAG, "step1CheckForMinVersion().onError()", thrown);
                    listener.handleError(thrown);
                });
    }

    private void checkInternet() {
        dispose();
        subscription = dataSource.checkConnection()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((success) -> {
                    Logs.d(TAG, "step5GetForIntenet().onSuccess()");
                    if (!success) {
                        // Offline is reported as a NoInternetException with no cause, so it takes
                        // the same snackbar path as wrapped connection errors.
                        listener.handleError(new ExceptionWrapper.NoInternetException());
                    }
                }, (thrown) -> {
                    Logs.e(TAG, "step5GetForIntenet().onError()", thrown);
                    listener.handleError(thrown);
                });
    }

    /**
     * Safe to call repeatedly; the field is cleared so that a second call does nothing.
     */
    public void dispose() {
        if(subscription != null) {
            subscription.dispose();
            subscription = null;
        }
    }

    public void start() {
        if(!minVersionChecked) {
            checkMinVersion();
        } else {
            checkInternet();
        }
    }
}
