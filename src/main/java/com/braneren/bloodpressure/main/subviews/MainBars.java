/*
 * Adds the top bar to the main screen: an entry-type filter, a chart fragment over the list, and
 * day navigation. The filter keeps one boolean per activity type in filterState. Dialog results
 * arrive through updateFilterState, which rebuilds the inherited filterCondition, reloads entries
 * and swaps the filter icon. Date choices come back through updateInput and pass through
 * changeDisplayedDateTo, which toggles the two day buttons and reloads that day's data. The filter
 * array is saved and reapplied across instance-state restore.
 */
package com.braneren.bloodpressure.main.subviews;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.charts.ChartFragment;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.dialogs.DateDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialog;
import com.braneren.bloodpressure.main.dialogs.FilterDialogInterface;
import com.braneren.bloodpressure.main.entries.EntryTypeAdapter;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;

import java.util.Arrays;

public abstract class MainBars extends MainEntries implements FilterDialogInterface {
	
	// UI components
	
	private ImageView filterButton;
	private ImageView dayReturnButton;
	private ImageView daySelectionButton;
	
	// Variables
	
	private boolean[] filterState;
	protected ChartFragment chartsFragment;
	
	/* Initialization */
	
	@Override
	public void initializeUI() {
		// Its own setup runs before the inherited one, so the bar views, the filter state and the
		// chart fragment already exist when the inherited setup runs.
		loadBarViews();
		initFilter();
		addChartFragment();
		super.initializeUI();
	}
	
	private void loadBarViews() {
		dayReturnButton		 = (ImageView)findViewById(R.id.date_return_button);
		daySelectionButton	 = (ImageView)findViewById(R.id.date_selection_button);
	}
	
	/* Filter */
	
	private void initFilter() {
		initFilterState();
		filterButton = (ImageView)findViewById(R.id.filter_button);
		updateFilterImage();
	}
	
	private void initFilterState() {
		// An existing array is kept as it is; a new array has one slot per activity type, and
		// every slot starts as true.
		if(filterState == null) {
			filterState = new boolean[EntryTypeAdapter.getActivityTypeCount()];
			Arrays.fill(filterState, true);
		}
	}
	
	private void updateFilterImage() {
		// The icon shows as on whenever any filter condition is set, whichever types were
		// deselected.
		boolean filterEnabled = Toolkit.valueNotEmpty(filterCondition);
		int filterImage = (filterEnabled) ? R.drawable.button_filter_on : R.drawable.button_filter_off;
		filterButton.setImageResource(filterImage);
	}
	
	public void displayFilterSelection(View v) {
		// Works as a toggle: with no filter active the dialog opens on the current state,
		// otherwise a tap clears the filter at once.
		if(Toolkit.valueIsEmpty(filterCondition))
			FilterDialog.newInstance(this, 0, filterState);
		else {
			resetFilterState();			
		}	
	}
	
	@Override
	public void updateFilterState(int type, boolean[] newFilterState) {
		// Only results of dialog type 0, the one opened in displayFilterSelection, are applied;
		// other types are ignored.
		if(type == 0) {
			filterState = newFilterState;
			updateFilterSelection();
		}
	}
	
	private void updateFilterSelection() {
		// The condition is rebuilt first, so updateFilterImage, which runs after the reload, reads
		// the new value.
		filterCondition 	= DatabaseEntries.getFilterCondition("type", EntryTypeAdapter.getActivityTypes(), filterState);
		reloadEntries();
		updateFilterImage();
	}
	
	private void resetFilterState() {
		Arrays.fill(filterState, true);
		updateFilterSelection();
	}
	
	/* Charts */
	
	private void addChartFragment() {
		final FragmentManager fragmentManager = getSupportFragmentManager();
		// A fragment already registered under this tag, such as one the fragment manager restored,
		// is removed so the container holds only the new one.
		Fragment previousFragment = fragmentManager.findFragmentByTag("ChartFragment");
		chartsFragment = new ChartFragment();
		final FragmentTransaction chartFragmentTransaction = fragmentManager.beginTransaction();
		if(previousFragment != null)
			chartFragmentTransaction.remove(previousFragment);
		chartFragmentTransaction.add(R.id.main_fragment_container, chartsFragment, "ChartFragment");
		chartFragmentTransaction.commit();
	}
	
	@Override
	protected void refreshCharts() {
		chartsFragment.refreshCharts();
	}
	
	public void switchToList(View v) {
		chartsFragment.hide();
	}
	
	public void switchToCharts(View v) {
		chartsFragment.show();
	}
	
	/* Day Selection */
	
	public void displayDaySelection(View v) {
		DateDialog.showNewInstance(selectedDate, this);
	}
	
	public void navigateBackToPresentDate(View v) {
		changeDisplayedDateTo(currentDate);
	}
	
	protected void changeDisplayedDateTo(String newDate) {
		// Choosing the date already shown does nothing. Example: picking yesterday shows the
		// return button and hides the selection button; going back to currentDate reverses that.
		if(!selectedDate.equalsIgnoreCase(newDate)) {
			boolean isCurrentDay = currentDate.equalsIgnoreCase(newDate);
			dayReturnButton.setVisibility((isCurrentDay) ? View.GONE : View.VISIBLE);
			daySelectionButton.setVisibility((isCurrentDay) ? View.VISIBLE : View.GONE);
			selectedDate = newDate;
			reloadDailyData();
		}
	}
	
	@Override
	protected void prepareListView() {
		super.prepareListView();
		updateDayDisplay();
	}
	
	protected void updateDayDisplay() {
		String dateDisplayText = DateToolkit.getFormattedDate(selectedDate, this);
		dateDisplayText = dateDisplayText.toUpperCase(Toolkit.getLocale());
	}
	
	/* Listener */
	
	@Override
	public void updateInput(final String tag, final String value) {
		// dateDialog results change the displayed day, filterDate results go to the chart
		// fragment, and any other tag is ignored.
		if("dateDialog".equalsIgnoreCase(tag)) changeDisplayedDateTo(value);
		else if("filterDate".equalsIgnoreCase(tag)) chartsFragment.updateFilterDate(value);
	}
	
	/* Saved Instance */
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBooleanArray("filterState", filterState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Reapplying through updateFilterState rebuilds the filter condition from the saved array,
		// reloads the entries and updates the icon.
		filterState = savedInstanceState.getBooleanArray("filterState");
		updateFilterState(0, filterState);
	}

}
