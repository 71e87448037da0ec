/*
 * Immutable event holding one boolean, fixed at construction and read back through getEnabled.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

public class HideAddAndDeleteEvent {

  private boolean enabled;

  public HideAddAndDeleteEvent(boolean enabled) {
    this.enabled = enabled;
  }

  public boolean getEnabled()
  {
    return enabled;
  }

}
