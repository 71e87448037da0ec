package fr.sybenex.bewellconnect.auth.privacypolicy;

/**
 * The presenter delivers both callbacks on the Android main thread.
 */
public interface PrivacyPolicyView {

    void onError(Throwable t);

    void onAccepted();

}
