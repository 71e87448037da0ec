/*
 * Wraps a list of Medication objects and returns the same list it was given, so later changes to
 * that list show through the getter.
 */
package fr.sybenex.bewellconnect.mygluco.data.events;

import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;

import java.util.List;

public class MedicationList {
    private final List<Medication> medications;

    public MedicationList(List<Medication> medications) {
        this.medications = medications;
    }

    public List<Medication> getMedications() {
        return medications;
    }
}
