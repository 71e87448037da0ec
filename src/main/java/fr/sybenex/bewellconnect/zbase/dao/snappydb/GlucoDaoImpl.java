/*
 * Stores one DayPlanning per profile under "gluco:<profile>:day_plan" in SnappyDB, locking on db
 * for each operation. Reads return null when the plan is absent or unreadable, and deleteAll
 * removes every key with the "gluco" prefix, covering all profiles at once.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import com.dralerio.utils.Logs;
import com.snappydb.SnappydbException;

import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;
import fr.sybenex.bewellconnect.zbase.dao.DayPlanningDao;

public class GlucoDaoImpl extends BaseDaoImpl implements DayPlanningDao {

    private static final String PREFIX_GLUCO = "gluco";
    private static final String DAY_PLAN = "day_plan";

    public GlucoDaoImpl() {
        super(PREFIX_GLUCO);
    }

    @Override
    public void savePlanning(String profileId, DayPlanning dayPlanning) {
        synchronized (db) {
            String planKey = buildKey(PREFIX_GLUCO, profileId, DAY_PLAN);
            try {
                db.put(planKey, dayPlanning);
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }

    @Override
    public DayPlanning getPlanning(String profileId) {
        synchronized (db) {
            String planKey = buildKey(PREFIX_GLUCO, profileId, DAY_PLAN);
            try {
                if (!db.exists(planKey)) {
                    return null;
                }
                return db.get(planKey, DayPlanning.class);
            } catch (SnappydbException e) {
                Logs.e(e);
            }

            return null;
        }
    }

    /**
     * Every key starting with "gluco" is deleted, regardless of profile.
     */
    @Override
    public void deleteAll() {
        synchronized (db) {
            try {
                String[] keys = db.findKeys(PREFIX_GLUCO);
                if (keys == null) {
                    return;
                }
                for (String key : keys) {
                    db.del(key);
                }
            } catch (SnappydbException e) {
                Logs.e(e);
            }
        }
    }
}
