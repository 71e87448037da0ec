/*
 * Holds one profile from a list response and derives display values from its raw fields. Birth
 * date and monitoring deadline are kept as strings and parsed through DateUtils2 on every call, so
 * the age methods follow the current clock. getFloatAge feeds getAgeRange, which getAgeDetails
 * turns into a range and a boundary date. Height, weight, waist and step length are read from the
 * scoreVariables map, separately from the stored height and weight value-unit pairs. Contacts live
 * in relationship groups built by createContactsGroup and rearranged in place by updateContact,
 * while goals are found, replaced or appended by label.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import android.util.Pair;

import fr.sybenex.bewellconnect.util2.ArrayUtils;
import fr.sybenex.bewellconnect.util2.DateUtils2;
import fr.sybenex.bewellconnect.zbase.data.Dao;
import fr.sybenex.bewellconnect.zbase.data.ListUtils;
import fr.sybenex.bewellconnect.zbase.data.holders.ValueUnitPair;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileListResponse implements Serializable {

    public static final String KEY_LOW_ACTIVITY = "lowActivity";
    public static final String KEY_MEDIUM_ACTIVITY = "mediumActivity";
    public static final String KEY_HIGH_ACTIVITY = "highActivity";
    public static final String KEY_WITHOUT_ACTIVITY = "withoutActivity";
    public static final String KEY_STANDING_POSITION = "standingPosition";
    public static final String KEY_SITTING_POSITION = "sittingPosition";


    /**
     * Bounds used by getAgeRange and shouldDisplayBmi; getAgeRange compares against MAGIC_NUMBER_2
     * / 2, which is integer division and gives 1.
     */
    public static final int MAGIC_NUMBER_2 = 2;
    public static final int MAGIC_NUMBER_3 = 3;
    public static final int MAGIC_NUMBER_18 = 18;

    /**
     * Values returned by getAgeRange; getAgeDetails adds 1, 3 or 18 years to the birth date for
     * ranges 1, 2 and 3, and nothing for AGE_RANGE_UNDEFINED.
     */
    public static final int AGE_RANGE_UNDEFINED = -1;
    public static final int AGE_RANGE_1 = 1;
    public static final int AGE_RANGE_2 = 2;
    public static final int AGE_RANGE_3 = 3;

    /**
     * Applied to getAgeRange to mark its int result as one of the AGE_RANGE values; it carries no
     * checks of its own.
     */
    public @interface AgeRange{}

    /**
     * Keys into scoreVariables for the measurement getters and setters below; values are stored as
     * Double.
     */
    public static final String HEIGHT_KEY = "HEIGHT";
    public static final String STEP_LENGTH_KEY = "STEP_LENGTH";
    public static final String WEIGHT_KEY = "WEIGHT";
    public static final String WAIST_KEY = "WAIST";

    /**
     * Buckets contacts by relationship, walking Relationship values in declaration order, so
     * groups come out as Emergency, Family, Guardian, Friend, Caregiver. A group is made only when
     * at least one contact's relationship string equals that value's jsonCode exactly, and
     * contacts with any other string are left out. Example: contacts Friend, Family, Friend give
     * two groups, Family with one contact, then Friend with two. Null input gives an empty list.
     */
    public static List<ContactGroup> createContactsGroup(List<Contact> contacts) {
        ArrayList<ContactGroup> contactGroupList = new ArrayList<>();
        if(contacts==null){
            return contactGroupList;
        }

        ArrayList<Contact> contactsFromType;
        for (Relationship relationship : Relationship.values()) {
            contactsFromType = new ArrayList<>();
            for (Contact contact : contacts) {
                if (contact.getRelationship().equals(relationship.jsonCode)) {
                    contactsFromType.add(contact);
                }
            }
            if (!contactsFromType.isEmpty()) {
                ContactGroup contactGroup = new ContactGroup(relationship.jsonCode, contactsFromType);
                contactGroupList.add(contactGroup);
            }
        }

        return contactGroupList;
    }


    /**
     * Only the first entry is read or written by the name accessors below.
     */
    private List<Name> name;
    private String healthIdentifier;
    private String birthDate;
    private String pseudo;
    private String gender;
    private String bodyMorphology;
    private List<MedicalItem> allergyIntolerance;
    /**
     * After setMedicalHistory this holds only entries that carry a code; notes from code-less
     * entries go to medicalHistoryNote.
     */
    private List<MedicalHistoryInfo> medicalHistoryList;
    //note taken from the medical history entries
    private String medicalHistoryNote;

    private String monitoringKey;
    private String monitoringValidUntil;

    /**
     * Contact groups keyed by relationship string; updateContact edits this list and its groups in
     * place, so there it must be non-null and modifiable.
     */
    private List<ContactGroup> networkVO;
    /**
     * Not read by getAge, which derives the age from birthDate instead.
     */
    @Deprecated
    private Integer age;
    private ValueUnitPair weight;
    private List<Goal> goal;
    private boolean isPhotoLocaly = false;
    private String photoPath;
    /**
     * Measurement map read by the float and int getters; setSVHeight and setFloatWaist write to it
     * without a null check, so it must be set before they are called.
     */
    private Map<String, Double> scoreVariables;
    private String id;
    private Double questionnaireCompletion;
    private boolean deceased;
    private Enrollment enrollment;
    private List<Telecom> telecom;
    private ValueUnitPair height;
    private boolean isSelected = false;
    private int orderIndex;
    private List<Score> score;
    private List<Indicator> indicator;
    private HashMap<String,Float> dailyActivity;

    /**
     * Returns the first goal whose label equals s, or null when the list is null or nothing
     * matches; inside the loop the variable hides the goal field.
     */
    private Goal getGoal(String s) {
        if (goal != null) {
            for (Goal goal : goal) {
                if (goal.getLabel() != null && goal.getLabel().equals(s)) {
                    return goal;
                }
            }
        }
        return null;
    }

    /**
     * Same as getAgeInYears; getAgeRange and shouldDisplayBmi still call it.
     */
    @Deprecated
    public Integer getAge() {
        return getAgeInYears();
    }

    /**
     * Pairs the current age range with the birth date moved forward by that range's upper bound,
     * for example the birth date plus 3 years for range 2. For AGE_RANGE_UNDEFINED no case matches
     * and the date stays the birth date. The Calendar uses the default time zone.
     */
    public Pair<Integer, Date> getAgeDetails() {
        int ageRange = getAgeRange();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(getBirthDay());
        switch (ageRange) {
            case AGE_RANGE_1:
                calendar.add(Calendar.YEAR, 1);
                break;
            case AGE_RANGE_2:
                calendar.add(Calendar.YEAR, 3);
                break;
            case AGE_RANGE_3:
                calendar.add(Calendar.YEAR, 18);
                break;
        }
        return new Pair<>(ageRange, calendar.getTime());
    }

    /**
     * Whole months from birthDate to now as computed by DateUtils2, cast to int; birthDate is
     * parsed again on each call.
     */
    public int getAgeInMonths() {
        Date birthDate = DateUtils2.parseDate(this.birthDate);
        return (int)DateUtils2.getDifferenceInMonths(new Date(), birthDate);
    }

    public int getAgeInYears() {
        Date birthDate = DateUtils2.parseDate(this.birthDate);
        return (int) DateUtils2.getDifferenceInYears(new Date(), birthDate);
    }

    /**
     * Chooses a range from the fractional age: up to 1 gives range 1, above 1 and at most 3 in
     * both fractional and whole years gives range 2, above 3 gives range 3. Example: 0.5 gives
     * range 1, 2.2 gives range 2, 3.1 gives range 3. An unparseable birth date makes getFloatAge
     * return 0, which lands in range 1. AGE_RANGE_UNDEFINED comes only when the fractional age is
     * in (1, 3] but getAge exceeds 3.
     */
    @AgeRange
    public int getAgeRange() {
        if (getFloatAge() <= MAGIC_NUMBER_2 / 2) {
            return AGE_RANGE_1;
        } else if (getFloatAge() > MAGIC_NUMBER_2 / 2 && getAge() <= MAGIC_NUMBER_3 && getFloatAge() <= MAGIC_NUMBER_3) {
            return AGE_RANGE_2;
        } else if (getFloatAge() > MAGIC_NUMBER_3) {
            return AGE_RANGE_3;
        } else {
            return AGE_RANGE_UNDEFINED;
        }
    }

    /**
     * Flattens every group into one list in group order, then contact order, keeping only contacts
     * with sharing enabled; gives an empty list when there are no groups.
     */
    public List<Contact> getAllContacts() {
        List<Contact> allContacts = new ArrayList<>();
        if (networkVO != null && !networkVO.isEmpty()) {
            for (ContactGroup contactGroup : networkVO) {
                for (Contact contact : contactGroup.contact) {
                    if (contact.isShareEnabled()) {
                        allContacts.add(contact);
                    }
                }
            }
        }
        return allContacts;
    }

    public List<MedicalItem> getAllergyIntolerance() {
        return allergyIntolerance;
    }

    public String getBirthDate() {
        return birthDate;
    }

    /**
     * Parsed from birthDate by DateUtils2 on every call; getFloatAge treats a null parse result as
     * no birth date.
     */
    public Date getBirthDay() {
        return DateUtils2.parseDate(getBirthDate());
    }

    /**
     * Looks up the goal labelled exactly "BMI"; null when absent.
     */
    public Goal getBmiGoal() {
        return getGoal("BMI");
    }

    public String getBodyMorphology() {
        return bodyMorphology;
    }

    public HashMap<String, Float> getDailyActivity() {
        return dailyActivity;
    }

    public boolean getDeceased() {
        return deceased;
    }

    /**
     * Collects the non-null codes of the medical history in order. If any code is "no value", it
     * returns DiseaseItem.getNoDiseaseItemList() at once and ignores the other codes. Otherwise,
     * when at least one code was found, it resolves them through
     * Dao.profile().getMatchingDiseases. Returns null when the history is null or empty or holds
     * no codes.
     */
    public List<DiseaseItem> getDiseasesList() {
        List<String> codes = new ArrayList<>();
        if(medicalHistoryList!=null && !medicalHistoryList.isEmpty()){
            for(MedicalHistoryInfo medicalHistoryInfo: medicalHistoryList){
                if(medicalHistoryInfo.getCode()!=null){
                    if(medicalHistoryInfo.getCode().equals("no value")){
                        return DiseaseItem.getNoDiseaseItemList();
                    }else{
                        codes.add(medicalHistoryInfo.getCode());
                    }
                }
            }
            if(!codes.isEmpty()){
                return Dao.profile().getMatchingDiseases(codes);
            }
        }
        return null;
    }

    public Enrollment getEnrollment() {
        return enrollment;
    }

    /**
     * Joins the two parts with a single space even when either one is empty.
     */
    public String getFirstAndLastName() {
        return getFirstName() + " " + getLastName();
    }

    /**
     * Given part of the first Name only, since the loop returns on its first pass. Gives "" when
     * there are no names, but returns the first entry's given value as it is, which can be null.
     */
    public String getFirstName() {
        if (name != null && !name.isEmpty()) {
            for (Name name : name) {
                return name.given;
            }
        }
        return "";
    }

    // age as a fractional number of years, based on the day of the year
    public float getFloatAge() {
        Date born = DateUtils2.parseDate(birthDate);
        // A missing or unparseable birth date counts as age 0.
        if (born == null) {
            return 0f;
        }
        Date now = new Date(System.currentTimeMillis());
        Calendar bornCal = Calendar.getInstance();
        bornCal.setTime(born);
        int bornYear = bornCal.get(Calendar.YEAR);
        int bornDayOfYear = bornCal.get(Calendar.DAY_OF_YEAR);
        // getActualMaximum gives 366 in leap years, so each year's fraction uses that year's own
        // length.
        int bornNumberOfDaysOfYear = bornCal.getActualMaximum(Calendar.DAY_OF_YEAR);

        Calendar nowCal = Calendar.getInstance();
        nowCal.setTime(now);
        int aktYear = nowCal.get(Calendar.YEAR);
        int aktDayOfYear = nowCal.get(Calendar.DAY_OF_YEAR);
        int aktNumberOfDaysOfYear = nowCal.getActualMaximum(Calendar.DAY_OF_YEAR);

        // Year plus the fraction of that year already passed, minus the same for the birth date.
        // Example: born on day 73 of a 365-day year Y, now on day 146 of a 365-day year Y+2: (Y+2
        // + 0.4) - (Y + 0.2) = 2.2.
        return aktYear + (float) aktDayOfYear / (float) aktNumberOfDaysOfYear - (bornYear + (float) bornDayOfYear / bornNumberOfDaysOfYear);
    }

    /**
     * Reads HEIGHT from scoreVariables; 0 when the map is null or lacks the key.
     */
    public float getFloatHeight() {
        if (getScoreVariables() != null && getScoreVariables().containsKey(HEIGHT_KEY)) {
            return getScoreVariables().get(HEIGHT_KEY).floatValue();
        }
        return 0f;
    }

    /**
     * 0 when the map is null or holds no value for STEP_LENGTH.
     */
    public float getFloatStepLength() {
        if (getScoreVariables() != null && getScoreVariables().get(STEP_LENGTH_KEY) != null) {
            return getScoreVariables().get(STEP_LENGTH_KEY).floatValue();
        }
        return 0f;
    }

    /**
     * Reads WAIST; 0 when the map is null or lacks the key.
     */
    public float getFloatWaist() {
        if (getScoreVariables() != null && getScoreVariables().containsKey(WAIST_KEY)) {
            return getScoreVariables().get(WAIST_KEY).floatValue();
        }
        return 0f;
    }

    /**
     * Reads WEIGHT narrowed to float; 0 when the map is null or holds no value for it.
     */
    public float getFloatWeight() {
        if (getScoreVariables() != null && getScoreVariables().get(WEIGHT_KEY) != null) {
            return getScoreVariables().get(WEIGHT_KEY).floatValue();
        }
        return 0f;
    }

    public String getGender() {
        return gender;
    }

    /**
     * null when gender is unset; otherwise Gender.fromStr decides the mapping.
     */
    public Gender getGenderEnum() {
        if (gender == null) return null;
        return Gender.fromStr(gender);
    }

    public List<Goal> getGoal() {
        return goal;
    }

    public String getHealthIdentifier() {
        return healthIdentifier;
    }

    public ValueUnitPair getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public List<Indicator> getIndicator() {
        return indicator;
    }

    @Deprecated
    public int getIntAge() {
        return getAgeInYears();
    }

    /**
     * intValue truncates toward zero, so a stored 175.9 gives 175; 0 when the map is null or lacks
     * the key.
     */
    public int getIntHeight() {
        if (getScoreVariables() != null && getScoreVariables().containsKey(HEIGHT_KEY)) {
            return getScoreVariables().get(HEIGHT_KEY).intValue();
        }
        return 0;
    }

    /**
     * Truncated like getIntHeight; 0 when the map is null or holds no value for STEP_LENGTH.
     */
    public int getIntStepLength() {
        if (getScoreVariables() != null && getScoreVariables().get(STEP_LENGTH_KEY) != null) {
            return getScoreVariables().get(STEP_LENGTH_KEY).intValue();
        }
        return 0;
    }

    /**
     * Family part of the first Name only, "" when there are no names; the value can be null.
     */
    public String getLastName() {
        if (name != null && !name.isEmpty()) {
            for (Name name : name) {
                return name.family;
            }
        }
        return "";
    }

    public List<MedicalHistoryInfo> getMedicalHistory() {
        return medicalHistoryList;
    }

    /**
     * Returns the stored note. When none is stored, it takes the first non-null note in the
     * history list and caches it in medicalHistoryNote, so later calls return that note even if
     * the list changes. null when neither source has a note.
     */
    public String getMedicalNote() {
        if(medicalHistoryNote!=null){
            return medicalHistoryNote;
        }else{
            if(medicalHistoryList!=null && !medicalHistoryList.isEmpty()){
                for(MedicalHistoryInfo medicalHistoryInfo: medicalHistoryList){
                    if(medicalHistoryInfo.getNote()!=null){
                        this.medicalHistoryNote = medicalHistoryInfo.getNote();
                        return medicalHistoryInfo.getNote();
                    }
                }
            }
        }
        return null;
    }

    public String getMonitoringKey() {
        return monitoringKey;
    }

    public String getMonitoringValidUntil() {
        return monitoringValidUntil;
    }

    /**
     * Parsed from the stored string on every call.
     */
    public Date getMonitoringValidUntilDate() {
        return DateUtils2.parseDate(getMonitoringValidUntil());
    }

    /**
     * null when bodyMorphology is unset; otherwise Morphology.fromStr decides the mapping.
     */
    public Morphology getMorphologyEnum() {
        if (bodyMorphology == null) return null;
        return Morphology.fromStr(bodyMorphology);
    }

    public List<Name> getName() {
        return name;
    }

    public List<ContactGroup> getNetworkVO() {
        return networkVO;
    }

    public int getOrderIndex() {
        return orderIndex;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public String getPseudo() {
        return pseudo;
    }

    public Number getQuestionnaireCompletion() {
        return questionnaireCompletion;
    }

    public List<Score> getScore() {
        return score;
    }

    public Map<String, Double> getScoreVariables() {
        return scoreVariables;
    }

    public List<Telecom> getTelecom() {
        return telecom;
    }

    public ValueUnitPair getWeight() {
        return weight;
    }

    /**
     * Unboxes the stored Double with full double precision, unlike getFloatWeight; 0 when absent.
     */
    public double getWeightAsDouble() {
        if (getScoreVariables() != null && getScoreVariables().get(WEIGHT_KEY) != null) {
            return getScoreVariables().get(WEIGHT_KEY);
        }
        return 0d;
    }


    public boolean isPhotoLocaly() {
        return isPhotoLocaly;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setAllergyIntolerance(List<MedicalItem> allergyIntolerance) {
        this.allergyIntolerance = allergyIntolerance;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Stores the date as text through DateUtils2.formatDate, so getBirthDay later returns it
     * parsed back from that text.
     */
    public void setBirthDate(Date date) {
        setBirthDate(DateUtils2.formatDate(date));
    }

    /**
     * Replaces the goal with the same label or appends it; setNewGoal's preconditions apply.
     */
    public void setBmiGoal(Goal bmiGoal) {
        setNewGoal(bmiGoal);
    }

    public void setBodyMorphology(String bodyMorphology) {
        this.bodyMorphology = bodyMorphology;
    }

    public void setDailyActivity(HashMap<String, Float> dailyActivity) {
        this.dailyActivity = dailyActivity;
    }

    public void setDeceased(boolean deceased) {
        this.deceased = deceased;
    }

    public void setEnrollment(Enrollment enrollment) {
        this.enrollment = enrollment;
    }

    /**
     * Creates the name list if needed, then sets the given part of the first Name, or adds a new
     * Name when the list is empty; later entries are never touched.
     */
    public void setFirstName(String firstName) {
        if (this.name == null) {
            this.name = new ArrayList<>();
        }
        if (!this.name.isEmpty()) {
            this.name.get(0).given = firstName;
        } else {
            Name name = new Name(null, firstName);
            this.name.add(name);
        }
    }

    /**
     * scoreVariables must be non-null; the float is widened to double for storage.
     */
    public void setFloatWaist(float waist) {
        getScoreVariables().put(WAIST_KEY, (double) waist);
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * Replaces the whole goal list, so goals missing from the array are dropped.
     */
    public void setGoals(Goal[] goals) {
        this.goal = ArrayUtils.asList(goals);
    }

    public void setHealthIdentifier(String healthIdentifier) {
        this.healthIdentifier = healthIdentifier;
    }

    public void setHeight(ValueUnitPair height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setIndicator(List<Indicator> indicator) {
        this.indicator = indicator;
    }

    /**
     * Mirrors setFirstName for the family part of the first Name.
     */
    public void setLastName(String lastName) {
        if (this.name == null) {
            this.name = new ArrayList<>();
        }
        if (!this.name.isEmpty()) {
            this.name.get(0).family = lastName;
        } else {
            Name name = new Name(lastName, null);
            this.name.add(name);
        }
    }

    /**
     * Keeps only entries with a code, and a code-less entry with a note overwrites
     * medicalHistoryNote, so the last such note wins. Example: [code A, note-only N1, note-only
     * N2] stores [A] and note N2. A null or empty list changes nothing and keeps the previous list
     * and note.
     */
    public void setMedicalHistory(List<MedicalHistoryInfo> medicalHistoryList) {
        if(medicalHistoryList!=null && !medicalHistoryList.isEmpty()){
            List<MedicalHistoryInfo> medicalHistoryInfoswithCode = new ArrayList<>();
            for(MedicalHistoryInfo medicalHistoryInfo: medicalHistoryList){
                if(medicalHistoryInfo.getCode()!=null){
                    medicalHistoryInfoswithCode.add(medicalHistoryInfo);
                }else{
                    if(medicalHistoryInfo.getNote()!=null){
                        setMedicalHistoryNote(medicalHistoryInfo.getNote());
                    }
                }
            }
            this.medicalHistoryList = medicalHistoryInfoswithCode;
        }

    }

    public void setMedicalHistoryNote(String medicalHistoryNote) {
        this.medicalHistoryNote = medicalHistoryNote;
    }

    public void setMonitoringKey(String monitoringKey) {
        this.monitoringKey = monitoringKey;
    }

    /**
     * validUntil is epoch milliseconds, stored as a formatted date string; 0, the server's deadline when none is
     * set, stores no date.
     */
    public void setMonitoringValidUntil(long validUntil) {
        setMonitoringValidUntil(validUntil != 0 ? DateUtils2.formatDate(new Date(validUntil)) : null);
    }

    public void setMonitoringValidUntil(String monitoringValidUntil) {
        this.monitoringValidUntil = monitoringValidUntil;
    }

    public void setName(List<Name> name) {
        this.name = name;
    }

    public void setNetworkVO(List<ContactGroup> networkVO) {
        this.networkVO = networkVO;
    }

    /**
     * Replaces the first goal whose label equals this goal's label, keeping its position, or
     * appends the goal at the end when none matches. The goal list must be non-null and
     * modifiable, each stored goal needs a non-null label, and goal must be non-null.
     */
    public void setNewGoal(Goal goal) {
        String label = goal.getLabel();
        for (int i = 0; i < this.goal.size(); i++) {
            if (this.goal.get(i).getLabel().equals(label)) {
                this.goal.set(i, goal);
                return;
            }
        }
        this.goal.add(goal);
    }

    /**
     * When the list is null or empty, it becomes a modifiable copy of goals. The loop then
     * only replaces each entry with itself.
     */
    public void setNewGoals(Goal... goals) {
        if (this.goal == null || this.goal.isEmpty()) {
            this.goal = new ArrayList<>(Arrays.asList(goals));
        }
        for (Goal goal : goals) {
            setNewGoal(goal);
        }
    }

    public void setOrderIndex(int orderIndex) {
        this.orderIndex = orderIndex;
    }

    public void setPhotoLocaly(boolean photoLocaly) {
        isPhotoLocaly = photoLocaly;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public void setPseudo(String pseudo) {
        this.pseudo = pseudo;
    }

    /**
     * scoreVariables must be non-null here.
     */
    public void setSVHeight(float height) {
        getScoreVariables().put(HEIGHT_KEY, (double) height);
    }

    /**
     * Does nothing when scoreVariables is null, so the weight is then not stored.
     */
    public void setSVWeight(float weight) {
        if (getScoreVariables() != null) {
            getScoreVariables().put(WEIGHT_KEY, (double) weight);
        }
    }

    public void setScore(List<Score> score) {
        this.score = score;
    }

    public void setScoreVariables(Map<String, Double> scoreVariables) {
        this.scoreVariables = scoreVariables;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setTelecom(List<Telecom> telecom) {
        this.telecom = telecom;
    }

    public void setWeight(ValueUnitPair weight) {
        this.weight = weight;
    }

    /**
     * True from a whole age of 2 years, as counted by getAgeInYears.
     */
    public boolean shouldDisplayBmi() {
        return getAge() >= MAGIC_NUMBER_2;
    }

    /**
     * Moves the contact built from updatedContact into the group for its relationship. When no
     * contact with its id existed, a new group holding only this contact is appended without
     * checking for an existing group of that relationship. Otherwise it is added to every group
     * whose relationship matches, or to a new group if none does, and groups left empty are then
     * dropped. networkVO must be non-null.
     */
    public void updateContact(ContactPOST updatedContact) {
        Contact contactUpdated = new Contact(updatedContact);
        boolean oldContactFound = false;
        boolean isRelationshipOk = false;
        // find initial contact in order to remove it
        for (ContactGroup contactGroup : getNetworkVO()) {
            for (Contact contact : contactGroup.contact) {
                if (contact.getId().equals(contactUpdated.getId())) {
                    // Breaking right after the removal keeps the inner loop from reading the
                    // changed list; the outer loop still checks the remaining groups for the same
                    // id.
                    contactGroup.contact.remove(contact);
                    oldContactFound = true;
                    break;
                }
            }
        }
        List<ContactGroup> networkGroups = getNetworkVO();
        if (!oldContactFound) {
            networkGroups.add(new ContactGroup(contactUpdated.getRelationship(), contactUpdated));
        } else {
            //add the new contact to the new group from Network
            for (ContactGroup contactGroup : networkGroups) {
                if (contactGroup.relationship.equals(contactUpdated.getRelationship())) {
                    contactGroup.contact.add(contactUpdated);
                    isRelationshipOk = true;
                }
            }
            //if no current group exists with new relationship
            if (!isRelationshipOk) {
                getNetworkVO().add(new ContactGroup(contactUpdated.getRelationship(), contactUpdated));
            }
            // Empty groups are collected first and removed afterwards, so networkVO is not changed
            // while it is being iterated.
            List<ContactGroup> toRemoveContactGroup = new ArrayList<>();
            //remove empty contact groups
            for (ContactGroup contactGroup : getNetworkVO()) {
                if (ListUtils.isEmpty(contactGroup.contact)) {
                    toRemoveContactGroup.add(contactGroup);
                }
            }
            for (ContactGroup toRemoveGroup : toRemoveContactGroup) {
                getNetworkVO().remove(toRemoveGroup);
            }
        }
    }

    /**
     * Removes an entry equal to goal by Goal.equals, then appends goal, so the updated goal ends
     * up last; if nothing was equal it is simply added.
     */
    public void updateGoal(Goal goal) {
        getGoal().remove(goal);
        getGoal().add(goal);
    }
}
