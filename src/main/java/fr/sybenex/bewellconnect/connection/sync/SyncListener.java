/*
 * Receives one call per completed sync step and one when the queue empties.
 */
package fr.sybenex.bewellconnect.connection.sync;

public interface SyncListener {
    void onComplete();

    void onStepDone();
}
