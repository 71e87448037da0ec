/*
 * Gives the id part of an entity's key; BaseDao2 adds the prefix and the divider.
 */
package fr.sybenex.bewellconnect.mynutriscale.dal;

interface KeyExtractor<T> {
	String getKey(T value);
}
