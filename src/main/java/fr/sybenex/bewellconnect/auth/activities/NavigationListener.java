/*
 * Callbacks through which a profile loader reports its routing decision or failure.
 */
package fr.sybenex.bewellconnect.auth.activities;

interface NavigationListener {
    void onError(Throwable throwable);
    void onProfileChecked(boolean alreadyHaveProfiles, boolean navigateToHome);
}
