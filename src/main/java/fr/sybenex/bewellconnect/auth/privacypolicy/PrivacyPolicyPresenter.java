package fr.sybenex.bewellconnect.auth.privacypolicy;

/**
 * Contract for submitting the user's policy choice and tracking consent.
 */
public interface PrivacyPolicyPresenter {

    void acceptPolicy(boolean acceptPolicies, boolean isMixpanelTrackingEnabled);
}
