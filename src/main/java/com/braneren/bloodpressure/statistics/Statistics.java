/*
 * Statistics screen: shows pressure and weight figures for a chosen date range and time of day,
 * beside the chart from StatisticsChart. Table cells are built by StatisticsInflater. Dates, the
 * spinner and the first load are set once the application is initialized. Each change of date or
 * time of day updates the inherited dateFrom, dateTo or timeOfDay, then reloads both the numbers
 * and the graph through reloadData. These three values are saved to and restored from the instance
 * state.
 */
package com.braneren.bloodpressure.statistics;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseStatistics;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public class Statistics extends StatisticsChart {
	
	// Constants
	
	private static final int DEFAULT_DAYS_BACK 	= 0;
	private static final int DEFAULT_MONTHS_BACK	= 1;
	
	// UI Components
	
	private Button dateFromButton;
	private Button dateToButton;
	private Spinner timeOfDaySelection;
	/**
	 * Replaced by the inflater's vectors in loadStatsRows; these empty vectors only hold until
	 * then.
	 */
	private Vector<TextView> pressureFields = new Vector<TextView>();
	private Vector<TextView> weightFields = new Vector<TextView>();
	
	/* Initialization */
	
	@Override
	public int getContentViewId() {
		return R.layout.statistics;
	}

	@Override
	protected void initializeUI() {
		super.initializeUI();
		loadViews();
	}

	@Override
	protected void initializeApplication() {
		super.initializeApplication();
		// Dates and the spinner are set before reloadData, because it queries with dateFrom,
		// dateTo and timeOfDay.
		initDates();
		initTimeOfDay();
		reloadData();
	}
	
	private void loadViews() {
		dateFromButton = (Button)findViewById(R.id.stats_date_from);
		dateToButton = (Button)findViewById(R.id.stats_date_to);
		timeOfDaySelection = (Spinner)findViewById(R.id.stats_time_of_day);
		loadStatsRows();
	}
	
	private void loadStatsRows() {
		StatisticsInflater inflater = new StatisticsInflater(this);
		inflater.load();
		pressureFields = inflater.pressureFields;
		weightFields = inflater.weightFields;
	}
	
	private void initDates() {
		dateTo = DateToolkit.getCurrentDate();
		// The default range runs from one month back up to today.
		dateFrom = DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK, DEFAULT_MONTHS_BACK);
		updateDateButtons();
	}
	
	private void initTimeOfDay() {
		timeOfDaySelection.setAdapter(TimeOfDayRanges.getTimeOfDayAdapter(this));
		timeOfDaySelection.setOnItemSelectedListener(timeOfDaySelectionListener);
	}
	
	/* Listener */
	
	public void displayDateSelection(View v) {
		String tag = (String)v.getTag();
		LimitedDateDialog.showNewInstance(tag, dateFrom, dateTo, this);
	}
	
	private AdapterView.OnItemSelectedListener timeOfDaySelectionListener = new AdapterView.OnItemSelectedListener() {
		
		@Override
		public void onItemSelected(AdapterView<?> adapter, View view, int position,
				long id) {
			// The first spinner item stands for the whole day
			timeOfDay = position - 1;
			reloadData();
		}
		
		@Override
		public void onNothingSelected(AdapterView<?> adapter) {}
	};
	
	/* Update Handling */
	
	@Override
	public void updateInput(String tag, String value) {
		super.updateInput(tag, value);
		
		// Update stored values
		if("dateFrom".equalsIgnoreCase(tag)) dateFrom = value;
		else dateTo = value;
		
		updateDateButtons();
		reloadData();		
	}

	/* Data Handling */

	private void updateDateButtons() {
		// Date from
		String formattedDate = DateToolkit.getFormattedDate(dateFrom, this);
		dateFromButton.setText(formattedDate);
		
		// Date to		
		formattedDate = DateToolkit.getFormattedDate(dateTo, this);
		dateToButton.setText(formattedDate);
	}
	
	private void reloadData() {
		float[] pressureStats = DatabaseStatistics.getPressureStats(dateFrom, dateTo, timeOfDay);
		displayData(pressureStats, pressureFields);
		float[] weightStats = DatabaseStatistics.getWeightStats(dateFrom, dateTo, timeOfDay);
		displayData(weightStats, weightFields);
		reloadGraphData();
	}
	
	private void displayData(float[] data, Vector<TextView> statsFields) {
		// Field i shows value i, so data must not be longer than the field list: there are 12
		// pressure fields (3 rows of 4) and 4 weight fields.
		for(int i = 0; i < data.length; i++) {
			float datum = data[i];			
			TextView statsField = statsFields.get(i);
			UIToolkit.setFormattedFloat(statsField, datum);
		}
	}
	
	/* Saved Instance */
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString("dateFrom", dateFrom);
		outState.putString("dateTo", dateTo);
		outState.putInt("timeOfDay", timeOfDay);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores the range and the time of day, then refreshes the labels on the two date
		// buttons.
		dateFrom = savedInstanceState.getString("dateFrom");
		dateTo = savedInstanceState.getString("dateTo");
		timeOfDay = savedInstanceState.getInt("timeOfDay");
		updateDateButtons();
	}
	
}
