// Stand-in for SnappyDB's key-value store interface (com.snappydb:snappydb-lib): only the members the
// app calls. The implementation is SnappyDB in this folder, a file in the app's files folder whose
// values are serialised with Kryo, as SnappyDB does.
package com.snappydb;

import com.esotericsoftware.kryo.Kryo;

import java.io.Serializable;

public interface DB {

    void close() throws SnappydbException;

    boolean isOpen() throws SnappydbException;

    void put(String key, String value) throws SnappydbException;

    void put(String key, Serializable value) throws SnappydbException;

    void put(String key, Object value) throws SnappydbException;

    void put(String key, Object[] value) throws SnappydbException;

    void putInt(String key, int value) throws SnappydbException;

    void putBoolean(String key, boolean value) throws SnappydbException;

    String get(String key) throws SnappydbException;

    <T> T get(String key, Class<T> className) throws SnappydbException;

    <T> T getObject(String key, Class<T> className) throws SnappydbException;

    <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException;

    int getInt(String key) throws SnappydbException;

    boolean getBoolean(String key) throws SnappydbException;

    boolean exists(String key) throws SnappydbException;

    void del(String key) throws SnappydbException;

    /** Keys that start with the prefix, in key order. */
    String[] findKeys(String prefix) throws SnappydbException;

    /** Keys from startPrefix up to and including the keys that start with endPrefix, in key order. */
    String[] findKeysBetween(String startPrefix, String endPrefix) throws SnappydbException;

    int countKeys(String prefix) throws SnappydbException;

    /** The Kryo instance that writes and reads the values; register classes on it after opening. */
    Kryo getKryoInstance();
}
