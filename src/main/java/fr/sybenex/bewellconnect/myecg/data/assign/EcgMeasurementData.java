/*
 * Holds one ECG recording and what goes with it until it is uploaded: the assigned profile,
 * capture time, realtime sample packets, measure mode, pulse and two comment strings. The assign
 * screen reads it from the local ECG store, may replace the profile, and then passes its fields to
 * the uploader.
 */
package fr.sybenex.bewellconnect.myecg.data.assign;

import fr.sybenex.bewellconnect.dashboard.data.holders.MeasureMode;
import fr.sybenex.bewellconnect.profile.data.holders.MedicalHistoryInfo;
import fr.sybenex.bewellconnect.profile.data.holders.ProfileListResponse;

import java.util.List;

import prideno.fr.bleframework.data.ecg.ECGRealTimeData;

public class EcgMeasurementData {

    /**
     * Sentinel for no measured pulse. hasPulse compares against it, so a real pulse of -1 cannot
     * be told apart from a missing one.
     */
    public static final int NO_PULSE = -1;

    /**
     * Both comments start empty rather than null, so getComment and getExtraComment return empty
     * strings until set.
     */
    private String comment = "";

    private String extraComment = "";

    private ProfileListResponse profile;

    private long measureTime;

    /**
     * Starts as NO_PULSE, so a measurement built by either constructor reports no pulse until
     * setPulse is called.
     */
    private int pulse = NO_PULSE;

    private List<ECGRealTimeData> samples;

    @MeasureMode.Values
    private String mode;

    public EcgMeasurementData() {

    }

    public EcgMeasurementData(ProfileListResponse profile, MedicalHistoryInfo[] medicalHistory, long measureTime,
                              List<ECGRealTimeData> samples, @MeasureMode.Values String mode) {
        this.samples = samples;
        this.profile = profile;
        this.measureTime = measureTime;
        this.mode = mode;
    }

    public String getComment() {
        return comment;
    }

    public void setPulse(int pulse) {
        this.pulse = pulse;
    }

    public void setMeasureTime(long measureTime) {
        this.measureTime = measureTime;
    }

    public void setProfile(ProfileListResponse profile) {
        this.profile = profile;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSamples(List<ECGRealTimeData> samples) {
        this.samples = samples;
    }

    public String getExtraComment() {
        return extraComment;
    }

    public void setExtraComment(String extraComment) {
        this.extraComment = extraComment;
    }

    /**
     * Returns this so the mode can be set in a call chain.
     */
    public EcgMeasurementData setMode(@MeasureMode.Values String mode) {
        this.mode = mode;
        return this;
    }

    @MeasureMode.Values
    public String getMode() {
        return mode;
    }

    public ProfileListResponse getProfile() {
        return profile;
    }

    public int getPulse() {
        return pulse;
    }

    public List<ECGRealTimeData> getSamples() {
        return samples;
    }

    public long getMeasureTime() {
        return measureTime;
    }

    public boolean hasPulse() {
        return pulse != NO_PULSE;
    }
}
