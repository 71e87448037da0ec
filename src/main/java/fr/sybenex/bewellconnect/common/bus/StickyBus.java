package fr.sybenex.bewellconnect.common.bus;

import java.util.HashMap;

/**
 * Keeps at most one object per simple class name: handing over a new one
 * releases the previous object of the same class.
 */
public class StickyBus extends com.squareup.otto.Bus {

    private HashMap<String, Object> stickyEvents = new HashMap<>();

    @Override
    public void register(Object event) {
        // Keyed by simple name only, so classes with the same simple name in different packages
        // share one slot and replace each other.
        String key = event.getClass().getSimpleName();
        if (stickyEvents.containsKey(key)) {
            super.unregister(stickyEvents.get(key));
        }
        super.register(event);
        stickyEvents.put(key,event);
    }

    @Override
    public void unregister(Object event) {
        // Only the stored object for this class goes to super.unregister, never the argument itself; if
        // nothing is stored, the call does nothing.
        String key = event.getClass().getSimpleName();
        if (stickyEvents.containsKey(key)) {
            super.unregister(stickyEvents.get(key));
            stickyEvents.remove(key);
        }
    }

}
