/*
 * Local store for the dashboard, created by DashboardDaoOperator; it adds nothing to LocalDao.
 */
package fr.sybenex.bewellconnect.dashboard.data.dao;

import android.content.Context;

import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

public class DashboardLocalDao extends LocalDao{


    public DashboardLocalDao(Context context) {
        super(context);
    }
}
