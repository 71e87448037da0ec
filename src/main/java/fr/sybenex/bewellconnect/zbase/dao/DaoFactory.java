/*
 * Abstract factory for the app's data access objects, exposing one concrete implementation as a
 * lazily created shared instance.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao.CheckupDao;
import fr.sybenex.bewellconnect.settings.store.SettingsStore;
import fr.sybenex.bewellconnect.zbase.dao.snappydb.DaoFactoryImpl;

public abstract class DaoFactory {
    private static DaoFactory instance;

    /**
     * Creates a DaoFactoryImpl on the first call and returns that same object on later calls.
     */
    public static DaoFactory getFactory() {
        if (instance == null)
            instance = new DaoFactoryImpl();
        return instance;
    }

    /**
     * Builds a new LocalDao on every call, so each caller gets a separate in-memory heap map.
     */
    public LocalDao getLocalDao() {
        return new LocalDao(BWCApp.getAppContext());
    }

    public abstract DayInfoDao getDayInfoDao();

    public abstract CheckupDao getCheckupDao();

    public abstract ProfileDao getProfileDao();

    public abstract SettingsStore getSettingsDao();

    public abstract EcgDao getEcgDao();

    public abstract DayPlanningDao getDayPlanningDao();
}
