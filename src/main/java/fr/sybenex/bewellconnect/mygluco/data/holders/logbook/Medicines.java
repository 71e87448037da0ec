/*
 * Holds the favourite insulin and pill medications of an entry; setTypes stamps each Medication
 * with the category of the list it sits in.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders.logbook;

import fr.sybenex.bewellconnect.mygluco.data.holders.Medication;

import java.util.ArrayList;
import java.util.List;

public class Medicines {
    /**
     * Starts empty, so setTypes can loop without a null check until a setter replaces the list.
     */
    private List<Medication> insulineFavorites = new ArrayList<>();
    private List<Medication> pillsFavorites = new ArrayList<>();

    public List<Medication> getInsulineFavorites() {
        return insulineFavorites;
    }

    public List<Medication> getPillsFavorites() {
        return pillsFavorites;
    }

    public void setInsulineFavorites(List<Medication> insulineFavorites) {
        this.insulineFavorites = insulineFavorites;
    }

    public void setPillsFavorites(List<Medication> pillsFavorites) {
        this.pillsFavorites = pillsFavorites;
    }

    // 1 marks insulin, 2 marks pills
    public void setTypes() {
        // Call after the lists are filled: it changes the shared Medication objects in place, and
        // items added later keep their own type.
        for(Medication medication : insulineFavorites) {
            medication.setType(Medication.INSULIN);
        }
        for(Medication medication : pillsFavorites) {
            medication.setType(Medication.PILLS);
        }
    }
}
