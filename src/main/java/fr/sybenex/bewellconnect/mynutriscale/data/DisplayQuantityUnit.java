/*
 * Display units, each with a label and a numeric code; the codes are not in declaration order.
 */
package fr.sybenex.bewellconnect.mynutriscale.data;

public enum DisplayQuantityUnit {
	GRAMS("g", 2), OZ("oz", 3), ML("ml", 1), FLOZ("fl oz", 4);

	public final String desc;
	public final int code;

	DisplayQuantityUnit(final String desc, final int code) {
		this.desc = desc;
		this.code = code;
	}
}
