/*
 * Builds blood-pressure and pulse readings and sends them through
 * Dao.tensio().saveTensioMeasurementWS. Each call is wrapped in a Completable, and its result
 * reaches the view as onSuccess or onFailure. Manual saves send one reading for the profile that
 * is current at call time. Connected-device saves send the measurements array filled by
 * storeMeasurement or setMeasurements, using the profile id and monitoring key captured at
 * construction. Each save first disposes any pending one, so only the latest subscription reaches
 * the view.
 */
package fr.sybenex.bewellconnect.mytensio.addmanualdata;

import fr.sybenex.bewellconnect.goals.bloodpressure.BloodPressureGoal;
import fr.sybenex.bewellconnect.goals.heartrate.HeartRateGoals;
import fr.sybenex.bewellconnect.mytensio.data.IndividualMeasurements;
import fr.sybenex.bewellconnect.mytensio.data.TensioMeasurements;
import fr.sybenex.bewellconnect.zbase.data.Dao;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;

public class TensioManualDataSaver {
    private TensioAddManualDataCallback view;
    private Disposable disposable;
    /**
     * Four slots filled by index through storeMeasurement. An index outside 0 to 3 throws unless
     * setMeasurements has replaced the array. Unfilled slots stay null in the array that
     * saveConnectedDevice sends.
     */
    private IndividualMeasurements[] measurements = new IndividualMeasurements[4];

    private String profileId;
    private String monitoringKey;

    public TensioManualDataSaver(TensioAddManualDataCallback view) {
        this.view = view;
        profileId = Dao.profile().getCurrentProfile().getId();
        monitoringKey = Dao.profile().getCurrentProfile().getMonitoringKey();
    }

    /**
     * Each value becomes one TensioMeasurements with a code, a unit and a grading; the grading is
     * the goal colour's enum name in lower case. Only the pulse entry gets the extra flag, which
     * is true unless skipHeartRate is set.
     */
    private TensioMeasurements[] buildMeasurements(int systolic, int diastolic, int pulse, boolean skipHeartRate) {
        return new TensioMeasurements[]{
                new TensioMeasurements("OBS_SYS", systolic, "mmHg", new BloodPressureGoal(Dao.profile().getCurrentProfile()).systolicColor(systolic).name().toLowerCase()),
                new TensioMeasurements("OBS_DIA", diastolic, "mmHg", new BloodPressureGoal(Dao.profile().getCurrentProfile()).diastolicColor(diastolic).name().toLowerCase()),
                new TensioMeasurements("OBS_HR", pulse, "/min", new HeartRateGoals(Dao.profile().getCurrentProfile()).getColor(pulse).name().toLowerCase(), !skipHeartRate)
        };
    }

    /**
     * Disposing also marks the listener's emitter as disposed, so a late response neither
     * completes nor fails it.
     */
    public void cancelPending() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    public void saveTensioMeasurements(int systolic, int diastolic, int pulse, boolean skipHeartRate, long measureDateMillis) {
        cancelPending();
        final TensioMeasurements[] measures = buildMeasurements(systolic, diastolic, pulse, skipHeartRate);
        final IndividualMeasurements[] individuals = new IndividualMeasurements[]{
                new IndividualMeasurements(measureDateMillis, "1", measures),
        };
        // Profile id and monitoring key are read again here, so setProfileId has no effect on
        // manual saves.
        disposable = Completable.create((e) -> Dao.tensio().saveTensioMeasurementWS(
                Dao.profile().getCurrentProfile().getId(),
                Dao.profile().getCurrentProfile().getMonitoringKey(),
                individuals,
                "Manual Data", null, null, null,
                new SaveMeasurementListener(this, e)
        )).subscribe(() -> {
            view.onSuccess();
        }, (e) -> {
            view.onFailure();
        });
    }

    public void storeMeasurement(int index, long millis, String measurementReading, int systolic, int diastolic, int pulse, boolean skipHeartRate) {
        final TensioMeasurements[] measures = buildMeasurements(systolic, diastolic, pulse, skipHeartRate);
        final IndividualMeasurements individual = new IndividualMeasurements(millis, measurementReading, measures);
        measurements[index] = individual;
    }

    public void setProfileId(String id) {
        this.profileId = id;
    }

    public void saveConnectedDevice(String createdBy, String creatorName, String creatorSource) {
        cancelPending();
        disposable = Completable.create((e) -> Dao.tensio().saveTensioMeasurementWS(
                profileId,
                monitoringKey,
                measurements,
                "Connected Device", createdBy, creatorName, creatorSource,
                new SaveConnectedMeasurementListener(this, e)
        )).subscribe(() -> {
            view.onSuccess();
        }, (e) -> {
            view.onFailure();
        });
    }

    public void setMeasurements(IndividualMeasurements[] measurements) {
        this.measurements = measurements;
    }

    public IndividualMeasurements[] getMeasurements() {
        return measurements;
    }
}
