/*
 * Gson-mapped form of a patient's day plan as exchanged in JSON, with one plan for normal days and
 * one for special days. DayPlanning.fromDayResponse reads it and toDayResponse builds it.
 * fromDayResponse needs both plans to be non-null, and only the special plan's daysToApply decides
 * which weekdays are special.
 */
package fr.sybenex.bewellconnect.mygluco.data.holders;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DayPlanResponse {

    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("normalDayPlan")
    private DayPlan normalDayPlan;
    @Expose
    @SerializedName("patientId")
    private String patientId;
    @Expose
    @SerializedName("specialDayPlan")
    private DayPlan specialDayPlan;

    public String getId() {
        return id;
    }

    public DayPlan getNormalDayPlan() {
        return normalDayPlan;
    }

    public String getPatientId() {
        return patientId;
    }

    public DayPlan getSpecialDayPlan() {
        return specialDayPlan;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNormalDayPlan(DayPlan normalDayPlan) {
        this.normalDayPlan = normalDayPlan;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public void setSpecialDayPlan(DayPlan specialDayPlan) {
        this.specialDayPlan = specialDayPlan;
    }
}
