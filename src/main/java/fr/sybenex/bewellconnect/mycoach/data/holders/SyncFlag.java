/*
 * Origin and sync state of a Segment; its pedometer factories set PEDOMETER_LOCAL.
 */
package fr.sybenex.bewellconnect.mycoach.data.holders;

public enum SyncFlag {
    PEDOMETER_LOCAL,
    @Deprecated
    PEDOMETER_SERVER,
    SERVER,
    @Deprecated
    MANUAL_LOCAL,
    @Deprecated
    MANUAL_SERVER,
    @Deprecated
    REAL_TIME,
    PEDOMETER_DO_NOT_SYNC;
}
