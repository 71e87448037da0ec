package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Has no fields or methods, so every instance carries no data.
 */
public class PedometerCalibrationHolder {

}
