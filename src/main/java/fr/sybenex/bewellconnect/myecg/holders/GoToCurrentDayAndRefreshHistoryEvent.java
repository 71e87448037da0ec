/*
 * Carries no data; the type itself is the whole message.
 */
package fr.sybenex.bewellconnect.myecg.holders;

public final class GoToCurrentDayAndRefreshHistoryEvent {
}
