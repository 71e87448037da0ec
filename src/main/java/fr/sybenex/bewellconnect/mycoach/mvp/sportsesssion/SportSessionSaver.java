/*
 * Bridges a running sport session to two stores. cacheSession puts a snapshot into the
 * process-wide SessionCache, and loadSession takes it back out once, discarding it when it is
 * eight or more hours old. saveSession posts finished session data through Dao.coach() under the
 * current profile. Save outcomes reach the caller only through the optional SaveCallback.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion;

import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.AutoSaveSportSession;
import fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data.SessionCache;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.Arrays;

class SportSessionSaver {

    private static final String TAG = "d";
    private String pendingSaveRequest;

    // returns the cached session for the profile and drops it from the cache; sessions older than 8 hours are discarded
    public AutoSaveSportSession loadSession(String profileId) {
        AutoSaveSportSession autoSaveSportSession = SessionCache.getINSTANCE().getSession(profileId);
        if (autoSaveSportSession != null) {
            SessionCache.getINSTANCE().removeSession(profileId);
            // Age is counted in whole hours by integer division of the millisecond gap by
            // 3,600,000. For example, 7 h 59 min gives 7 and the session is returned, while 8 h 0
            // min gives 8 and null is returned. The cache entry was already cleared, so an expired
            // session is gone for good.
            if ((int)((System.currentTimeMillis() - autoSaveSportSession.getSavedAt()) / (1000*60*60)) >= 8) {
                return null;
            }
        }
        return autoSaveSportSession;
    }

    public void saveSession(SportSessionData postObject, final SaveCallback callback) {
        // Posts under the current profile's id, not the snapshot's profileId, wrapping the single
        // object in a one-element list. A null callback is allowed, and both outcomes clear
        // pendingSaveRequest before notifying it.
        Dao.coach().saveRealTimeActivity(Dao.profile().getCurrentProfile().getId(), Arrays.asList(postObject), new DataOperationListener<SportSessionData[], Exception>() {

            @Override
            public void onDataSuccess(SportSessionData[] result) {
                pendingSaveRequest = null;
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onDataError(Exception error) {
                pendingSaveRequest = null;
                if (callback != null) {
                    callback.onFailure();
                }
            }
        });
    }

    public void cacheSession(AutoSaveSportSession autoSaveSportSession) {
        SessionCache.getINSTANCE().putSession(autoSaveSportSession);
    }
}
