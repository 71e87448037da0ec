/*
 * Shared base for the SnappyDB-backed DAOs: each instance fetches the database handle from BWCApp
 * when constructed, keeps a module prefix, and builds colon-separated keys. Subclasses lock on db
 * around their reads and writes, and may use the per-instance cache map.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import com.crashlytics.android.Crashlytics;
import com.dralerio.utils.Logs;
import com.snappydb.DB;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.dao.exceptions.DBException;
import fr.sybenex.bewellconnect.zbase.dao.exceptions.DatabaseNotInitializedException;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.HashMap;
import java.util.Map;

public class BaseDaoImpl {

    private static final char KEY_DIVIDER = ':';
    protected static final String GENERAL = "general:";

    /**
     * Set before the constructor body runs; it stays null when BWCApp.getDaoDB throws, because
     * createDb only logs the error.
     */
    protected final DB db = createDb();
    protected String keyPrefix;

    protected Map<String, Object> cache = new HashMap<>();

    public BaseDaoImpl(String moduleName) {
        keyPrefix = moduleName;
    }

    public static DB createDb() {
        DB db = null;
        try {
            db = BWCApp.getDaoDB();
        } catch (DatabaseNotInitializedException | DBException err) {
            Logs.e(err);
            Crashlytics.logException(err);
        }
        return db;
    }

    /**
     * Example: buildKey("HR", "p1", "") gives "HR:p1:", whose trailing divider lets it serve as a
     * findKeys prefix.
     */
    public String buildKey(String prefix, String id, String key) {
        return prefix + KEY_DIVIDER + id + KEY_DIVIDER + key;
    }

    /**
     * Key is module prefix, user id, then the signed-in account's email hash, so the same user id
     * under another account gives a different key.
     */
    public String buildUserKey(String userId) {
        return keyPrefix + KEY_DIVIDER + userId + KEY_DIVIDER + Dao.auth().getEmailHash();
    }
}
