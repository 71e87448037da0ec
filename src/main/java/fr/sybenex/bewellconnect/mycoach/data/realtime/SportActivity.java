/*
 * Describes one sport. Only intensities and sportName are tied to JSON, under "intensities" and
 * "sport_name". The display name, the icon and description resource ids and the user's intensity
 * choice have no JSON name and are filled in by callers. The accessors are plain, so nothing keeps
 * selectedIntensity and selectedIntensityValue in step, and callers have to set both.
 */
package fr.sybenex.bewellconnect.mycoach.data.realtime;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SportActivity implements Serializable {

    @Expose
    @SerializedName("intensities")
    private Intensities intensities;

    @Expose
    @SerializedName("sport_name")
    private String sportName;

    /**
     * Five int resource ids declared together. Each stays 0 until its setter runs.
     */
    private int iconResId, iconResIdNormal, iconResIdSelected, iconResIdIcon, sportDescResId;

    private String displayName;

    /**
     * Starts at 0. It is independent of selectedIntensityValue, so changing one leaves the other
     * as it was.
     */
    private int selectedIntensity = 0;

    /**
     * Null until setSelectedIntensityValue is called. It is not derived from intensities anywhere
     * in this class.
     */
    private IntensityValues selectedIntensityValue;

    /**
     * Leaves every field at its default, which lets Gson create an instance before filling the two
     * annotated fields.
     */
    public SportActivity() {
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getIconResId() {
        return iconResId;
    }

    public int getIconResIdIcon() {
        return iconResIdIcon;
    }

    public int getIconResIdNormal() {
        return iconResIdNormal;
    }

    public int getIconResIdSelected() {
        return iconResIdSelected;
    }

    public Intensities getIntensities() {
        return intensities;
    }

    public int getSelectedIntensity() {
        return selectedIntensity;
    }

    public IntensityValues getSelectedIntensityValue() {
        return selectedIntensityValue;
    }

    public int getSportDescResId() {
        return sportDescResId;
    }

    public String getSportName() {
        return sportName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setIconResId(int iconResId) {
        this.iconResId = iconResId;
    }

    public void setIconResIdIcon(int iconResIdIcon) {
        this.iconResIdIcon = iconResIdIcon;
    }

    public void setIconResIdNormal(int iconResIdNormal) {
        this.iconResIdNormal = iconResIdNormal;
    }

    public void setIconResIdSelected(int iconResIdSelected) {
        this.iconResIdSelected = iconResIdSelected;
    }

    public void setIntensities(Intensities intensities) {
        this.intensities = intensities;
    }

    public void setSelectedIntensity(int selectedIntensity) {
        this.selectedIntensity = selectedIntensity;
    }

    public void setSelectedIntensityValue(IntensityValues selectedIntensityValue) {
        this.selectedIntensityValue = selectedIntensityValue;
    }

    public void setSportDescResId(int sportDescResId) {
        this.sportDescResId = sportDescResId;
    }

    public void setSportName(String sportName) {
        this.sportName = sportName;
    }
}
