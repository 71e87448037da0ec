package fr.sybenex.bewellconnect.babyscale.events;

/**
 * Head circumference and body height entered on the growth page, posted on the bus to the
 * activity that saves them.
 */
public class GrowthValue {
    private final int headCirc;
    private final int bodyHeight;

    public GrowthValue(int headCirc, int bodyHeight) {
        this.headCirc = headCirc;
        this.bodyHeight = bodyHeight;
    }

    public int getHeadCirc() {
        return headCirc;
    }

    public int getBodyHeight() {
        return bodyHeight;
    }
}
