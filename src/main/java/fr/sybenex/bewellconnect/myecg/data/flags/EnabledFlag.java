/*
 * Wraps one boolean, set only by the constructor and read back through getEnabled.
 */
package fr.sybenex.bewellconnect.myecg.data.flags;

public class EnabledFlag {

    private boolean enabled;

    public EnabledFlag(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }
}
