/*
 * Starts or cancels a profile check that reports back through NavigationListener.
 */
package fr.sybenex.bewellconnect.auth.activities;

interface ProfileLoader {
    void cancel();
    void loadProfile(String profileUid);
}
