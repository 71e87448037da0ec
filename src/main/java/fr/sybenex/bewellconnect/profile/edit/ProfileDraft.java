/*
 * Holds the editable copy of a profile's fields while it is being edited, and writes them back
 * into a ProfileListResponse. Setters return the draft itself so they can be chained, as
 * ProfileEditSession does when it fills a draft from a loaded profile. The four measurement
 * setters stamp a fixed name on the Measurement they receive, using the same keys that applyTo
 * uses to rebuild the score variable map. The copy constructor gives the session a snapshot to
 * compare the measurements against.
 */
package fr.sybenex.bewellconnect.profile.edit;

import fr.sybenex.bewellconnect.profile.data.holders.Contact;
import fr.sybenex.bewellconnect.profile.data.holders.Measurement;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Object responsible with all used data when a profile is edited.
 */
public class ProfileDraft {

    private String firstName;
    private String lastName;
    private String birthDate;
    private String gender;
    private String bodyMorphology;
    /**
     * All four measurements must be set before applyTo runs, because it reads their values without
     * a null check.
     */
    private Measurement weight;
    private Measurement height;
    private Measurement waist;
    private Measurement stepLength;
    private List<MedicalHistoryInfo> medicalHistory;
    /**
     * Maps string keys to float values. applyTo overwrites the response's map only when this field
     * is non-null.
     */
    private HashMap<String, Float> dailyActivity;
    private List<Contact> contacts;
    private String medicalNote;
    private String photoPath;
    /**
     * Copied to the response's photoLocaly flag, but only when photoPath is non-null.
     */
    private boolean photoLocal;
    private String monitoringKey;
    private String monitoringValidUntil;
    private boolean modified;

    public ProfileDraft() {
    }

    /**
     * Copies the profile fields by reference, so the lists, the map and the Measurement objects
     * are shared with other. Reassigning a field through a setter on one draft leaves the other
     * draft's value in place.
     */
    public ProfileDraft(ProfileDraft other) {
        this.firstName = other.getFirstName();
        this.lastName = other.getLastName();
        this.birthDate = other.getBirthDate();
        this.gender = other.getGender();
        this.bodyMorphology = other.getBodyMorphology();
        this.weight = other.getWeight();
        this.height = other.getHeight();
        this.waist = other.getWaist();
        this.stepLength = other.getStepLength();
        this.medicalHistory = other.getMedicalHistory();
        this.dailyActivity = other.getDailyActivity();
        this.contacts = other.getContacts();
        this.medicalNote = other.getMedicalNote();
        this.photoPath = other.getPhotoPath();
        this.photoLocal = other.isPhotoLocal();
        this.monitoringKey = other.getMonitoringKey();
        this.monitoringValidUntil = other.getMonitoringValidUntil();
    }

    public ProfileDraft setFirstName(String firstName) {
        this.firstName = firstName;
        return this;
    }

    public ProfileDraft setLastName(String lastName) {
        this.lastName = lastName;
        return this;
    }

    public ProfileDraft setBirthDate(String birthDate) {
        this.birthDate = birthDate;
        return this;
    }

    public ProfileDraft setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public ProfileDraft setBodyMorphology(String bodyMorphology) {
        this.bodyMorphology = bodyMorphology;
        return this;
    }

    public ProfileDraft setWeight(Measurement weight) {
        // The name is set on the caller's own object, so that instance is renamed to WEIGHT. A
        // null argument throws NullPointerException.
        weight.setName("WEIGHT");
        this.weight = weight;
        return this;
    }

    public ProfileDraft setHeight(Measurement height) {
        height.setName("HEIGHT");
        this.height = height;
        return this;
    }

    public ProfileDraft setWaist(Measurement waist) {
        waist.setName("WAIST");
        this.waist = waist;
        return this;
    }

    public ProfileDraft setStepLength(Measurement stepLength) {
        stepLength.setName("STEP_LENGTH");
        this.stepLength = stepLength;
        return this;
    }

    public ProfileDraft setMedicalHistory(List<MedicalHistoryInfo> medicalHistory) {
        this.medicalHistory = medicalHistory;
        return this;
    }

    public ProfileDraft setDailyActivity(HashMap<String, Float> dailyActivity) {
        this.dailyActivity = dailyActivity;
        return this;
    }

    public ProfileDraft setContacts(List<Contact> contacts) {
        this.contacts = contacts;
        return this;
    }

    public ProfileDraft setMedicalNote(String note) {
        this.medicalNote = note;
        return this;
    }

    public ProfileDraft setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
        return this;
    }

    public ProfileDraft setPhotoLocal(boolean photoLocal) {
        this.photoLocal = photoLocal;
        return this;
    }

    public ProfileDraft setMonitoringKey(String key) {
        this.monitoringKey = key;
        return this;
    }

    public ProfileDraft setMonitoringValidUntil(String monitoringValidUntil) {
        this.monitoringValidUntil = monitoringValidUntil;
        return this;
    }

    public ProfileDraft setModified(boolean modified) {
        this.modified = modified;
        return this;
    }

    /**
     * Pushes the draft into the given response and mutates it in place. For example, weight 70.0
     * and height 175.0 become the score variables WEIGHT=70.0 and HEIGHT=175.0, alongside WAIST
     * and STEP_LENGTH.
     */
    public void applyTo(ProfileListResponse profileResponse) {
        // A fresh map is built on each call, holding exactly the four measurement keys.
        Map<String, Double> scoreVariables = new HashMap<>();
        scoreVariables.put("WEIGHT", weight.getValue());
        scoreVariables.put("HEIGHT", height.getValue());
        scoreVariables.put("WAIST", waist.getValue());
        scoreVariables.put("STEP_LENGTH", stepLength.getValue());
        profileResponse.setScoreVariables(scoreVariables);
        profileResponse.setFirstName(firstName);
        profileResponse.setLastName(lastName);
        profileResponse.setBirthDate(birthDate);
        profileResponse.setGender(gender);
        profileResponse.setBodyMorphology(bodyMorphology);
        // A null daily activity or medical history leaves the response's existing values as they
        // are. A null note, name or monitoring field, by contrast, is written through as null.
        if (dailyActivity != null) {
            profileResponse.setDailyActivity(dailyActivity);
        }
        if (medicalHistory != null) {
            profileResponse.setMedicalHistory(medicalHistory);
        }
        profileResponse.setMedicalHistoryNote(medicalNote);
        // The local flag is written only together with a path, so a draft without a photo keeps
        // the response's current photo settings.
        if (photoPath != null) {
            profileResponse.setPhotoPath(photoPath);
            profileResponse.setPhotoLocaly(photoLocal);
        }
        // Contacts are regrouped by ProfileListResponse.createContactsGroup before being stored as
        // the network value.
        profileResponse.setNetworkVO(ProfileListResponse.createContactsGroup(contacts));
        profileResponse.setMonitoringKey(monitoringKey);
        profileResponse.setMonitoringValidUntil(monitoringValidUntil);
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public String getGender() {
        return gender;
    }

    public String getBodyMorphology() {
        return bodyMorphology;
    }

    public Measurement getWeight() {
        return weight;
    }

    public Measurement getHeight() {
        return height;
    }

    public Measurement getWaist() {
        return waist;
    }

    public Measurement getStepLength() {
        return stepLength;
    }

    public List<MedicalHistoryInfo> getMedicalHistory() {
        return medicalHistory;
    }

    public HashMap<String, Float> getDailyActivity() {
        return dailyActivity;
    }

    public List<Contact> getContacts() {
        return contacts;
    }

    public String getMedicalNote() {
        return medicalNote;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public boolean isPhotoLocal() {
        return photoLocal;
    }

    public String getMonitoringKey() {
        return monitoringKey;
    }

    public String getMonitoringValidUntil() {
        return monitoringValidUntil;
    }

}
