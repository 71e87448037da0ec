/*
 * Checks the account's profiles with RxJava on the io scheduler and delivers every result to a
 * NavigationListener on the main thread. loadProfile first asks whether active profiles exist.
 * With a uid and active profiles, it chains verifyProfile and then fetchUid before reporting with
 * navigateToHome true; otherwise it reports at once with navigateToHome false. Any error in the
 * chain goes to onError. Each step first cancels earlier subscriptions, so at most one request is
 * live at a time.
 */
package fr.sybenex.bewellconnect.auth.activities;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.home.HomeDataSource;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

class ProfileRxLoader implements ProfileLoader {
    private static final String TAG = "r";

    private NavigationListener view;
    private HomeDataSource profileService = new HomeDataSource();
    /**
     * Holds the active-profile check and then the verify step, which replaces it.
     */
    private Disposable detailsSubscription;
    private Disposable uidSubscription;

    ProfileRxLoader(NavigationListener view) {
        this.view = view;
    }

    /**
     * Disposes and clears both subscriptions; when nothing is running it does nothing.
     */
    public void cancel() {
        if(detailsSubscription != null) {
            detailsSubscription.dispose();
            detailsSubscription = null;
        }
        if(uidSubscription != null) {
            uidSubscription.dispose();
            uidSubscription = null;
        }
    }

    public void loadProfile(final String profileUidServer) {
        // A new load first drops any earlier chain, so a second call restarts the check rather
        // than running two in parallel.
        cancel();
        detailsSubscription = profileService.hasActiveProfiles()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(hasProfile -> {
                    Logs.d(TAG, "getData().onSuccess()");
                    // With a uid but no active profiles, the check result is reported without verifying.
                    if(profileUidServer == null) {
                        view.onProfileChecked(hasProfile, false);
                    } else if (hasProfile) {
                        fetchDetails(hasProfile,profileUidServer);
                    } else {
                        view.onProfileChecked(hasProfile, false);
                    }
                }, throwable -> {
                    Logs.e(TAG, "getData().onError()", throwable);
                    view.onError(throwable);
                });
    }

    private void fetchDetails(boolean alreadyHaveProfiles, String profileUidServer) {
        // Runs inside the previous step's success callback, so disposing that finished
        // subscription only clears the reference.
        cancel();
        detailsSubscription = profileService.verifyProfile(profileUidServer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(dataResponse -> {
                    Logs.d(TAG, "getDetailsForProfile().onSuccess()");
                    fetchUid(alreadyHaveProfiles,profileUidServer);
                }, throwable -> {
                    Logs.e(TAG, "getDetailsForProfile().onError()", throwable);
                    view.onError(throwable);
                });
    }

    private void fetchUid(boolean alreadyHaveProfiles, String profileUidServer) {
        cancel();
        uidSubscription = profileService.fetchUidProfile(profileUidServer)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    Logs.d(TAG, "getUidForProfile().onSuccess()");
                    // Reaching this point means the uid was verified, so the view is told it may
                    // go to home.
                    view.onProfileChecked(alreadyHaveProfiles, true);
                }, throwable -> {
                    Logs.e(TAG, "getUidForProfile().onError()", throwable);
                    view.onError(throwable);
                });
    }

}
