package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * The flag is set once in the constructor and after that can only be read.
 */
public class PedometerSyncFlag {

  private boolean active;

  public PedometerSyncFlag(boolean active) {
    this.active = active;
  }

  public boolean getActive()
  {
    return active;
  }

}
