package com.braneren.bloodpressure.main.subviews;

import android.content.ContentValues;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.database.sub.DatabaseEntries;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.adapters.EntryAdapter;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.templates.MenuActivity;
import com.braneren.toolkit.DateToolkit;

/**
 * The main screen's list: entries grouped by date, newest first, from the selected day back.
 * Entries saved or deleted in the entry dialog are stored here and the list reloads.
 */
public abstract class MainList extends MenuActivity {
	
	// UI components
	
	private ExpandableListView listView;
	private EntryAdapter entryAdapter;
	
	// Variables
	
	protected String currentDate;
	protected String selectedDate;
	/**
	 * Type filter from DatabaseEntries.getFilterCondition; empty means no filter.
	 */
	protected String filterCondition = "";
	/**
	 * Cleared when paging finds no more dates, so scrolling at the end stops querying.
	 */
	private boolean moreDatesAvailable = true;
	
	@Override
	public int getContentViewId() { return R.layout.main; }
	
	/* Initialization */
	
	@Override
	protected void initializeUI() {
		// The screen can be started without the splash, for example from a notification, so the
		// database and user values are loaded here before the list reads them.
		Database.openDatabase(this);
		UserManager.verifyUserValues(this);
		currentDate = DateToolkit.getCurrentDate();
		selectedDate = currentDate;
		super.initializeUI();
		initListView();
		prepareListView();
		// Set last, as setting it already calls it, and it pages through the adapter.
		listView.setOnScrollListener(endOfListListener);
	}
	
	private void initListView() {
		listView = (ExpandableListView)findViewById(android.R.id.list);
		listView.setEmptyView(findViewById(R.id.list_view_empty));
		listView.setOnChildClickListener(entryClickListener);
		// Groups stay expanded: a click on a date header does nothing.
		listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}
	
	/**
	 * A fresh adapter for selectedDate, so paging starts again from that day.
	 */
	protected void prepareListView() {
		// The adapter's plain getCount is always 0, so the list asks for its groups to know
		// whether to show the empty view.
		entryAdapter = new EntryAdapter(this) {
			@Override
			public boolean isEmpty() { return getGroupCount() == 0; }
		};
		listView.setAdapter((ExpandableListAdapter)entryAdapter);
		reloadEntries();
	}
	
	/* Loading */
	
	protected void reloadEntries() {
		entryAdapter.loadEntries(selectedDate, filterCondition);
		moreDatesAvailable = true;
		// An empty list is hidden and never scrolled, so the next dates are paged in here: entries
		// moved to an older day than the loaded ones still show.
		if(entryAdapter.isEmpty()) loadFollowingDates();
		else expandGroups();
	}
	
	protected void reloadDailyData() {
		prepareListView();
	}
	
	private void loadFollowingDates() {
		moreDatesAvailable = entryAdapter.loadFollowingDates(filterCondition);
		expandGroups();
	}
	
	private void expandGroups() {
		int count = entryAdapter.getGroupCount();
		for(int i = 0; i < count; i++) listView.expandGroup(i);
	}
	
	/* Listeners */
	
	private ExpandableListView.OnChildClickListener entryClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			Entry entry = (Entry)entryAdapter.getChild(groupPosition, childPosition);
			EntryDialog.newInstance(entry, MainList.this).show(MainList.this);
			return true;
		}
	};
	
	private AbsListView.OnScrollListener endOfListListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) { }
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Reaching the last row loads the next page of dates.
			if(firstVisibleItem + visibleItemCount >= totalItemCount && moreDatesAvailable) loadFollowingDates();
		}
	};
	
	/* Entry Dialog */
	
	@Override
	public void insertElementViaDialog(Object element) {
		DatabaseEntries.insertEntry((ContentValues)element);
		reloadAfterChange();
	}
	
	@Override
	public void updateElementViaDialog(Object element) {
		DatabaseEntries.updateEntry((ContentValues)element);
		reloadAfterChange();
	}
	
	@Override
	public void deleteElementViaDialog(Object element) {
		DatabaseEntries.deleteEntry((Entry)element);
		reloadAfterChange();
	}
	
	private void reloadAfterChange() {
		reloadEntries();
		refreshCharts();
	}
	
	/* Charts */
	
	protected abstract void refreshCharts();
}
