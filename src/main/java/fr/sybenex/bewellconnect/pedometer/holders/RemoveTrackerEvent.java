package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Bus event for a removed tracker, received by onRemoveTracker. It carries no data.
 */
public class RemoveTrackerEvent {

}
