/*
 * Abstract chart activity that holds the chart filters (date range, time of day, measurement
 * location and position) and turns them into SQL WHERE fragments. initializeUI binds the views,
 * sets defaults and builds the first condition. After that, every change from the spinner, the
 * date dialog or the filter dialog goes through updateFilterState, which rebuilds both condition
 * strings, lets the subclass redraw through updateAfterFilterChange and refreshes the labels.
 * Subclasses set selectedType and read getFilterCondition, which gives weight charts a date-only
 * condition and every other type the full one. The filter state is kept across recreation in the
 * saved-instance Bundle.
 */
package com.braneren.bloodpressure.charts.filters;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.LimitedDateDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialogInterface;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

import java.util.Vector;

public abstract class ChartsFilters extends MenuActivity implements FilterDialogInterface
{
	/**
	 * Chart type codes held in selectedType; only CHART_WEIGHT changes which condition and which
	 * filter views are used here.
	 */
	public static final int CHART_PRESSURE=0, CHART_RANGE=1, CHART_WEIGHT=2, CHART_PULSE=3;
	private static final int DEFAULT_DAYS_BACK=0, DEFAULT_MONTHS_BACK=1;
	protected int selectedType=CHART_PRESSURE;
	private View pressureFilters;
	private Button dateFromButton,dateToButton;
	private Spinner timeOfDaySelection;
	private TextView locationFilter,positionFilter;
	protected String dateFrom,dateTo,pressureCondition="",weightCondition="";
	/**
	 * Per-option selections returned by FilterDialog, indexed like the label and id resource
	 * arrays; they stay null until a dialog returns, and null is shown as the all label.
	 */
	private boolean[] positionFilterState,locationFilterState;
	// -1 means no time-of-day filter
	protected int timeOfDay=-1;

	protected void initializeUI ()
	{
		super.initializeUI();
		// Views must be bound before initializeFilters writes to them, and the condition is built
		// last so getFilterCondition has a value before any user change.
		setupFilters();
		initializeFilters();
		updateFilterCondition();
	};

	private void setupFilters ()
	{
		pressureFilters=findViewById(R.id.chart_pressure_filters);
		dateFromButton=findViewById(R.id.chart_date_from);
		dateToButton=findViewById(R.id.chart_date_to);
		timeOfDaySelection=findViewById(R.id.chart_time_of_day);
		locationFilter=findViewById(R.id.chart_location);
		positionFilter=findViewById(R.id.chart_position);
	};
	
	private void initializeFilters ()
	{
		initDates();
		initTimeOfDay();
		updateFilterLabels();
	};
	
	private void initDates ()
	{
		dateTo=DateToolkit.getCurrentDate();
		// The range ends today and starts from DateToolkit.getPastDatetime called with zero days
		// and one month back.
		dateFrom=DateToolkit.getPastDatetime(DEFAULT_DAYS_BACK,DEFAULT_MONTHS_BACK);
		updateDateButtons();
	};
	
	private void updateDateButtons ()
	{
		String formattedDateFrom=DateToolkit.getFormattedDate(dateFrom,this);
		dateFromButton.setText(formattedDateFrom);
		String formattedDateTo=DateToolkit.getFormattedDate(dateTo,this);
		dateToButton.setText(formattedDateTo);
	};
	
	private void initTimeOfDay ()
	{	
		ArrayAdapter<String> timeOfDayAdapter=TimeOfDayRanges.getTimeOfDayAdapter(this);
		timeOfDaySelection.setAdapter(timeOfDayAdapter);
		// Spinner positions are offset by one from timeOfDay, so the default -1 selects position
		// 0, and range index 2 would select position 3.
		timeOfDaySelection.setSelection(timeOfDay+1);
		timeOfDaySelection.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener ()
		{
			public void onNothingSelected (AdapterView<?>parent) {};
			public void onItemSelected (AdapterView<?>adapterView,View view,int position,long id)
			{
				// first spinner item stands for "any time of day"
				timeOfDay=(position-1);
				updateFilterState();
			};
		});
	};
	
	public void displayLocationFilterSelection (View view)
	{
		// mode 2: location filter
		FilterDialog.newInstance(this,2,locationFilterState);
	};
	
	public void displayPositionFilterSelection (View view)
	{
		// mode 1: position filter
		FilterDialog.newInstance(this,1,positionFilterState);
	};
	
	/**
	 * Callback from FilterDialog: mode 2 stores location selections and mode 1 position
	 * selections, matching the modes passed when opening it, while any other mode only triggers a
	 * refresh.
	 */
	public void updateFilterState (int mode,boolean[] newFilterState)
	{
		if (mode==2)
		{
			locationFilterState=newFilterState;
		}
		else if (mode==1)
		{
			positionFilterState=newFilterState;
		};
		updateFilterState();
	};
	
	public void displayDateSelection (View view)
	{
		// The clicked button's tag names the bound being edited and comes back unchanged as the
		// tag in updateInput; both current bounds are passed to the dialog.
		String tag=(String)view.getTag();
		LimitedDateDialog.showNewInstance(tag,dateFrom,dateTo,this);
	};
	
	public void updateInput (String tag,String value)
	{
		super.updateInput(tag,value);
		// The tag match ignores case, and any tag other than dateFrom sets dateTo.
		if ("dateFrom".equalsIgnoreCase(tag))
		{
			dateFrom=value;
		}
		else
		{
			dateTo=value;
		};
		updateDateButtons();
		updateFilterState();
	};
	
	private void updateFilterState ()
	{
		// The condition is rebuilt before the subclass hook so that updateAfterFilterChange reads
		// the new getFilterCondition.
		updateFilterCondition();
		updateAfterFilterChange();
		updateFilterLabels();
	};
	
	private void updateFilterCondition ()
	{
		// With bounds A and B the weight condition is date(date) >= date('A') AND date(date) <=
		// date('B'); the pressure condition extends it with AND clauses for time of day, location
		// and position.
		StringBuilder condition=new StringBuilder();
		condition.append("date(date) >= date('");
		condition.append(dateFrom);
		condition.append("') AND date(date) <= date('");
		condition.append(dateTo);
		condition.append("')");
		
		// This snapshot is taken before the extra clauses are added, so weight charts filter by
		// date only.
		weightCondition=condition.toString();
		if (this.timeOfDay!=-1)
		{
			String timeOfDayCondition=TimeOfDayRanges.getTimeOfDayCondition(this.timeOfDay);
			condition.append(" AND ");
			condition.append(timeOfDayCondition);
		};
		appendModifierCondition(condition,true);
		appendModifierCondition(condition,false);
		pressureCondition=condition.toString();
	};

	private void appendModifierCondition (StringBuilder condition,boolean location)
	{
		// Location selections filter column modifier1 against measure_location_ids, and position
		// selections filter modifier2 against measure_position_ids. DatabaseEntries builds the
		// clause, and nothing is appended when it comes back empty.
		final String column=location?"modifier1":"modifier2";
		final boolean[] filterState=location?locationFilterState:positionFilterState;
		Resources resources=getResources();
		final int[] ids=resources.getIntArray(location?R.array.measure_location_ids:R.array.measure_position_ids);
		final String modifierCondition=DatabaseEntries.getFilterCondition(column,ids,filterState);
		if (Toolkit.valueNotEmpty(modifierCondition))
		{
			condition.append(" AND ");
			condition.append(modifierCondition);
		};
	};

	private void updateFilterLabels ()
	{
		String locationLabel=getFilterChoiceLabels(true);
		locationFilter.setText(locationLabel);
		String positionLabel=getFilterChoiceLabels(false);
		positionFilter.setText(positionLabel);
	};

	private String getFilterChoiceLabels (boolean location)
	{
		final boolean[] selections=(location?locationFilterState:positionFilterState);
		// Labels are listed only when at least one option is deselected, so a null or all-true
		// array yields chart_filter_all. The selections array must be at least as long as the
		// label array. Example: selections {true,false,true} over labels X, Y, Z gives "X, Z".
		if (selections!=null&&filterEnabled(selections))
		{
			String[] labels=getFilterLabels(location);
			int count=labels.length;
			Vector<String>selectedLabels=new Vector<String>(count);
			for (int i=0;i<count;i++)
			{
				if (selections[i])
				{
					selectedLabels.add(labels[i]);
				};
			};
			return TextUtils.join(", ",selectedLabels);
		}
		else
		{
			return getString(R.string.chart_filter_all);
		}
	};

	private String[] getFilterLabels (boolean locations)
	{
		Resources resources=getResources();
		final String[] labels=resources.getStringArray(locations?R.array.measure_location:R.array.measure_position);
		return labels;
	};

	// a filter is active when at least one option is deselected
	private boolean filterEnabled (boolean[] selection)
	{
		boolean enabled=false;
		for (boolean value:selection)
		{
			if (!value)
			{
				enabled=true;
				break;
			};
		};
		return enabled;
	};

	protected void updateFilterVisibility ()
	{
		final boolean showPressure=pressureIsSelected();
		// The pressure filters are shown for every type except CHART_WEIGHT, because the weight
		// condition ignores them.
		UIToolkit.setNotGone(pressureFilters,showPressure);
	};

	private boolean pressureIsSelected ()
	{
		return (selectedType!=CHART_WEIGHT);
	};

	protected String getFilterCondition ()
	{
		// Range and pulse charts count as pressure here and get the full condition.
		return (pressureIsSelected()?
			pressureCondition:weightCondition);
	};

	protected void onSaveInstanceState (Bundle outState)
	{
		// These keys match the ones read in onRestoreInstanceState, and null filter arrays are
		// stored as null.
		outState.putString("dateFrom",dateFrom);
		outState.putString("dateTo",dateTo);
		outState.putInt("timeOfDay",timeOfDay);
		outState.putBooleanArray("locationFilterState",locationFilterState);
		outState.putBooleanArray("positionFilterState",positionFilterState);
		super.onSaveInstanceState(outState);
	};

	protected void onRestoreInstanceState (Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		dateFrom=savedInstanceState.getString("dateFrom");
		dateTo=savedInstanceState.getString("dateTo");
		timeOfDay=savedInstanceState.getInt("timeOfDay");
		locationFilterState=savedInstanceState.getBooleanArray("locationFilterState");
		positionFilterState=savedInstanceState.getBooleanArray("positionFilterState");
		// Refreshes the date buttons and rebuilds the condition from the restored values, so
		// getFilterCondition matches them.
		updateDateButtons();
		updateFilterCondition();
	};

	/**
	 * Called after every filter change, once the condition strings are rebuilt and before the
	 * labels refresh.
	 */
	public abstract void updateAfterFilterChange ();
	
};
