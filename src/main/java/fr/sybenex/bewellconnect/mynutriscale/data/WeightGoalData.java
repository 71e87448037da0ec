/*
 * Holds a user's weight goal: a daily total plus carb, lipid and protein shares copied from a
 * WeightGoalType, stamped with a date. Goals sort by date, and equality needs the same four
 * numbers and, when dated, the same date.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

import java.io.Serializable;
import java.util.Date;

public class WeightGoalData implements Serializable, Comparable<WeightGoalData> {
    private String id = "";
    private Date date;
    private float carbs = 0, lipids = 0, proteins = 0, total = 0;

    public WeightGoalData() {
    }

    /**
     * Stores the user id as the goal id and stamps the goal with the current time.
     */
    public WeightGoalData(String userId, float total, WeightGoalType type) {
        this.id = userId;
        this.total = total;

        // Shares are copied as plain numbers, so the goal keeps no link to its type; KEEP gives
        // carbs 0.5, lipids 0.36 and proteins 0.14.
        this.carbs = type.carbs;
        this.lipids = type.lipids;
        this.proteins = type.proteins;

        this.date = new Date();

    }

    public WeightGoalData(Date date) {
        this.date = date;
    }

    public float getCarbs() {
        return this.carbs;
    }

    @Override
    public int compareTo(WeightGoalData snapshot) {
        // If either date is missing the two goals count as equal in order, so undated goals get no
        // defined place when sorted.
        if (this.date != null && snapshot.getDate() != null)
            return this.date.compareTo(snapshot.getDate());

        return 0;
    }

    public Date getDate() {
        return this.date;
    }

    public String getId() {
        return this.id;
    }

    public float getLipids() {
        return this.lipids;
    }

    public float getProteins() {
        return this.proteins;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || WeightGoalData.class != obj.getClass()) return false;

        WeightGoalData that = (WeightGoalData) obj;

        if (Float.compare(that.carbs, this.carbs) != 0) return false;
        if (Float.compare(that.lipids, this.lipids) != 0) return false;
        if (Float.compare(that.proteins, this.proteins) != 0) return false;
        if (Float.compare(that.total, this.total) != 0) return false;

        // The id is only compared when neither goal has a date
        if (this.date != null) return this.date.equals(that.date);
        if (that.date != null) return false;
        return this.id != null ? this.id.equals(that.id) : that.id == null;
    }

    public float getTotal() {
        return this.total;
    }
}
