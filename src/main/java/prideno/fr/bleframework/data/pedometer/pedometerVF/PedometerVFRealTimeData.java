/*
 * Immutable holder of one real-time reading: the five counters are set once in the constructor and
 * only read afterwards, and toString joins them, labelled, for logging.
 */
package prideno.fr.bleframework.data.pedometer.pedometerVF;

/**
 * Live counters of the current day sent by the band in real-time mode.
 */
public class PedometerVFRealTimeData {

    private long step;
    private long calorie;
    private long distance;
    private long duration;
    private long heartRate;

    /**
     * Arguments are positional and all long, so swapping two of them still compiles; keep the
     * order step, calorie, distance, duration, heart rate.
     */
    public PedometerVFRealTimeData(long step, long calorie, long distance, long duration, long heartRate) {
        this.step = step;
        this.calorie = calorie;
        this.distance = distance;
        this.duration = duration;
        this.heartRate = heartRate;
    }

    public long getCalorie() {
        return calorie;
    }

    public long getDistance() {
        return distance;
    }

    public long getDuration() {
        return duration;
    }

    public long getHeartRate() {
        return heartRate;
    }

    public long getStep() {
        return step;
    }

    @Override
    public String toString() {
        return "step " + step + ", calorie " + calorie + ", distance " + distance + ", duration " + duration + ", heart rate " + heartRate;
    }
}
