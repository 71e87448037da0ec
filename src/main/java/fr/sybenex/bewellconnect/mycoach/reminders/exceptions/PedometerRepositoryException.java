/*
 * Deprecated checked base class extended by the disconnected, syncing and timeout pedometer
 * exceptions.
 */
package fr.sybenex.bewellconnect.mycoach.reminders.exceptions;

@Deprecated
public class PedometerRepositoryException extends Exception {
}
