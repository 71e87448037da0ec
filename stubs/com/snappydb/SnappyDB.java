// Stand-in for SnappyDB (com.snappydb:snappydb-lib), whose LevelDB core is native Android code that
// does not load on a desktop JVM. SnappyDB.Builder opens this store instead: one file in the given
// folder (the app's files folder) that records every write and is replayed on opening, so values
// survive a restart of the app. Values are serialised with Kryo 2.24, the version SnappyDB uses.
package com.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.KryoException;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;

import org.objenesis.strategy.StdInstantiatorStrategy;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SnappyDB implements DB {

    private static final byte PUT = 1;
    private static final byte DEL = 2;

    private final File file;
    /** Serialised values by key, in key order. */
    private final TreeMap<String, byte[]> values = new TreeMap<>();
    private final Kryo kryo = new Kryo();
    private DataOutputStream log;

    private SnappyDB(File file) throws SnappydbException {
        this.file = file;
        // classes without a no-argument constructor are created without calling one
        Kryo.DefaultInstantiatorStrategy instantiators = new Kryo.DefaultInstantiatorStrategy();
        instantiators.setFallbackInstantiatorStrategy(new StdInstantiatorStrategy());
        kryo.setInstantiatorStrategy(instantiators);
        try {
            if (file.exists()) {
                replay();
            }
            log = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(file, true)));
        } catch (IOException e) {
            throw new SnappydbException("Could not open the database " + file, e);
        }
    }

    private void replay() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            while (true) {
                byte op = in.readByte();
                String key = in.readUTF();
                if (op == PUT) {
                    byte[] value = new byte[in.readInt()];
                    in.readFully(value);
                    values.put(key, value);
                } else {
                    values.remove(key);
                }
            }
        } catch (EOFException end) {
            // every record has been read
        }
    }

    private void checkOpen() throws SnappydbException {
        if (log == null) {
            throw new SnappydbException("The database is closed");
        }
    }

    /**
     * Unlike SnappyDB, which keeps strings, ints and booleans as their raw bytes and runs only
     * other values through Kryo, this stub writes every value with Kryo together with its class,
     * so any getter succeeds whenever the stored object's class matches, whichever put stored it.
     */
    private synchronized void write(String key, Object value) throws SnappydbException {
        checkOpen();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            Output output = new Output(bytes);
            kryo.writeClassAndObject(output, value);
            output.close();
            byte[] data = bytes.toByteArray();
            log.writeByte(PUT);
            log.writeUTF(key);
            log.writeInt(data.length);
            log.write(data);
            log.flush();
            values.put(key, data);
        } catch (IOException | KryoException e) {
            throw new SnappydbException("Failed to put the key " + key, e);
        }
    }

    private synchronized Object read(String key) throws SnappydbException {
        checkOpen();
        byte[] data = values.get(key);
        if (data == null) {
            throw new SnappydbException("Failed to get the key " + key + ": NotFound");
        }
        try {
            return kryo.readClassAndObject(new Input(data));
        } catch (KryoException e) {
            throw new SnappydbException("Failed to read the key " + key, e);
        }
    }

    private <T> T read(String key, Class<T> className) throws SnappydbException {
        Object value = read(key);
        if (value != null && !className.isInstance(value)) {
            throw new SnappydbException("The key " + key + " holds a " + value.getClass().getName());
        }
        return className.cast(value);
    }

    @Override
    public synchronized void close() throws SnappydbException {
        if (log != null) {
            try {
                log.close();
            } catch (IOException e) {
                throw new SnappydbException("Failed to close the database", e);
            } finally {
                log = null;
            }
        }
    }

    @Override
    public synchronized boolean isOpen() {
        return log != null;
    }

    @Override
    public void put(String key, String value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public void put(String key, Serializable value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public void put(String key, Object value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public void put(String key, Object[] value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public void putInt(String key, int value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public void putBoolean(String key, boolean value) throws SnappydbException {
        write(key, value);
    }

    @Override
    public String get(String key) throws SnappydbException {
        return read(key, String.class);
    }

    @Override
    public <T> T get(String key, Class<T> className) throws SnappydbException {
        return read(key, className);
    }

    @Override
    public <T> T getObject(String key, Class<T> className) throws SnappydbException {
        return read(key, className);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T[] getObjectArray(String key, Class<T> className) throws SnappydbException {
        Object[] stored = read(key, Object[].class);
        T[] result = (T[]) Array.newInstance(className, stored.length);
        try {
            System.arraycopy(stored, 0, result, 0, stored.length);
        } catch (ArrayStoreException e) {
            throw new SnappydbException("The key " + key + " holds other elements than " + className.getName(), e);
        }
        return result;
    }

    @Override
    public int getInt(String key) throws SnappydbException {
        return read(key, Integer.class);
    }

    @Override
    public boolean getBoolean(String key) throws SnappydbException {
        return read(key, Boolean.class);
    }

    @Override
    public synchronized boolean exists(String key) throws SnappydbException {
        checkOpen();
        return values.containsKey(key);
    }

    @Override
    public synchronized void del(String key) throws SnappydbException {
        checkOpen();
        try {
            log.writeByte(DEL);
            log.writeUTF(key);
            log.flush();
        } catch (IOException e) {
            throw new SnappydbException("Failed to delete the key " + key, e);
        }
        values.remove(key);
    }

    @Override
    public synchronized String[] findKeys(String prefix) throws SnappydbException {
        checkOpen();
        return keysWithPrefix(prefix).toArray(new String[0]);
    }

    @Override
    public synchronized String[] findKeysBetween(String startPrefix, String endPrefix) throws SnappydbException {
        checkOpen();
        if (startPrefix.compareTo(endPrefix) > 0) {
            return new String[0];
        }
        return values.subMap(startPrefix, true, endPrefix, true).keySet().toArray(new String[0]);
    }

    @Override
    public synchronized int countKeys(String prefix) throws SnappydbException {
        checkOpen();
        return keysWithPrefix(prefix).size();
    }

    private List<String> keysWithPrefix(String prefix) {
        List<String> keys = new ArrayList<>();
        for (String key : values.tailMap(prefix, true).keySet()) {
            if (!key.startsWith(prefix)) {
                break;
            }
            keys.add(key);
        }
        return keys;
    }

    @Override
    public Kryo getKryoInstance() {
        return kryo;
    }

    /**
     * Opens the store named name in directory; the defaults are the app's files folder and
     * "snappydb".
     */
    public static class Builder {
        private String directory;
        private String name = "snappydb";

        public Builder(Context context) {
            directory = context.getFilesDir().getAbsolutePath();
        }

        public Builder directory(String directory) {
            this.directory = directory;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public DB build() throws SnappydbException {
            File folder = new File(directory);
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new SnappydbException("Could not create the folder " + folder);
            }
            return new SnappyDB(new File(folder, name));
        }
    }
}
