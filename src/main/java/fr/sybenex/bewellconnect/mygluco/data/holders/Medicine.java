/*
 * Server payload grouping favourite medicines into insulin and pill lists of MedicineSetting. It
 * is built from a list of Medication or left empty for field binding.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import java.util.ArrayList;
import java.util.List;

public class Medicine {

    private List<MedicineSetting> insulineFavorites;
    private List<MedicineSetting> pillsFavorites;

    public Medicine() {
        // empty ctr
    }

    /**
     * Each entry is converted with toServerSetting. Only INSULIN goes to the insulin list; every
     * other type, even an unknown one, falls into the pill list.
     */
    public Medicine(List<Medication> medications) {
        this.insulineFavorites = new ArrayList<>();
        this.pillsFavorites = new ArrayList<>();
        for (Medication medication : medications) {
            if (medication.getType() == Medication.INSULIN) {
                insulineFavorites.add(medication.toServerSetting());
            } else {
                pillsFavorites.add(medication.toServerSetting());
            }
        }
    }

    public List<MedicineSetting> getInsulineFavorites() {
        return insulineFavorites;
    }

    public List<MedicineSetting> getPillsFavorites() {
        return pillsFavorites;
    }

    public void setInsulineFavorites(List<MedicineSetting> insulineFavorites) {
        this.insulineFavorites = insulineFavorites;
    }

    public void setPillsFavorites(List<MedicineSetting> pillsFavorites) {
        this.pillsFavorites = pillsFavorites;
    }
}
