/*
 * Gson-mapped response carrying one tendency string read from JSON key "tendency", marked as one
 * of GlucoTendency's labels. With no setter, only field binding can fill it.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GlucoTendencyResponse {

    @SerializedName("tendency")
    @Expose
    @GlucoTendency.Tendency
    private String tendency;

    @GlucoTendency.Tendency
    public String getTendency() {
        return tendency;
    }
}
