/*
 * Immutable carrier for a battery level, posted on the event bus by the command queue.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

public class BatteryLevel {

  private int level;

  public BatteryLevel(int level) {
    this.level = level;
  }

  public int getLevel() {
    return level;
  }
}
