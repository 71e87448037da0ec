package fr.sybenex.bewellconnect.events.pedometer;

/**
 * Posted on the bus when the user changes a pedometer alarm.
 */
public class AlarmsChangedEvent {
}
