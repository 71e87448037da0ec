/*
 * Wraps a SnappyDB library exception so it can be thrown or caught as a DBException.
 */
package fr.sybenex.bewellconnect.zbase.dao.exceptions;

import com.snappydb.SnappydbException;

public class SnappyDBException extends DBException {

  private SnappydbException exception;

  public SnappyDBException(SnappydbException exception) {
    this.exception = exception;
  }
}
