/*
 * Checked subtype of PedometerRepositoryException, with no members of its own.
 */
package fr.sybenex.bewellconnect.mycoach.reminders.exceptions;

public class PedometerIsSyncingException extends PedometerRepositoryException {

}
