/*
 * Stores and reads one DayPlanning per user id, and can delete every planning through
 * ClearableDao.
 */
package fr.sybenex.bewellconnect.zbase.dao;

import fr.sybenex.bewellconnect.mygluco.data.holders.DayPlanning;

public interface DayPlanningDao extends ClearableDao {
    DayPlanning getPlanning(String uid);
    void savePlanning(String uid, DayPlanning planning);
}
