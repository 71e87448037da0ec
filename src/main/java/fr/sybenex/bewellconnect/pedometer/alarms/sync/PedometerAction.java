/*
 * A single pedometer step: execute may refuse to start by throwing for a disconnected or syncing
 * pedometer, and the outcome arrives later through an ActionListener.
 */
package fr.sybenex.bewellconnect.pedometer.alarms.sync;

import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerDisconnectedException;
import fr.sybenex.bewellconnect.mycoach.reminders.exceptions.PedometerIsSyncingException;

public interface PedometerAction {

  void execute() throws PedometerDisconnectedException, PedometerIsSyncingException;

  public interface ActionListener {
    void onSuccess();
    void onFail(Exception ex);
  }

}
