/*
 * Local storage for thermometer data; it only forwards the context to LocalDao.
 */
package fr.sybenex.bewellconnect.mythermo.data.dao;

import android.content.Context;

import fr.sybenex.bewellconnect.zbase.dao.LocalDao;

/**
 * Local dao for the Thermometer.
 */
public class TermoLocalDao extends LocalDao {

    public TermoLocalDao(Context context) {
        super(context);
    }
}
