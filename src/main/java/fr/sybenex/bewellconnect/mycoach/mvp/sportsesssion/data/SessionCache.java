/*
 * Process-wide in-memory map from profile id to the last cached AutoSaveSportSession, created
 * lazily on the first getINSTANCE call; its contents last only as long as the process.
 */
package fr.sybenex.bewellconnect.mycoach.mvp.sportsesssion.data;

import java.util.HashMap;
import java.util.Map;

public class SessionCache {

    private static final String TAG = "a";
    private static SessionCache instance;
    private Map<String, AutoSaveSportSession> sessions;

    public static SessionCache getINSTANCE() {
        if (instance == null) {
            instance = new SessionCache();
        }
        return instance;
    }

    private SessionCache() {
        this.sessions = new HashMap<>();
    }

    public AutoSaveSportSession getSession(String profileId) {
        return sessions.get(profileId);
    }

    public void putSession(AutoSaveSportSession session) {
        sessions.put(session.getProfileId(), session);
    }

    public void removeSession(String profileId) {
        // Stores null rather than deleting the key, so getSession afterwards returns null just as
        // for an unknown id.
        sessions.put(profileId, null);
    }

}
