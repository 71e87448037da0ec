package fr.sybenex.bewellconnect.mythermo.data.events;

/**
 * Event raised when the goals were changed.
 */
public class ChangeGoalEvent {
}
