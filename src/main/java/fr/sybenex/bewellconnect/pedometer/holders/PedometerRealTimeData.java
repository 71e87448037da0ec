/*
 * Immutable snapshot of one real-time pedometer reading, built by the command queue for both
 * pedometer types and posted on the event bus. Only step, calorie, distance and heart rate have
 * getters; the other two fields appear only in toString.
 */
package fr.sybenex.bewellconnect.pedometer.holders;

public class PedometerRealTimeData {

  private long step;
  private long aerobicStep;
  private long calorie;
  private long distance;
  private long totalTime;
  /**
   * Set to -1 for the standard pedometer, whose callback supplies no heart rate.
   */
  private long heartRatePulse;

  public PedometerRealTimeData(long step, long aerobicStep, long calorie, long distance, long totalTime, long heartRatePulse) {
    this.step = step;
    this.aerobicStep = aerobicStep;
    this.calorie = calorie;
    this.distance = distance;
    this.totalTime = totalTime;
    this.heartRatePulse = heartRatePulse;
  }

  public long getCalorie() {
    return calorie;
  }

  public long getDistance() {
    return distance;
  }

  public long getHeartRatePulse() {
    return heartRatePulse;
  }

  public long getStep() {
    return step;
  }

  @Override
  public String toString() {
    return "PedometerRealTime{" +
            "step=" + step +
            ", aerobicStep=" + aerobicStep +
            ", calorie=" + calorie +
            ", distance=" + distance +
            ", totalTime=" + totalTime +
            ", heartRatePulse=" + heartRatePulse +
            '}';
  }
}
