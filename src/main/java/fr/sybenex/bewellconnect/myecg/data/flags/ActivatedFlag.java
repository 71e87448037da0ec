/*
 * Wraps one boolean, set only by the constructor and read through getActivated.
 */
package fr.sybenex.bewellconnect.myecg.data.flags;

public class ActivatedFlag {

	private boolean activated;

	public ActivatedFlag(boolean activated) {
		this.activated = activated;
	}
	
	public boolean getActivated() {
		return activated;
	}
	
}
