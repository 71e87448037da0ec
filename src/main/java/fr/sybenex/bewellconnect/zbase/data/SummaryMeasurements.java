/*
 * Holds a summary response as lists of Measurements for average, last, maximum and minimum
 * readings, plus two ideal-weight lists. The four double getters reduce their list to one number
 * through getMeasurement, which reads the first data value of the first entry and returns NO_VALUE
 * when nothing can be read. The string constants are module names, and several of them are passed
 * as the module to the summary requests in SummaryDaoOperator.
 */
package fr.sybenex.bewellconnect.zbase.data;

import com.dralerio.utils.Logs;

import fr.sybenex.bewellconnect.dashboard.data.holders.Measurements;

import java.util.List;

public class SummaryMeasurements
{
	public static final String BLOOD_PRESSURE = "Tension";
	public static final String GLUCOSE = "BG";
	public static final String GROWTH = "Growth";
	/**
	 * Returned as -1.0 by the double getters whenever a value cannot be read.
	 */
	public static final int NO_VALUE = -1;
	public static final String OXYGEN = "SpO2";
	public static final String PULSE = "HR";
	public static final String WEIGHT = "Weight";

	private List<Measurements> avgMeasurements;
	private List<Measurements> lastMeasurements;
	private List<Measurements> maxMeasurements;
	private List<Measurements> minMeasurements;
	/**
	 * The two ideal-weight lists have getters but no setters, and getMeasurement is never applied
	 * to them.
	 */
	private List<Measurements> idealWeightBmiNo1;
	private List<Measurements> idealWeightBmiNo2;

	/**
	 * Reads only the first data item (a ValueUnitPair) of the first entry. A null or empty
	 * list gives NO_VALUE. A wrong type, empty data or null entry is logged and also gives
	 * NO_VALUE.
	 */
	private double getMeasurement( List<Measurements> list )
	{
		if ( list == null || list.size() == 0 )
		{
			return NO_VALUE;
		}
		try
		{
			return list.get( 0 ).getData().get( 0 ).getDoubleValue();
		}
		catch ( Exception e )
		{
			Logs.e( e );
			return NO_VALUE;
		}
	}
	
	/**
	 * Example: if avgMeasurements holds one entry whose first data pair has value 72.5, this
	 * returns 72.5, and any further entries and pairs are ignored.
	 */
	public double getAvgMeasurement()
	{
		return getMeasurement( avgMeasurements );
	}
	
	public List<Measurements> getAvgMeasurements()
	{
		return avgMeasurements;
	}
	
	public List<Measurements> getIdealWeightBmiNo1()
	{
		return idealWeightBmiNo1;
	}
	
	public List<Measurements> getIdealWeightBmiNo2()
	{
		return idealWeightBmiNo2;
	}
	
	public double getLastMeasurement()
	{
		return getMeasurement( lastMeasurements );
	}
	
	public List<Measurements> getLastMeasurements()
	{
		return lastMeasurements;
	}
	
	public double getMaxMeasurement()
	{
		return getMeasurement( maxMeasurements );
	}
	
	public List<Measurements> getMaxMeasurements()
	{
		return maxMeasurements;
	}
	
	public double getMinMeasurement()
	{
		return getMeasurement( minMeasurements );
	}
	
	public List<Measurements> getMinMeasurements()
	{
		return minMeasurements;
	}
	
	public void setAvgMeasurements( List<Measurements> avgMeasurements )
	{
		this.avgMeasurements = avgMeasurements;
	}
	
	public void setLastMeasurements( List<Measurements> lastMeasurements )
	{
		this.lastMeasurements = lastMeasurements;
	}
	
	public void setMaxMeasurements( List<Measurements> maxMeasurements )
	{
		this.maxMeasurements = maxMeasurements;
	}
	
	public void setMinMeasurements( List<Measurements> minMeasurements )
	{
		this.minMeasurements = minMeasurements;
	}
}
