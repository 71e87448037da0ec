/*
 * Wraps one mutable int, the radio button id given at construction, which can be read and replaced
 * through its getter and setter.
 */
package fr.sybenex.bewellconnect.zbase.data.events;

public class FullscreenGraphSelectorItemEvent
{
	private int radioButtonId;
	
	public FullscreenGraphSelectorItemEvent( int radioButtonId )
	{
		this.radioButtonId = radioButtonId;
	}
	
	public int getRadioButtonId()
	{
		return radioButtonId;
	}
	
	public void setRadioButtonId( int radioButtonId )
	{
		this.radioButtonId = radioButtonId;
	}
}
