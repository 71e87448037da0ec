/*
 * Mutable pair of a sport session array and an int index, both public fields set at construction.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

import fr.sybenex.bewellconnect.mycoach.data.holders.SportSessionData;

public class SportSessionBatch {

  public SportSessionData[] sessions;
  public int index;

  public SportSessionBatch(SportSessionData[] sessions, int index) {
    this.sessions = sessions;
    this.index = index;
  }

}
