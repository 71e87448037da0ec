package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus to ask the history for its sport sessions again. It carries no data.
 */
public class RequestActivitiesDataEvent {

}
