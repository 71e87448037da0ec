package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Posted on the bus when the history pager moves to a page other than the first. It carries no data.
 */
public class PageChangedEvent {

}
