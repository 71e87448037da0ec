package fr.sybenex.bewellconnect.profile.activities.v2;

import fr.sybenex.bewellconnect.application.BWCApp;

/**
 * After the contacts step, sends the monitoring uid from the session's built profile. On error it
 * clears isSaving so the button works again.
 */
class ProfileSaveCallback implements ProfileEditActivity.SaveCallback {
    final ProfileUpdateListener listener;

    ProfileSaveCallback(ProfileUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.activity.sendMonitoringUid(listener.session.buildProfile().getId(),
                listener.session.buildProfile().getMonitoringKey(),
                listener.session.buildProfile().getMonitoringValidUntilDate());
    }

    @Override
    public void onError() {
        listener.activity.isSaving = false;
        BWCApp.getApp().dismissModuleDialog();
    }
}
