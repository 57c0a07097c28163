/*
 * Builds the row of new-entry buttons on the main screen and opens the entry dialog when one is
 * tapped. Each button is inflated for one Entry template, which fills the view and is stored as
 * its tag. The shared click listener reads that tag back to decide what to open. While the user
 * has no active meds, a medication button opens the meds manager screen instead. Entries requested
 * from a notification open the same dialog, dated today.
 */
package com.braneren.bloodpressure.main.subviews;

import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.main.dialogs.EntryDialog;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.bloodpressure.main.entries.templates.EntryExercise;
import com.braneren.bloodpressure.main.entries.templates.EntryMedication;
import com.braneren.bloodpressure.main.entries.templates.EntryNote;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;
import com.braneren.bloodpressure.meds.MedsManager;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.toolkit.DateToolkit;
import com.braneren.toolkit.Toolkit;
import com.braneren.toolkit.UIToolkit;

public abstract class MainEntries extends MainList {
	
	// Variables
	
	private LinearLayout newEntriesBar;
	private Entry[] entryTemplates = {
			new EntryPressure(), 
			new EntryMedication(),
			new EntryWeight(),
			new EntryNote(),
			new EntryExercise()
	};
	
	/* Initialization */
	
	@Override
	public void initializeUI() {
		// The inherited setup runs first, and the entry bar is filled after it.
		super.initializeUI();
		displayEntryChoices();
	}
	
	/* New Entry */
	
	private void displayEntryChoices() {
		final LayoutInflater layoutInflater = getLayoutInflater();
		newEntriesBar = (LinearLayout)findViewById(R.id.new_entries);
		LinearLayout.LayoutParams parameters;
		// In landscape the height is 0 and the weight divides the height; in portrait the width is
		// 0 and the weight divides the width. Every button gets weight 100, so all buttons get an
		// equal share.
		if(Toolkit.isLandscape(this)) {
			parameters = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, 0);
			parameters.gravity = Gravity.CENTER_HORIZONTAL;
		} else {
			parameters = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT);
			parameters.gravity = Gravity.CENTER_VERTICAL;
		}
		parameters.weight = 100.0f;

		int count = entryTemplates.length;
		for(Entry entryTemplate : entryTemplates) {
			View template = getNewEntry(layoutInflater, entryTemplate);
			template.setLayoutParams(parameters);			
			newEntriesBar.addView(template);
			
			// Separators go only between buttons: with 5 templates, count runs 4, 3, 2, 1, 0,
			// which gives 4 separators and none after the last button.
			count--;
			if(count > 0) {
				View separator = layoutInflater.inflate(R.layout.main_separator, null);
				newEntriesBar.addView(separator);
			}
		}
		
		UIToolkit.fixBackgroundRepeat(newEntriesBar);
	}
	
	private View getNewEntry(final LayoutInflater layoutInflater, Entry entry) {
		View newEntry = layoutInflater.inflate(R.layout.main_entry_template, null);
		entry.fillNewEntryView(newEntry);
		// The template is stored as the tag so the one shared click listener can tell which button
		// was pressed.
		newEntry.setTag(entry);
		newEntry.setOnClickListener(newEntryClickListener);
		UIToolkit.setFont(newEntry, this);
		return newEntry;
	}
	
	/* Listener */
	
	private View.OnClickListener newEntryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Entry entryTemplate = (Entry)v.getTag();
			// With no active meds, tapping the medication button opens the meds manager rather
			// than the entry dialog.
			if(entryTemplate instanceof EntryMedication && !UserManager.activeMedsPresent())
				navigateToMedsSelectionScreen();
			else
				newEntry(entryTemplate, selectedDate);
		}
	};
	
	/* Navigation */
	
	private void navigateToMedsSelectionScreen() {
		Intent navigationIntent = new Intent(this, MedsManager.class);
		startActivity(navigationIntent);
	}
	
	/* Entry Handling */
	
	private void newEntry(Entry entryTemplate, String selectedDate) {
		EntryDialog entryDialog = EntryDialog.newInstance(entryTemplate, selectedDate, this);
		entryDialog.show(this);
	}
	
	protected void displayEntryFromNotification(Intent intent) {
		// -1 marks a missing extra. When the extra is present, the entry is dated today rather
		// than the day shown on screen.
		final int entryType = intent.getIntExtra("activitytype", -1);
		if(entryType != -1) {
			Entry entryTemplate = Entry.getEntry(entryType);
			String currentDate = DateToolkit.getCurrentDate();
			newEntry(entryTemplate, currentDate);
		}
	}
	
	/* Charts */
	
	protected abstract void refreshCharts();
}
