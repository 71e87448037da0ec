/*
 * Callback reporting that a medication at a list position was selected or deselected.
 */
package fr.sybenex.bewellconnect.mygluco.activities;

import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;

public interface MedicationSelectionListener {

    public void onMedicationSelected(Medication medication, boolean isSelected, int position);
}
