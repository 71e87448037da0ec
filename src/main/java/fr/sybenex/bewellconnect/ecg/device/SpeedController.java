/*
 * Tracks the interval between successive calls for BLE packets and for drawing, through a shared
 * static instance.
 */
package fr.sybenex.bewellconnect.ecg.device;

public class SpeedController {
    public static SpeedController INSTANCE = new SpeedController();
    private long  drawSpeed;
    private long bleSpeed;
    private long lastDrawTime;
    private long lastBleTime;

    private static final String TAG = "SpeedController";

    private void log(String message) {
    }

    public void recordBleTime(long millis) {
        // The first call has no previous time and records 0. Later calls store the difference, for
        // example 1500 after 1000 gives 500.
        bleSpeed = lastBleTime != 0 ? millis - lastBleTime : 0;
        lastBleTime = millis;
        log("BleSpeed: " + bleSpeed);
    }

    public void recordDrawTime(long millis) {
        drawSpeed = lastDrawTime != 0 ? millis - lastDrawTime : 0;
        lastDrawTime = millis;
        log("DrawSpeed: " + drawSpeed);
    }
}
