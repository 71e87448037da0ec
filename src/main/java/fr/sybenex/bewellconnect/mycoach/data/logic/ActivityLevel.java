/*
 * Two activity levels, each holding a label string resource id. toInt maps ACTIVE to 1 and every
 * other level to 0.
 */
package fr.sybenex.bewellconnect.mycoach.data.logic;

import fr.sybenex.bewellconnect.R;

public enum ActivityLevel {
	ACTIVE(R.string.mycoach_activity_level_active_lbl), INACTIVE(R.string.mycoach_activity_level_inactive_lbl);

	public int activityStrId;

	private ActivityLevel(int activityStrId) {
		this.activityStrId = activityStrId;
	}

	public int toInt() {
		if (this == ActivityLevel.ACTIVE) {
			return 1;
		}
		else {
			return 0;
		}
	}
}
