package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when a pedometer sync ends with success. It carries no data.
 */
public class EndWithSuccessSyncEvent {

}
