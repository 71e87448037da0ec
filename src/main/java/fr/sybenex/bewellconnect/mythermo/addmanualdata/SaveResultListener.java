/*
 * Callback pair through which a temperature save reports success or failure.
 */
package fr.sybenex.bewellconnect.mythermo.addmanualdata;

public interface SaveResultListener {
    void onSuccess();

    void onError();
}
