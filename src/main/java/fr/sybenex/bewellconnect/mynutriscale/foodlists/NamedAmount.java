/*
 * Mutable name and amount pair; it holds data and has no behaviour.
 */
package fr.sybenex.bewellconnect.mynutriscale.foodlists;

public class NamedAmount {
	public String name;
	public double amount;
}
