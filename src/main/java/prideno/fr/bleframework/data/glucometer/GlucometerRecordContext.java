/*
 * Optional meal context for a glucose record. setMeal stores the meal code and marks it present,
 * and no method resets the flag to false.
 */
package prideno.fr.bleframework.data.glucometer;

public class GlucometerRecordContext {

	private int meal;
	/**
	 * isMealPresent separates "no meal given" from a meal code of 0.
	 */
	private boolean isMealPresent = false;

	public int getMeal() {
		return meal;
	}

	public boolean isMealPresent() {
		return isMealPresent;
	}

	public void setMeal(int meal) {
		this.isMealPresent = true;
		this.meal = meal;
	}

}
