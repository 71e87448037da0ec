package fr.sybenex.bewellconnect.pedometer.alarms.sync;

/**
 * Outcome of saveAll. onSuccess is posted on the main looper.
 */
public interface SyncCallback {

  void onSuccess();

  void onFail(Exception ex);

}
