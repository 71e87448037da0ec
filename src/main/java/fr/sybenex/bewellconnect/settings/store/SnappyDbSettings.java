/*
 * Stores integer settings in the SnappyDB database from BaseDaoImpl under the "settings" name,
 * passing each key through buildUserKey first. Writes go to an in-memory map and then to the
 * database. Reads check that map, then the database, and otherwise return the caller's default.
 * putInt also clears the Units cache, so UnitValue objects built with the old unit are rebuilt.
 */
package fr.sybenex.bewellconnect.settings.store;

import android.util.ArrayMap;

import com.dralerio.utils.Logs;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.settings.units.Units;
import fr.sybenex.bewellconnect.zbase.dao.snappydb.BaseDaoImpl;

public class SnappyDbSettings extends BaseDaoImpl implements SettingsStore {

    private static final String SETTINGS = "settings";
    private static final String FIRST_TIME_IN_SETTINGS = "FIRST_TIME_IN_SETTINGS";
    private static final String TENSIO_MODE = "TENSIO_MODE";

    // in-memory copy of the values already read or written
    private ArrayMap<String, Integer> settingsCache = new ArrayMap<>(6);

    public SnappyDbSettings() {
        super(SETTINGS);
    }


    @Override
    public void setTensioMode(int value) {
        String key = buildUserKey(TENSIO_MODE);
        // The map is updated before the write, so if db.putInt fails and only logs, later reads in
        // this process still return the new value.
        settingsCache.put(key, value);

        try {
            db.putInt(key, value);
        } catch (SnappydbException e) {
            Logs.e(e);
        }
    }

    @Override
    public int getTensioMode(int defaultValue) {
        String key = buildUserKey(TENSIO_MODE);
        if (settingsCache.containsKey(key)) {
            return settingsCache.get(key);
        }

        try {
            if (db.exists(key)) {
                return db.getInt(key);
            }
        } catch (SnappydbException e) {
            Logs.e(e);
        }
        return defaultValue;
    }

    @Override
    public int getInt(String key, int defaultValue) {
        key = buildUserKey(key);

        if (settingsCache.containsKey(key)) {
            return settingsCache.get(key);
        }

        try {
            if (db.exists(key)) {
                return db.getInt(key);
            }
        } catch (SnappydbException e) {
            Logs.e(e);
        }
        return defaultValue;
    }

    @Override
    public void putInt(String key, int value) {
        // Cached UnitValue objects read their selected unit once, in their constructor, so
        // dropping them makes the next Units lookup see this value.
        Units.clearCache();

        key = buildUserKey(key);

        settingsCache.put(key, value);
        try {
            db.putInt(key, value);
        } catch (SnappydbException e) {
            Logs.e(e);
        }
    }
}
