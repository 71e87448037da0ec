/*
 * Checked throwable type, extending Throwable directly, that SnappyDBException specializes.
 */
package fr.sybenex.bewellconnect.zbase.dao.exceptions;

public class DBException extends Throwable {
}
