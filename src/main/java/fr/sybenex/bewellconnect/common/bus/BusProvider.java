/*
 * Lazily creates one shared StickyBus on the first getBus call and returns that same instance
 * afterward.
 */
package fr.sybenex.bewellconnect.common.bus;

public class BusProvider {

    private static StickyBus instance;

    public static StickyBus getBus() {
        if (instance == null)
            instance = new StickyBus();
        return instance;
    }

}
