/*
 * Callbacks that report whether a measurement save succeeded or failed.
 */
package fr.sybenex.bewellconnect.myoxy.addmanualdata;

public interface SaveResultListener {
    void onSuccess();
    void onSaveError();
}
