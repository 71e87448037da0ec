/*
 * Lets TensioManualDataSaver report whether a save finished or failed.
 */
package fr.sybenex.bewellconnect.mytensio.addmanualdata;

public interface TensioAddManualDataCallback {
    void onSuccess();

    void onFailure();
}
