/*
 * Serializable base for units; the default convertFrom ignores both arguments and returns null.
 */
package fr.sybenex.bewellconnect.zbase.data;

import java.io.Serializable;

public abstract class Unit implements Serializable
{
	public String name;
	public int nameId;

	public Object convertFrom( Unit unit, Object data )
	{
		return null;
	}
}
