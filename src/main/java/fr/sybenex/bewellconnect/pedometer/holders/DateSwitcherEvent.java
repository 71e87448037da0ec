package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when the date switcher's interval changes. It carries no data.
 */
public class DateSwitcherEvent {

}
