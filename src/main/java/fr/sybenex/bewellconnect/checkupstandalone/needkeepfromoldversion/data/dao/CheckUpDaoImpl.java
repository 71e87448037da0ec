/*
 * Stub checkup DAO whose deleteAll does nothing and returns immediately.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao;

public class CheckUpDaoImpl implements CheckupDao {
    @Override
    public void deleteAll() {
    }
}
