/*
 * Stores user profiles in SnappyDB as entries under "profile_list:<id>", plus the current
 * profile's id, disease categories, a language string and module-visited flags. The current
 * profile is also held in the currentProfile field: save sets it, clearCache and setActive clear
 * it, and getCurrent returns it before resolving the stored id to a list entry. Profile order
 * comes from each entry's orderIndex, which saveProfiles assigns from array position and
 * getProfiles sorts by. Most methods lock on db; a database failure in getCurrent relaunches the
 * app.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import android.content.Intent;

import com.dralerio.utils.Logs;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util2.ArrayUtils;
import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.profile.data.holders.DiseaseCategoryItem;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.dao.ProfileDao;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ProfileDaoImpl extends BaseDaoImpl implements ProfileDao {

    private static final String TAG = ProfileDaoImpl.class.getSimpleName();

    private static final String KEY = "profile";
    private static final String PROFILE_LIST_KEY_PREFIX = "profile_list:";
    private static final String CURRENT_PROFILE_ID = "current_profile";
    private static final String KEY_DISEASES_LANGUAGE = "diseases_language";
    private static final String KEY_MYDOC_SUBSCRIPTION = "mydoc_subscription";
    private static final String KEY_UNIT_SELECTED = "unit_selected";
    private static final String KEY_DISEASES_LIST = "diseases_list";
    private static final String KEY_CHECKUP_POPULATION_ID = "checkup_population_id";
    private ProfileListResponse currentProfile;

    public ProfileDaoImpl() {
        super(KEY);
    }

    /**
     * Key is "general:module_visited" followed directly by the module's toString and the account's
     * email hash, with no divider between them.
     */
    private String moduleVisitedKey(Module modeulSource) {
        return "general:module_visited" + modeulSource.toString() + Dao.auth().getEmailHash();
    }

    /**
     * Arrays.asList is backed by the given array, so the sort reorders it in place and the same
     * array is returned.
     */
    private ProfileListResponse[] sortByOrderIndex(ProfileListResponse[] profileResponses) {
        Collections.sort(Arrays.asList(profileResponses), new Comparator<ProfileListResponse>() {
            @Override
            public int compare(ProfileListResponse lhs, ProfileListResponse rhs) {
                return lhs.getOrderIndex() - rhs.getOrderIndex();
            }
        });
        return profileResponses;
    }

    /**
     * generate profile key based on id
     * 
     * @param profileId
     * @return profile key
     */
    private String profileListKey(final String profileId) {
        return PROFILE_LIST_KEY_PREFIX + profileId;
    }

    /**
     * delete profile list from DB
     */
    private void clearProfileList() {
        synchronized (db) {
            try {
                // Called both on its own and from inside replaceProfiles' lock; Java monitors are
                // reentrant, so the nested lock does not block.
                String[] keys = db.findKeys(PROFILE_LIST_KEY_PREFIX);
                for (String key : keys) {
                    db.del(key);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    // Relaunches the app from its launcher activity
    private void restartApp() {
        // Any failure, including a missing launch intent, is logged and the relaunch is skipped.
        try {
            Intent mStartActivity = BWCApp.getAppContext().getPackageManager()
                    .getLaunchIntentForPackage(BWCApp.getAppContext().getPackageName());
            mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            BWCApp.getAppContext().startActivity(mStartActivity);
        } catch (Exception ex) {
            Logs.e(ex);
        }
    }


    /**
     * Forgets the current profile in memory and in storage; profile list entries remain.
     */
    @Override
    public void clearCache() {
        synchronized (db) {
            currentProfile = null;
            try {
                if (db.exists(CURRENT_PROFILE_ID)) {
                    db.del(CURRENT_PROFILE_ID);
                }
            } catch (Exception exception) {
                Logs.e(exception);
            }
        }
    }

    @Override
    public void saveModule(Module module) {
        String key = moduleVisitedKey(module);
        synchronized (db) {
            try {
                db.putBoolean(key, true);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Save current profile and then set this profile as current
     * 
     * @param profile as current profile
     */
    @Override
    public void save(ProfileListResponse profile) {

        // A null profile throws before any state changes; the in-memory current profile is set
        // even if the database write then fails.
        synchronized (db) {
            if (profile == null) {
                throw new IllegalArgumentException("Current profile cannot be null");
            }
            currentProfile = profile;

            try {
                db.put(CURRENT_PROFILE_ID, profile.getId());
                // saveProfile takes the db lock again, which is allowed because this thread
                // already holds it.
                saveProfile(profile);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Throws ClassCastException for anything that is not a ProfileListResponse.
     */
    @Override
    public void saveProfileObject(Object profile) {
        saveProfile((ProfileListResponse) profile);
    }

    @Override
    public void saveCategories(List<DiseaseCategoryItem> result) {
        synchronized (db) {
            if (result == null) {
                throw new IllegalArgumentException("Diseases list cannot be null");
            }

            try {
                // Stored as an object array; getCategories reads it back with getObjectArray typed
                // as DiseaseCategoryItem.
                db.put(KEY_DISEASES_LIST, result.toArray());
            } catch (SnappydbException e) {
                Logs.e(e);
            }

        }
    }

    /**
     * save (all) profile list to DB
     * 
     * @param profiles || set profile order
     */
    @Override
    public void saveProfiles(ProfileListResponse[] profiles) {
        // Example: saving [A, B] assigns orderIndex 0 to A and 1 to B, so getProfiles later
        // returns them in that order.
        clearProfileList();
        for (int i = 0; i < profiles.length; ++i) {
            final ProfileListResponse p = profiles[i];
            p.setOrderIndex(i);
            saveProfile(p);
        }
    }

    /**
     * Removes the profile's list entry and forgets the in-memory current profile; the stored
     * current id is untouched, so if it named this profile getCurrent now returns null.
     */
    @Override
    public void setActive(ProfileListResponse response) {
        String key = profileListKey(response.getId());
        synchronized (db) {
            try {
                if (db.exists(key)) {
                    db.del(key);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
            currentProfile = null;
        }
    }

    /**
     * Stores the given string under the diseases language key; getCurrentId returns it, or an
     * empty string when none is stored.
     */
    @Override
    public void setCurrentId(String language) {
        synchronized (db) {
            if (language == null) {
                throw new IllegalArgumentException("Diseases list cannot be null");
            }

            try {
                db.put(KEY_DISEASES_LANGUAGE, language);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * Unlike saveProfiles, entries keep the orderIndex they already carry, so getProfiles sorts by
     * those values.
     */
    @Override
    public void replaceProfiles(ProfileListResponse[] data) {
        synchronized (db) {
            clearProfileList();
            try {
                for (ProfileListResponse p : data) {
                    String key = profileListKey(p.getId());
                    db.put(key, p);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public boolean hasModule(Module modeulSource) {
        String key = moduleVisitedKey(modeulSource);
        synchronized (db) {
            boolean exists = false;
            try {
                if (db.exists(key)) {
                    exists = true;
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
            return exists;
        }
    }

    /**
     * @param response save user profiles in local DB
     */
    public void saveProfile(final ProfileListResponse response) {
        synchronized (db) {
            final String profileID = profileListKey(response.getId());
            try {
                db.put(profileID, response);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    /**
     * get profile list from local DB
     * 
     * @return list of user profiles
     */
    @Override
    public ProfileListResponse[] getProfiles() {
        // The comparator subtracts order indexes, so entries with equal indexes may come back in
        // any relative order.
        ProfileListResponse[] profiles;
        synchronized (db) {
            try {
                String[] keys = db.findKeys(PROFILE_LIST_KEY_PREFIX);
                profiles = new ProfileListResponse[keys.length];
                for (int i = 0; i < keys.length; ++i) {
                    String key = keys[i];
                    profiles[i] = db.getObject(key, ProfileListResponse.class);
                }
                profiles = sortByOrderIndex(profiles);

            } catch (SnappydbException e) {
                Logs.e(e);
                return new ProfileListResponse[0];
            }
        }
        return profiles;
    }

    /**
     * Removes all profile list entries and the unit-selected flag; the stored current profile id
     * stays.
     */
    @Override
    public void deleteAll() {
        synchronized (db) {
            try {
                String[] keys = db.findKeys(PROFILE_LIST_KEY_PREFIX);
                for (String key : keys) {
                    db.del(key);
                }
                db.del(KEY_UNIT_SELECTED);
            } catch (SnappydbException ex) {
                Logs.e(ex);
            }
        }
    }

    /**
     * Reads without taking the db lock; returns a mutable copy, or null when nothing is stored or
     * the read fails.
     */
    @Override
    public List<DiseaseCategoryItem> getCategories() {
        try {
            if (db.exists(KEY_DISEASES_LIST)) {
                return new ArrayList<>(Arrays.asList(db.getObjectArray(KEY_DISEASES_LIST, DiseaseCategoryItem.class)));
            }
        } catch (SnappydbException e) {
            Logs.e(e);
        }
        return null;
    }

    @Override
    public List<ProfileListResponse> getAll() {
        return ArrayUtils.asList(getProfiles());
    }

    /**
     * Sets the unit-selected flag that deleteAll later removes.
     */
    @Override
    public void clearCurrent() {
        try {
            db.putBoolean(KEY_UNIT_SELECTED, true);
        } catch (SnappydbException e) {
            Logs.e(e);
        }
    }

    @Override
    public String getCurrentId() {
        String id = "";
        try {
            if (db.exists(KEY_DISEASES_LANGUAGE)) {
                id = db.get(KEY_DISEASES_LANGUAGE);
            }

        } catch (SnappydbException e) {
            Logs.e(e);
        }
        return id;
    }

    /**
     * A profile loaded from storage is not put into currentProfile, so later calls read the
     * database again until save sets it.
     */
    @Override
    public ProfileListResponse getCurrent() {
        synchronized (db) {
            if (currentProfile != null) {
                return currentProfile;
            }
            try {
                if (!db.exists(CURRENT_PROFILE_ID)) {
                    return null;
                }
                String currentProfileKey = profileListKey(db.get(CURRENT_PROFILE_ID));
                if (!db.exists(currentProfileKey)) {
                    return null;
                }

                return db.getObject(currentProfileKey, ProfileListResponse.class);

            } catch (SnappydbException e) {
                // A database failure here relaunches the app before returning null.
                Logs.e(TAG, "getCurrentProfile " + e.getMessage());
                restartApp();
                return null;
            }
        }
    }
}
