/*
 * Snapshot of a TENS device's reported state: a treatment state code, program, intensity, overload
 * and low-battery flags, and elapsed treatment time. Unlike the other device-data classes here, it
 * takes no timestamp argument and reads the system clock when the object is constructed. Every
 * value is set once in the constructor and read back through getters.
 */
package prideno.fr.bleframework.data.tens;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Locale;

import prideno.fr.bleframework.data.GenericDeviceData;

public class TENSDeviceStateData extends GenericDeviceData {

    /**
     * Codes 1 to 3 for treatmentState; the constructor does not check its argument, so any int is
     * stored as given.
     */
    public final static int TREATMENT_SUSPENDED = 1;
    public final static int TREATMENT_STOPPED = 2;
    public final static int TREATMENT_IN_PROGRESS = 3;

    /**
     * Source-retention marker put on the constructor's treatmentState parameter; the compiler
     * discards it, so it enforces nothing at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TreatmentState {}

    private int treatmentState;
    private int treatmentProgram;
    private int treatmentIntensity;
    private boolean overload;
    private boolean lowBatteryLevel;
    private int treatmentElapsedTime;

    public TENSDeviceStateData(String mac,
                               @TreatmentState int treatmentState,
                               int treatmentProgram,
                               int treatmentIntensity,
                               boolean overload,
                               boolean lowBatteryLevel,
                               int treatmentElapsedTime) {
        // The timestamp is the moment this object is built, read from the system clock in
        // milliseconds.
        super(mac, System.currentTimeMillis());
        this.treatmentState = treatmentState;
        this.treatmentProgram = treatmentProgram;
        this.treatmentIntensity = treatmentIntensity;
        this.overload = overload;
        this.lowBatteryLevel = lowBatteryLevel;
        this.treatmentElapsedTime = treatmentElapsedTime;
    }

    public int getTreatmentElapsedTime() {
        return treatmentElapsedTime;
    }

    public int getTreatmentIntensity() {
        return treatmentIntensity;
    }

    public int getTreatmentProgram() {
        return treatmentProgram;
    }

    public int getTreatmentState() {
        return treatmentState;
    }

    public boolean isLowBatteryLevel() {
        return lowBatteryLevel;
    }

    public boolean isOverload() {
        return overload;
    }

    @Override
    public String toString() {
        // The state is printed as its raw number, for example "3 program 2 intensity 10 overload
        // false low battery level false elapsed time 120"; the default locale is used, so the
        // digit characters can follow device settings.
        return String.format(Locale.getDefault(), "%s program %d intensity %d overload %s low battery level %s elapsed time %d",
                treatmentState, treatmentProgram, treatmentIntensity, overload, lowBatteryLevel, treatmentElapsedTime);
    }
}
