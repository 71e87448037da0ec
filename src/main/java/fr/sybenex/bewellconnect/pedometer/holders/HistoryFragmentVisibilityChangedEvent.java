/*
 * Immutable event with a single boolean active flag, fixed at construction and read through
 * getActive.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

public class HistoryFragmentVisibilityChangedEvent {

  private boolean active;

  public HistoryFragmentVisibilityChangedEvent(boolean active) {
    this.active = active;
  }

  public boolean getActive()
  {
    return active;
  }

}
