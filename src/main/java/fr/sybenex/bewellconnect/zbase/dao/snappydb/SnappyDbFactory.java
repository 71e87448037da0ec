/*
 * Opens the app's SnappyDB key-value store in the app's private files directory and prepares its
 * Kryo instance to serialize the stored classes. It also writes a schema version entry the first
 * time. createDB builds the store first, then registers classes, then checks the version key, so
 * Kryo is set up before the first put. Each call builds a new DB whose Kryo instance gets the same
 * registrations.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import android.content.Context;

import com.esotericsoftware.kryo.Kryo;
import com.snappydb.DB;
import com.snappydb.SnappyDB;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.mycoach.data.holders.PedometerAlarmData;
import fr.sybenex.bewellconnect.mycoach.data.holders.Segment;
import fr.sybenex.bewellconnect.mycoach.data.holders.SyncFlag;
import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodCompositionData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodFamilyData;
import fr.sybenex.bewellconnect.mynutriscale.data.FoodPortionData;
import fr.sybenex.bewellconnect.mynutriscale.data.MealData;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.dao.snappydb.serializers.BitSetSerializer;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;

public class SnappyDbFactory {

    private static final String DATABASE_NAME = "bewell_connect";
    /**
     * Only a store that has no version key yet gets this value; existing stores keep whatever
     * version they already hold.
     */
    private static final int CURRENT_VERSION = 1;
    private static final String VERSION_KEY = "database_version";

    public static DB createDB(Context context) throws SnappydbException {

        SnappyDB.Builder snappyBuilder = new SnappyDB.Builder(context);
        snappyBuilder.name(DATABASE_NAME);
        // getFilesDir is the app's private internal storage, so the database files are removed
        // with the app's data.
        snappyBuilder.directory(context.getFilesDir().getAbsolutePath());
        DB db = snappyBuilder.build();

        // Classes are registered without explicit ids, so Kryo numbers them in list order;
        // appending keeps existing numbers, while reordering or removing entries shifts them for
        // data already written.
        Kryo kryo = db.getKryoInstance();
        for (Class clazz : registeredClasses) {
            kryo.register(clazz);
        }
        // BitSet uses BitSetSerializer, which writes the bit count followed by one boolean per
        // bit.
        kryo.register(BitSet.class, new BitSetSerializer());

        // The version is written only when absent, so reopening a store never overwrites its
        // stored version.
        if (!db.exists(VERSION_KEY)) {
            db.put(VERSION_KEY, Integer.valueOf(CURRENT_VERSION));
        }
        return db;
    }

    /**
     * This static array is filled during class initialization, before createDB can run, even
     * though it is declared after it.
     */
    @SuppressWarnings("rawtypes")
    private static Class[] registeredClasses = new Class[]{
            DayInfo.class
            , Segment.class
            , Date.class
            , SyncFlag.class
            , DayPlanning.class
            , ProfileListResponse.class
            , PedometerAlarmData.class
            , MealData.class
            , FoodData.class
            , FoodPortionData.class
            , FoodFamilyData.class
            , FoodCompositionData.class
            , ArrayList.class
    };
}
