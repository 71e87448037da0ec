/*
 * Checkup data access contract that adds nothing to the clearable DAO methods.
 */
package fr.sybenex.bewellconnect.checkupstandalone.needkeepfromoldversion.data.dao;

import fr.sybenex.bewellconnect.zbase.dao.ClearableDao;

public interface CheckupDao extends ClearableDao {

}
