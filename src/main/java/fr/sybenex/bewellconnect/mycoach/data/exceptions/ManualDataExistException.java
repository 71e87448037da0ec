/*
 * Unchecked exception with no message or fields; only its type carries meaning.
 */
package fr.sybenex.bewellconnect.mycoach.data.exceptions;

public class ManualDataExistException extends RuntimeException {

}
