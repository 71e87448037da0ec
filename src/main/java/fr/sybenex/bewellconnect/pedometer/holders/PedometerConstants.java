package fr.sybenex.bewellconnect.pedometer.holders;

/**
 * Final and empty, so it holds no constants and cannot be subclassed.
 */
public final class PedometerConstants {

}
