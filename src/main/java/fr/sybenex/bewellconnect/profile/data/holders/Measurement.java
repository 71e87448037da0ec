/*
 * Holds a named numeric measurement with a flag that marks it for deletion; equality and hashing
 * use name and value only, so the flag never affects comparisons.
 */
package fr.sybenex.bewellconnect.profile.data.holders;

import java.io.Serializable;

public class Measurement implements Serializable {

	String name;

	Double value;

	/**
	 * Defaults to false with the one-argument constructor.
	 */
	boolean toBeDeleted;

	public Measurement(Double value) {
		this.value = value;
	}

	public Measurement(Double value, boolean toBeDeleted) {
		this.value = value;
		this.toBeDeleted = toBeDeleted;
	}

	public Measurement(String name, Double value, boolean toBeDeleted) {
		this.name = name;
		this.value = value;
		this.toBeDeleted = toBeDeleted;
	}

	public String getName() {
		return name;
	}

	public Double getValue() {
		return value;
	}

	public boolean isToBeDeleted() {
		return toBeDeleted;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(Double value) {
		this.value = value;
	}

	public void setToBeDeleted(boolean toBeDeleted) {
		this.toBeDeleted = toBeDeleted;
	}

	//usual methods

	@Override
	public int hashCode() {
		// Combines the two hashes with the usual 31 multiplier, over the same fields that equals
		// compares.
		int result = (getName() != null) ? getName().hashCode() : 0;
		result = 31 * result + ((getValue() != null) ? getValue().hashCode() : 0);
		return result;
	}

	@Override
	public boolean equals(Object o) {
		boolean r = false;

		if (this == o) {
			r = true;
		} else if ((o == null)
				|| (Measurement.class != o.getClass())) {
			r = false;
		} else {
			final Measurement that = (Measurement) o;

			// A null name matches only a null name.
			r = (this.getName() != null) ? this.getName().equals(that.getName())
					: (that.getName() == null);

			if (r) {
				// Double.equals is used, so NaN equals NaN, but 0.0 and -0.0 differ.
				r = (this.getValue() != null) ? this.getValue().equals(that.getValue())
						: (that.getValue() == null);
			}
		}

		return r;
	}
}
