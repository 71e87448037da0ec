/*
 * Ranks results as GREEN, ORANGE or RED, each tied to a color and an indicator drawable. A grade
 * is picked from a goal's limits or from a name.
 */
package fr.sybenex.bewellconnect.zbase.data.grading;

import fr.sybenex.bewellconnect.R;
import fr.sybenex.bewellconnect.profile.data.holders.Goal;
import fr.sybenex.bewellconnect.zbase.data.GoalLimits;

public enum Grading
{
	GREEN( R.color.green, R.drawable.bkg_tensio_indicator_green ), ORANGE( R.color.yellow, R.drawable.bkg_tensio_indicator_orange ), RED( R.color.red, R.drawable.bkg_tensio_indicator_red );

	public int barGreadingIndicator;

	public int color;

	private Grading( int color, int barGradingIndicator )
	{
		this.color = color;
		this.barGreadingIndicator = barGradingIndicator;
	}

	/**
	 * Returns the more severe of the two, with RED over ORANGE over GREEN; for example, (ORANGE,
	 * GREEN) gives ORANGE and (GREEN, RED) gives RED.
	 */
	public static Grading getWorstGrading( Grading current, Grading newGrading )
	{
		if ( current == RED )
		{
			return current;
		}
		else if ( current == ORANGE && newGrading == RED )
		{
			return newGrading;
		}
		else if ( current == GREEN && newGrading != GREEN )
		{
			return newGrading;
		}

		return current;
	}

	public static Grading gradingOf( Goal goal, double value )
	{
		if ( goal == null )
		{
			throw new IllegalArgumentException( " The goal parameter cannot be null" );
		} 
		GoalLimits limits = goal.getGoalLimits();
		// Green is tested before orange, so a value that both accept is GREEN, and one that
		// neither accepts is RED.
		if (limits.isGreen( value )) 
		{
			return GREEN;
		}
		else if(limits.isOrange( value ))
		{
			return ORANGE;
		}
		else
		{
			return RED;
		}
	}
	
	public static Grading gradingOf( String value )
	{
	  // Case-insensitive, so "red" gives RED; an unknown name makes valueOf throw
	  // IllegalArgumentException.
	  return Grading.valueOf( value.toUpperCase() );
	}
}
