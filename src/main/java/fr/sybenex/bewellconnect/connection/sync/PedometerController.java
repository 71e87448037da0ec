/*
 * Common contract for the pedometer sync drivers: set a listener, start, stop.
 */
package fr.sybenex.bewellconnect.connection.sync;

public interface PedometerController {
    void stop();
    void setListener(SyncListener syncListener);
    void startSync();
}
