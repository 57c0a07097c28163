package com.braneren.bloodpressure.statistics;

import android.view.ViewGroup;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.ChartFragment;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.MenuActivity;

/**
 * The statistics screen's chart: systolic and diastolic pressure for the chosen date range and
 * time of day.
 */
public abstract class StatisticsChart extends MenuActivity {
	
	protected String dateFrom;
	protected String dateTo;
	// -1 means the whole day
	protected int timeOfDay = -1;
	private ChartFragment.PressureChart chart;
	
	@Override
	protected void initializeUI() {
		super.initializeUI();
		chart = new ChartFragment.PressureChart(this, (ViewGroup)findViewById(R.id.graph_center), findViewById(R.id.graph_empty));
	}
	
	protected void reloadGraphData() {
		String condition = "date(date) >= date(?) AND date(date) <= date(?)";
		if(timeOfDay != -1) condition += " AND " + TimeOfDayRanges.getTimeOfDayCondition(timeOfDay);
		chart.update(condition, dateFrom, dateTo);
	}
}
