/*
 * Declares integer settings storage by key with caller-supplied defaults, plus a separate
 * TensioMode value.
 */
package fr.sybenex.bewellconnect.settings.store;

public interface SettingsStore {

    void setTensioMode(int value);
    int getTensioMode(int defaultValue);
    int getInt(String key, int defaultValue);
    void putInt(String key, int value);
}
