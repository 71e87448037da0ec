package fr.sybenex.bewellconnect.util2;

/**
 * The asset JSON helpers under the name most callers use; the reading and the device-info update
 * are those of MeasurementSink.
 */
public class AssetJsonUtils extends MeasurementSink {
}
