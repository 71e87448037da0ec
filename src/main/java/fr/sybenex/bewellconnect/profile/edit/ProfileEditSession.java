/*
 * Keeps one process-wide profile editing session. It holds the response being edited, the working
 * ProfileDraft that callers change, and a snapshot of that draft taken when an existing profile is
 * loaded. The draft must exist, through setProfile with a profile or through setDraft, before the
 * setters or buildProfile run. getChangedMeasurements compares the draft with the snapshot, and
 * buildProfile writes the draft into the response.
 */
package fr.sybenex.bewellconnect.profile.edit;

import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton class for editing a profile.
 */
public class ProfileEditSession {

    private static ProfileEditSession instance;

    /**
     * True only when setProfile received an existing profile, which is also when originalDraft
     * gets set.
     */
    private boolean edited;
    private ProfileListResponse profile;
    private ProfileDraft draft;
    private ProfileDraft originalDraft;

    private ProfileEditSession() {
    }

    public static ProfileEditSession getInstance() {
        if (instance == null) {
            instance = new ProfileEditSession();
        }
        return instance;
    }

    public List<Measurement> getChangedMeasurements() {
        List<Measurement> changedMeasurements = new ArrayList<>();
        // Unchanged values become a placeholder that has the name and a null value. Changed values
        // are the draft's own objects, and so are all four values when no profile was loaded. For
        // example, an original weight of 70.0 with a draft weight of 70.0 gives WEIGHT with null,
        // while a draft weight of 72.0 gives the draft's Measurement. Because edited is tested
        // first, originalDraft is never read when no profile was loaded.
        changedMeasurements.add(edited && originalDraft.getWaist().getValue().equals(draft.getWaist().getValue()) ? new Measurement("WAIST", null, false) : draft.getWaist());
        changedMeasurements.add(edited && originalDraft.getHeight().getValue().equals(draft.getHeight().getValue()) ? new Measurement("HEIGHT", null, false) : draft.getHeight());
        changedMeasurements.add(edited && originalDraft.getWeight().getValue().equals(draft.getWeight().getValue()) ? new Measurement("WEIGHT", null, false) : draft.getWeight());
        changedMeasurements.add(edited && originalDraft.getStepLength().getValue().equals(draft.getStepLength().getValue()) ? new Measurement("STEP_LENGTH", null, false) : draft.getStepLength());
        return changedMeasurements;

    }

    public void setDraft(ProfileDraft draft) {
        this.draft = draft;
    }


    public void setProfile(ProfileListResponse profile) {
        edited = profile != null;
        // A new profile gets a blank response, but draft and originalDraft are left as they were,
        // so the draft has to come from setDraft.
        if (profile == null) {
            this.profile = new ProfileListResponse();

        } else {
            this.profile = profile;
            ProfileDraft newDraft = new ProfileDraft();
            // Height and waist are read as floats and step length as an int, and each is widened
            // to double before being wrapped in a Measurement.
            newDraft.setFirstName(this.profile.getFirstName())
                    .setLastName(this.profile.getLastName())
                    .setBirthDate(this.profile.getBirthDate())
                    .setGender(this.profile.getGender())
                    .setBodyMorphology(this.profile.getBodyMorphology())
                    .setWeight(new Measurement(this.profile.getWeightAsDouble()))
                    .setHeight(new Measurement(Double.valueOf(this.profile.getFloatHeight())))
                    .setWaist(new Measurement(Double.valueOf(this.profile.getFloatWaist())))
                    .setStepLength(new Measurement(Double.valueOf(this.profile.getIntStepLength())))
                    .setMedicalHistory(this.profile.getMedicalHistory())
                    .setDailyActivity(this.profile.getDailyActivity())
                    .setContacts(this.profile.getAllContacts())
                    .setMedicalNote(this.profile.getMedicalNote())
                    .setMonitoringKey(this.profile.getMonitoringKey())
                    .setMonitoringValidUntil(this.profile.getMonitoringValidUntil());

            this.draft = newDraft;
            this.draft.setPhotoPath(this.profile.getPhotoPath());
            this.draft.setPhotoLocal(this.profile.isPhotoLocaly());
            // The snapshot is taken after the photo fields are set, and it shares the same
            // Measurement objects as the draft.
            this.originalDraft = new ProfileDraft(this.draft);
        }
    }

    public void setDailyActivity(HashMap<String, Float> dailyActivity) {
        this.draft.setDailyActivity(dailyActivity);
    }

    public void setContacts(List<Contact> contacts) {
        this.draft.setContacts(contacts);
    }

    public void setMedicalHistory(List<MedicalHistoryInfo> values, String note) {
        this.draft.setMedicalHistory(values);
        this.draft.setMedicalNote(note);
    }

    public ProfileListResponse buildProfile() {
        // Mutates and returns the session's own response, so repeated calls apply to the same
        // object.
        draft.applyTo(profile);
        return profile;
    }

    public ProfileDraft getDraft() {
        return draft;
    }

    public boolean isEdited() {
        return edited;
    }

}
