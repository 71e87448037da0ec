package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when a reminder or V2 HR setting changes. It carries no data.
 */
public final class EventV2HRSomethingChanged {

}
