/*
 * Carries the chart data, argument holder and module needed to show a graph fullscreen. It can
 * also carry a second chart for averages, or a graph-update event with a Bundle. Each constructor
 * fills a different subset of fields and leaves the rest null or false. A receiver can therefore
 * tell the variants apart, for example by isAverage or by whether getEvent returns null. Every
 * field can be changed through its setter after construction.
 */
package fr.sybenex.bewellconnect.zbase.data.events;

import android.os.Bundle;

import com.github.mikephil.charting.data.ChartData;

import fr.sybenex.bewellconnect.dashboard.controllers.modules.Module;
import fr.sybenex.bewellconnect.dashboard.data.holders.DashboardResponseItem;
import fr.sybenex.bewellconnect.zbase.charts.parsers.argsholder.GeneralArgsHolder;
import fr.sybenex.bewellconnect.zbase.data.Events.GraphUpdateEvent;

public class FullscreenGraphItemEvent
{
	private ChartData chartData;
	private GeneralArgsHolder argsHolder;
	private Module module;
	private ChartData chartDataForAverage;
	private GeneralArgsHolder argsHolderForAverage;
	private boolean isAverage;
	private GraphUpdateEvent<DashboardResponseItem> event;
	/**
	 * Package-private unlike the other fields, so classes in this package can read or set it
	 * without going through getArgs.
	 */
	Bundle args;

	public FullscreenGraphItemEvent( ChartData chartData, GeneralArgsHolder argHolderForChartData, Module module )
	{
		this.chartData = chartData;
		this.argsHolder = argHolderForChartData;
		this.module = module;
	}

	/**
	 * Average variant: event and args stay null, and isAverage is taken from the caller rather
	 * than inferred from chartDataForAverage being non-null.
	 */
	public FullscreenGraphItemEvent( ChartData chartData, GeneralArgsHolder argHolderForChartData, Module module, ChartData chartDataForAverage, GeneralArgsHolder averageArgHolder, boolean isAverage )
	{
		this.chartData = chartData;
		this.argsHolder = argHolderForChartData;
		this.chartDataForAverage = chartDataForAverage;
		this.argsHolderForAverage = averageArgHolder;
		this.module = module;
		this.isAverage = isAverage;
	}

	/**
	 * Update variant: the average chart data and its holder stay null, and isAverage stays false.
	 */
	public FullscreenGraphItemEvent( ChartData chartData, GeneralArgsHolder argHolderForChartData, Module module, GraphUpdateEvent<DashboardResponseItem> event, Bundle args )
	{
		this.chartData = chartData;
		this.argsHolder = argHolderForChartData;
		this.module = module;
		this.event = event;
		this.args = args;
	}

	public Bundle getArgs()
	{
		return args;
	}

	public GeneralArgsHolder getArgsHolder()
	{
		return argsHolder;
	}

	public GeneralArgsHolder getArgsHolderForAverage()
	{
		return argsHolderForAverage;
	}

	public ChartData getChartData()
	{
		return chartData;
	}

	public ChartData getChartDataForAverage()
	{
		return chartDataForAverage;
	}

	public GraphUpdateEvent<DashboardResponseItem> getEvent()
	{
		return event;
	}

	public Module getModule()
	{
		return module;
	}

	public boolean isAverage()
	{
		return isAverage;
	}

	public void setArgs( Bundle args )
	{
		this.args = args;
	}

	public void setArgsHolder( GeneralArgsHolder argsHolder )
	{
		this.argsHolder = argsHolder;
	}

	public void setArgsHolderForAverage( GeneralArgsHolder argsHolderForAverage )
	{
		this.argsHolderForAverage = argsHolderForAverage;
	}

	public void setAverage( boolean isAverage )
	{
		this.isAverage = isAverage;
	}

	public void setChartData( ChartData chartData )
	{
		this.chartData = chartData;
	}

	public void setChartDataForAverage( ChartData chartDataForAverage )
	{
		this.chartDataForAverage = chartDataForAverage;
	}

	public void setEvent( GraphUpdateEvent<DashboardResponseItem> event )
	{
		this.event = event;
	}

	public void setModule( Module module )
	{
		this.module = module;
	}
}
