/*
 * Callback pair that reports whether the bundled food import succeeded or failed.
 */
package fr.sybenex.bewellconnect.nutrition.importer;

public interface FillCompleteListener {
    void onSuccess();
    void onError();
}
