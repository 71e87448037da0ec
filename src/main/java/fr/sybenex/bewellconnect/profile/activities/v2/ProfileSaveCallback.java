package fr.sybenex.bewellconnect.profile.activities.v2;

import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.zbase.data.Dao;

/**
 * After the contacts step, sends the monitoring key and date from the session's built profile for the
 * profile the server saved, which ProfileUpdateListener made the current one (on creation the draft has
 * no id yet). On error it clears isSaving so the button works again.
 */
class ProfileSaveCallback implements ProfileEditActivity.SaveCallback {
    final ProfileUpdateListener listener;

    ProfileSaveCallback(ProfileUpdateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        listener.activity.sendMonitoringUid(Dao.profile().getCurrentProfile().getId(),
                listener.session.buildProfile().getMonitoringKey(),
                listener.session.buildProfile().getMonitoringValidUntilDate());
    }

    @Override
    public void onError() {
        listener.activity.isSaving = false;
        BWCApp.getApp().dismissModuleDialog();
    }
}
