/*
 * Holds a goal's label, dates, start value, GoalLimits and flags, and serializes goals to org.json
 * objects by first turning them into JSON text with Gson. Equality and hashing depend on the label
 * alone.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import com.google.gson.Gson;
import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.zbase.data.GoalLimits;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Goal model.
 */
public class Goal implements Serializable {

	/**
	 * Written as a nested object by Gson in toJsonObject.
	 */
	private GoalLimits goalLimits;

	private String label;
	private String completionDate;
	private String creationDate;
	private float startValue;

	private boolean locked;
	private boolean resetValuesAtEnd;

	//setters and getters
	public String getCompletionDate() {
		return completionDate;
	}

	public String getCreationDate() {
		return creationDate;
	}

	public GoalLimits getGoalLimits() {
		return goalLimits;
	}

	public String getLabel() {
		return label;
	}

	public float getStartValue() {
		return startValue;
	}

	public boolean isLocked() {
		return locked;
	}

	public boolean isResetValuesAtEnd() {
		return resetValuesAtEnd;
	}

	public void setCompletionDate(String completionDate) {
		this.completionDate = completionDate;
	}

	public void setCreationDate(String creationDate) {
		this.creationDate = creationDate;
	}

	public void setGoalLimits(GoalLimits goalLimits) {
		this.goalLimits = goalLimits;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public void setResetValuesAtEnd(boolean resetValuesAtEnd) {
		this.resetValuesAtEnd = resetValuesAtEnd;
	}

	public void setStartValue(float startValue) {
		this.startValue = startValue;
	}

	//usual methods
	@Override
	public boolean equals(Object o) {
		boolean r = false;

		if (this == o) {
			r = true;
		} else if ((o == null)
				|| (Goal.class != o.getClass())) {
			r = false;
		} else {
			final Goal that = (Goal) o;

			// Two goals with the same label are equal even when their dates, limits or start value
			// differ; two null labels also count as equal.
			r = (this.label != null) ? this.label.equals(that.label) : (that.label == null);
		}

		return r;
	}

	@Override
	public int hashCode() {
		return (label != null) ? label.hashCode() : 0;
	}

	@Override
	public String toString() {
		// Leaves out locked and resetValuesAtEnd, although toJsonObject includes them.
		return "Goal{"
				+ "goalLimits=" + goalLimits
				+ ", label='" + label + '\''
				+ ", completionDate='" + completionDate + '\''
				+ ", creationDate='" + creationDate + '\''
				+ ", startValue=" + startValue
				+ '}';
	}

	//other methods
	public static JSONArray toJsonArray(Goal... goals) {
		// A null varargs array gives null, while an empty one gives an empty JSONArray; null
		// elements are skipped.
		JSONArray r = null;

		if (goals != null) {
			r = new JSONArray();
			for (Goal goal : goals) {
				if (goal != null) {
					r.put(goal.toJsonObject());
				}
			}
		}

		return r;
	}

	public JSONObject toJsonObject() {
		// Gson writes every non-transient field under its Java name and omits null fields by
		// default, so renaming a field changes the JSON keys.
		final String jsonStr = new Gson().toJson(this);
		try {
			return new JSONObject(jsonStr);
		} catch (final JSONException je) {
			// A parse failure is logged and the method falls through to return null.
			Logs.e(je);
		}

		return null;
	}

}
