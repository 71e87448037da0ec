/*
 * Serializable holder for one contact point, keeping system, value and use as raw strings;
 * getSystem and getUse convert those strings through ContactSystem.fromType and
 * ContactUse.fromType.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class Telecom implements Serializable {

    public String system;
    public String value;
    public String use;

    public Telecom() {
    }

    public Telecom(String system, String value, String use) {
        this.system = system;
        this.value = value;
        this.use = use;
    }

    /**
     * Equality and hashCode rest on value alone, so entries that differ only in system or use are
     * equal, and a String equal to value also matches.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Telecom) {
            return value == null ? ((Telecom) o).value == null : value.equals(((Telecom) o).value);
        } else if (o instanceof String) {
            return o.equals(value);
        }
        return false;
    }

    public ContactSystem getSystem() {
        return ContactSystem.fromType(system);
    }

    public ContactUse getUse() {
        return ContactUse.fromType(use);
    }

    @Override
    public int hashCode() {
        return value != null ? value.hashCode() : 0;
    }

    @Override
    public String toString() {
        return system + value + use;
    }
}
