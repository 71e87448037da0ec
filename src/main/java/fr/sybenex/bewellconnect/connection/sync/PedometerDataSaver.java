/*
 * Stores a converted DayInfo through the coach Dao, passing a caller label along.
 */
package fr.sybenex.bewellconnect.connection.sync;

import fr.sybenex.bewellconnect.mycoach.data.holders.DayInfo;
import fr.sybenex.bewellconnect.zbase.data.Dao;

class PedometerDataSaver {
    static void savePedometerData(String methodName, DayInfo info) {
        Dao.coach().savePedometerDataSync(methodName, info);
    }
}
