/*
 * Handles the result of the profile upload that saveProfile starts. On success with a profile, it
 * stores the profile locally and then either saves the contacts first, through saveContacts and
 * ProfileSaveCallback, or goes straight to sendMonitoringUid; both routes end in finishWithResult.
 * A null profile or an error clears isSaving and dismisses the module dialog, so the button works
 * again.
 */
package fr.sybenex.bewellconnect.profile.activities.v2;

import android.widget.Toast;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.application.BWCApp;
import fr.sybenex.bewellconnect.util.ProfileUpdateTracker;
import fr.sybenex.bewellconnect.profile.edit.ProfileEditSession;
import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.DataOperationListener;

import java.util.List;

class ProfileUpdateListener extends DataOperationListener<ProfileListResponse, Exception> {
    final ProfileEditActivity activity;
    final ProfileEditSession session;

    ProfileUpdateListener(ProfileEditActivity activity, ProfileEditSession session) {
        this.activity = activity;
        this.session = session;
    }

    @Override
    public void onDataSuccess(ProfileListResponse profile) {
        super.onDataSuccess(profile);
        // The module dialog is closed on both success and error before anything else runs.
        activity.endProfileModule();

        Dao.realytics().sendMetric("CreateProfile");
        // The message is chosen before the null check: a null profile shows the failure text,
        // otherwise it shows the update or create text according to editMode.
        Toast.makeText(
                activity,
                activity.getString(
                        profile != null
                                ? activity.editMode
                                ? R.string.profile_update_success
                                : R.string.profile_create_success
                                : R.string.profile_err_fail_to_update_profile
                ), Toast.LENGTH_SHORT
        ).show();
        if (profile == null) {
            activity.isSaving = false;
            BWCApp.getApp().dismissModuleDialog();
            return;
        }
        // A local refresh flag is saved only when the server returned a profile.
        ProfileUpdateTracker.getInstance().addFlags(1);
        Dao.profile().saveRefreshFlag(true);

        //FOR OFFLINE MODE: need to store the medicalHistory and medicalHistoryNote to be able to display them when openning the edit mode
        profile.setMedicalHistory(ProfileEditSession.getInstance().getDraft().getMedicalHistory());
        profile.setMedicalHistoryNote(ProfileEditSession.getInstance().getDraft().getMedicalNote());

        // The returned profile, carrying the draft's history fields, is saved locally before the
        // contacts step.
        Dao.profile().saveProfile(profile);

        // The contacts come from the session's built profile, not from the server response, so
        // statuses set while editing are kept.
        List<Contact> contacts = session.buildProfile().getAllContacts();
        System.out.println("updateCreateProfile()= " + profile.toString());

        // A null or empty contact list skips saveContacts and goes straight to the monitoring key.
        if (contacts != null && !contacts.isEmpty()) {
            activity.saveContacts(contacts, profile.getId(), new ProfileSaveCallback(this));
        } else {
            activity.sendMonitoringUid(profile.getId(),
                    session.buildProfile().getMonitoringKey(),
                    session.buildProfile().getMonitoringValidUntilDate());
        }
    }

    @Override
    public void onDataError(Exception e) {
        super.onDataError(e);
        activity.endProfileModule();

        // The upload failed, so the flag is cleared so the user can press the button again.
        activity.isSaving = false;
        BWCApp.getApp().dismissModuleDialog();
    }
}
