package fr.sybenex.bewellconnect.util2;

public class ClickThrottle {
    private long lastCallNanos;

    // Returns false when called again less than one second after the previous call.
    public boolean tryAcquire() {
        long currentCallNanos = System.nanoTime();
        if (lastCallNanos == 0 || (currentCallNanos - lastCallNanos) / 1000000 >= 1000) {
            lastCallNanos = currentCallNanos;
            return true;
        } else {
            // A refused call also restarts the window, so taps under a second apart keep being
            // refused.
            lastCallNanos = currentCallNanos;
            return false;
        }
    }
}
