package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when a pedometer sync fails or is stopped. It carries no data.
 */
public class EndWithFailSyncEvent {

}
