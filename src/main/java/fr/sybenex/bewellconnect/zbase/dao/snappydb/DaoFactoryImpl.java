/*
 * Maps each DAO interface to its SnappyDB implementation, building a new object on every call.
 * Per-instance state such as CoachDaoImpl's last-sync cache or ProfileDaoImpl's current profile is
 * therefore not shared between objects from separate calls.
 */
package fr.sybenex.bewellconnect.zbase.dao.snappydb;

import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao.CheckUpDaoImpl;
import fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao.CheckupDao;
import fr.sybenex.bewellconnect.settings.store.SettingsStore;
import fr.sybenex.bewellconnect.settings.store.SnappyDbSettings;
import fr.sybenex.bewellconnect.zbase.dao.DaoFactory;
import fr.sybenex.bewellconnect.zbase.dao.DayInfoDao;
import fr.sybenex.bewellconnect.zbase.dao.DayPlanningDao;
import fr.sybenex.bewellconnect.zbase.dao.EcgDao;
import fr.sybenex.bewellconnect.zbase.dao.ProfileDao;

public class DaoFactoryImpl extends DaoFactory {
    @Override
    public CheckupDao getCheckupDao() {
        return new CheckUpDaoImpl();
    }

    @Override
    public DayInfoDao getDayInfoDao() {
        return new CoachDaoImpl();
    }

    @Override
    public EcgDao getEcgDao() {
        return new EcgDaoImpl();
    }

    @Override
    public DayPlanningDao getDayPlanningDao() {
        // Day-planning storage is backed by the glucose DAO.
        return new GlucoDaoImpl();
    }

    @Override
    public ProfileDao getProfileDao() {
        return new ProfileDaoImpl();
    }

    @Override
    public SettingsStore getSettingsDao() {
        return new SnappyDbSettings();
    }
}
