/*
 * Key-value storage on top of BaseDao that can put values in an in-memory map, on disk, in secure
 * storage or in shared preferences. Except for preferences, each value is wrapped in a SyncHolder
 * that records whether it was synced. The save and load methods pick the medium from a
 * StorageType. The account, install time and language helpers are built on these primitives or on
 * BaseDao's reads and writes.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import android.content.Context;
import android.text.TextUtils;

import com.dralerio.dao.BaseDao;

import fr.sybenex.bewellconnect.settings.Language;
import fr.sybenex.bewellconnect.share.data.holders.AccountInfoResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;

public class LocalDao extends BaseDao {

    /**
     * Per-instance in-memory cache from key to SyncHolder. destroyHeap empties it but never sets
     * it to null.
     */
    private HashMap<String, SyncHolder> heap = new HashMap<>();

    public LocalDao(Context context) {
        super(context);
    }

    /**
     * Recreates the map if it is null. The lock is the class object, so it is shared by every
     * LocalDao instance.
     */
    private void ensureHeapExistence() {
        synchronized (LocalDao.class) {
            if (heap == null) {
                heap = new HashMap<>();
            }
        }
    }

    /**
     * HeapDisk tries the map first and then disk, without copying a disk hit back into the map.
     * Heap uses only the map, Disk reads only disk even though save also caches Disk entries, and
     * Secure uses secure storage. Sp reaches the default branch and returns null, so preference
     * values must be read with load(key, def).
     */
    private SyncHolder loadHolder(String key, StorageType type) {
        ensureHeapExistence();
        switch (type) {
            case HeapDisk:
                if (heap.containsKey(key)) {
                    Object object = heap.get(key);
                    if (object != null && object instanceof SyncHolder) {
                        return (SyncHolder) object;
                    }
                }
                Serializable serializable = readObject(key);
                // An object stored on disk that is not a SyncHolder, such as the raw ACCOUNT_INFO
                // entry, yields null here.
                return serializable != null && serializable instanceof SyncHolder ? (SyncHolder) serializable : null;
            case Heap:
                if (heap.containsKey(key)) {
                    Object object = heap.get(key);
                    if (object != null && object instanceof SyncHolder) {
                        return (SyncHolder) object;
                    }
                }
                return null;
            case Disk:
                Serializable serializableDisk = readObject(key);
                return serializableDisk != null && serializableDisk instanceof SyncHolder ? (SyncHolder) serializableDisk : null;
            case Secure:
                Serializable serializableSecure = readObjectSecure(key);
                return serializableSecure != null && serializableSecure instanceof SyncHolder ? (SyncHolder) serializableSecure : null;
            default:
                return null;
        }
    }

    /**
     * Only in-memory entries are cleared. Heap-only values are lost, while HeapDisk loads then
     * fall back to the copy on disk.
     */
    public void destroyHeap() {
        if (heap != null) {
            heap.clear();
        }
    }

    public AccountInfoResponse getAccountInfo() {
        // Stored raw rather than in a SyncHolder, so load("ACCOUNT_INFO", Disk) would return null.
        // The cast throws if another type is stored under this key.
        return (AccountInfoResponse) readObject("ACCOUNT_INFO");
    }
    public void saveAccountInfo(AccountInfoResponse response) {
        this.writeObject(response, "ACCOUNT_INFO");
    }

    public Long getInstallTime() {
        // Goes through Dao.localDao() rather than this instance, using Disk storage under
        // KEY_INSTALL_TIME.
        return (Long) Dao.localDao().load("KEY_INSTALL_TIME", StorageType.Disk);
    }
    public void saveInstallTime(long time) {
        Dao.localDao().save("KEY_INSTALL_TIME", new Long(time), StorageType.Disk);
    }

    public String getSavedLanguage() {
        // Reads the preference written by saveLanguage, with an empty string as the default.
        return load("LANGUAGE", "");
    }

    public void saveLanguage(String languageCode) {
        save("LANGUAGE", languageCode, StorageType.Sp);
    }

    public Language getLanguage() {
        String language = getSavedLanguage();
        // When nothing is saved the empty default selects the device locale, so a French device
        // passes "fr" to Language.fromString.
        return Language.fromString(TextUtils.isEmpty(language) ? Locale.getDefault().getLanguage() : language);
    }

    public boolean isSynced(String key, StorageType type) {
        // A missing holder counts as synced, so absent keys and every Sp key return true.
        SyncHolder holder = loadHolder(key, type);
        return holder == null || holder.synced;
    }

    /**
     * The cast is unchecked, so a wrong T only fails with ClassCastException where the caller uses
     * the result; a missing key gives null.
     */
    @SuppressWarnings("unchecked")
    public <T> T load(String key, StorageType type) {
        SyncHolder holder = loadHolder(key, type);
        return holder == null ? null : (T) holder.data;
    }

    public void save(String key, Object object, StorageType type) {
        // Marks the value as synced by default.
        save(key, object, type, true);
    }

    public void save(String key, Object object, StorageType type, boolean synced) {
        ensureHeapExistence();
        // HeapDisk and Disk both end up in the map and on disk. Secure writes only secure storage,
        // so it is never cached. Sp stores the raw object and drops the synced flag.
        switch (type) {
            case HeapDisk:
                heap.put(key, new SyncHolder(object, synced));
                // A second holder is built, so the map and disk copies are separate objects.
                writeObject(new SyncHolder(object, synced), key);
                break;
            case Disk:
                writeObject(new SyncHolder(object, synced), key);
                // falls through: disk entries are also kept in the heap
            case Heap:
                heap.put(key, new SyncHolder(object, synced));
                break;
            case Sp:
                saveToSP(key, object);
                break;
            case Secure:
                writeObjectSecure(new SyncHolder(object, synced), key);
                break;
        }
    }

    public <T> T load(String key, T def) {
        // Reads the raw preference value written by an Sp save, passing def to loadFromSp as the
        // fallback.
        return loadFromSp(key, def);
    }


    /**
     * Selects the medium for save and load; only HeapDisk reads fall back from the map to disk.
     */
    public enum StorageType {Heap, Disk, Sp, Secure, HeapDisk}
}
