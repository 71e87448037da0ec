package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when a pedometer sync starts. It carries no data.
 */
public class StartSyncEvent {

}
