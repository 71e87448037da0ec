/*
 * Serializable wrapper that pairs a stored value with the synced flag that LocalDao writes and
 * isSynced reports.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import java.io.Serializable;

public class SyncHolder implements Serializable {
    /**
     * Must itself be serializable when written to disk or secure storage, or Java serialization
     * throws NotSerializableException.
     */
    public Object data;

    public boolean synced;

    public SyncHolder(Object data, boolean synced){
        this.data = data;
        this.synced = synced;
    }
}
