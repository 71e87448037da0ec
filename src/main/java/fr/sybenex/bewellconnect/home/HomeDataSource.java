/*
 * Turns callback-based Dao operations into RxJava Singles that each emit a Boolean for the home
 * startup checks. Each source returns early if the subscriber has already disposed, and it checks
 * disposal again before emitting from an asynchronous Dao callback. Failures pass through
 * ExceptionWrapper.wrap, so subscribers can tell no-internet failures from server-side ones. A
 * null MAC address resolves to false without calling the Dao.
 */
package fr.sybenex.bewellconnect.home;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.auth.data.holders.ActiveProfilesResponse;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.profile.data.holders.UidResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;
import fr.sybenex.bewellconnect.zbase.network.ConnectionMonitor;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

/**
 * Wraps the data checks used by the home screen into reactive sources
 */
public class HomeDataSource {
    public HomeDataSource() {

    }

    /**
     * Copies the uid and its deadline onto the current profile and saves it; the current profile
     * must be non-null, because it is dereferenced directly.
     */
    void saveMonitoringInfo(UidResponse result) {
        ProfileListResponse patient = Dao.profile().getCurrentProfile();
        patient.setMonitoringKey(result.getUid());
        patient.setMonitoringValidUntil(result.getDeadline());
        Dao.profile().saveProfile(patient);
    }


    public Single<Boolean> checkConnection() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (emitter.isDisposed()) return;
                // The network check runs synchronously on the subscribing thread and never emits
                // an error.
                emitter.onSuccess(ConnectionMonitor.isConnectedToNetwork(BWCApp.getAppContext()));
            }
        });
    }

    public Single<Boolean> fetchUidProfile(String macAddress) {
        return Single.create(emitter -> {
            if (emitter.isDisposed()) {
                return;
            }
            // UidFetchListener both saves the fetched monitoring data and completes this emitter.
            if(macAddress != null) {
                Dao.profile().fetchProfileUid(macAddress, new UidFetchListener(this, emitter));
            } else {
                emitter.onSuccess(false);
            }
        });
    }

    public Single<Boolean> checkMinAppVersion() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (emitter.isDisposed()) return;
                Dao.auth().checkMinAppVersion(new DataOperationListener<Boolean, Exception>() {
                    @Override
                    public void onDataSuccess(Boolean aBoolean) {
                        // Dao callbacks may arrive after the subscriber has disposed, so each
                        // emission is guarded to avoid emitting into a disposed emitter.
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(aBoolean);
                        }
                    }

                    @Override
                    public void onDataError(Exception e) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(ExceptionWrapper.wrap(e));
                        }
                    }
                });
            }
        });
    }

    public Single<Boolean> verifyProfile(String macAddress) {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (emitter.isDisposed()) return;
                if (macAddress == null) {
                    emitter.onSuccess(false);
                    return;
                }
                Dao.profile().fetchProfile(macAddress, new DataOperationListener<ProfileListResponse, Exception>() {
                    @Override
                    public void onDataSuccess(ProfileListResponse holder) {
                        if (!emitter.isDisposed()) {
                            // Any successful fetch counts as verified; the returned profile itself
                            // is not inspected.
                            emitter.onSuccess(true);
                        }
                    }

                    @Override
                    public void onDataError(Exception e) {
                        if (!emitter.isDisposed()) {
                            // A null error is treated as no matching profile and yields false
                            // instead of an error.
                            if (e == null) {
                                emitter.onSuccess(false);
                            } else {
                                emitter.onError(ExceptionWrapper.wrap(e));
                            }
                        }
                    }
                });
            }
        });
    }

    public Single<Boolean> hasActiveProfiles() {
        return Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) {
                if (emitter.isDisposed()) return;
                Dao.auth().hasActiveProfiles(new DataOperationListener<ActiveProfilesResponse, Exception>() {
                    @Override
                    public void onDataSuccess(ActiveProfilesResponse response) {
                        if (!emitter.isDisposed()) {
                            // True only for one or more active profiles: a count of 0 emits false,
                            // and 2 emits true.
                            emitter.onSuccess(response.getActiveProfilesNumber() > 0);
                        }
                    }

                    @Override
                    public void onDataError(Exception error) {
                        if (!emitter.isDisposed()) {
                            emitter.onError(ExceptionWrapper.wrap(error));
                        }
                    }
                });
            }
        });
    }

}
