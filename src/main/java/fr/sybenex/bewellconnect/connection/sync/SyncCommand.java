/*
 * One deferred device request, queued and run later by the sync manager.
 */
package fr.sybenex.bewellconnect.connection.sync;

public interface SyncCommand {

    void execute();
}
