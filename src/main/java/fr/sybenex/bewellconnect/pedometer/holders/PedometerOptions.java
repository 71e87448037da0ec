/*
 * Keeps no state: the constructor takes a single-day flag but stores nothing.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

public class PedometerOptions {

  public PedometerOptions(boolean singleDay) {
  }

}
