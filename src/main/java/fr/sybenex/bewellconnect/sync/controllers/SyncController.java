/*
 * Contract for one module's server upload, called with a Context by ServerSyncService.
 */
package fr.sybenex.bewellconnect.sync.controllers;

import android.content.Context;

public interface SyncController {

    void sync(Context context);

}
