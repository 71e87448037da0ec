/*
 * Checked throwable with no state, caught alongside DBException in BaseDaoImpl.createDb.
 */
package fr.sybenex.bewellconnect.zbase.dao.exceptions;

public class DatabaseNotInitializedException extends Throwable {
}
