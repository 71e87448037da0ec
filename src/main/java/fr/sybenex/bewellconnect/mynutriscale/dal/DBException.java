package fr.sybenex.bewellconnect.mynutriscale.dal;

/**
 * This class represents an exception  wrapping for the different type of exception 
 * that can be thrown when accessing the DB. 
 *
 */
public class DBException extends RuntimeException {
	/**
	 * Unchecked, so callers of the DAOs need not declare it. The original exception is kept as the
	 * cause.
	 */
	public DBException(final Throwable source) {
		super(source);
	}
}
