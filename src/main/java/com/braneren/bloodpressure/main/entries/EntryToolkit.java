/*
 * Holds the entry type ids and the UNDEFINED sentinel, the factories that turn a type id or cursor
 * row into the matching Entry subclass, the abstract contract each entry implements, and cursor
 * and ContentValues helpers that map SQL NULL to UNDEFINED and back.
 */
package com.braneren.bloodpressure.main.entries;

import android.content.ContentValues;
import android.database.Cursor;
import android.view.View;

import com.braneren.bloodpressure.database.DbCol;
import com.braneren.bloodpressure.exceptions.EntryException;
import com.braneren.bloodpressure.main.entries.templates.EntryExercise;
import com.braneren.bloodpressure.main.entries.templates.EntryMedication;
import com.braneren.bloodpressure.main.entries.templates.EntryNote;
import com.braneren.bloodpressure.main.entries.templates.EntryPressure;
import com.braneren.bloodpressure.main.entries.templates.EntryWeight;

public abstract class EntryToolkit 
{
	/**
	 * Shared "no value" marker for ids, numbers read from the cursor and unresolved styles.
	 */
	public static final int UNDEFINED = -1;
	
	public static final int ID_PRESSURE = 1;
	public static final int ID_MEDS = 2;
	public static final int ID_WEIGHT = 3;
	public static final int ID_NOTE = 4;
	public static final int ID_EXERCISE = 5;

	/**
	 * Ids 1, 2, 3 and 5 map to their subclasses; ID_NOTE and any unknown id fall to EntryNote, so
	 * the result is never null.
	 */
	public static Entry getEntry(int entryType)
	{
		Entry entry = null;
		
		switch (entryType)
		{
			case ID_PRESSURE: entry = new EntryPressure(); break;
			case ID_MEDS: entry = new EntryMedication(); break;
			case ID_WEIGHT: entry = new EntryWeight(); break;
			case ID_EXERCISE: entry = new EntryExercise(); break;
			default: entry = new EntryNote(); break;
		}		
		
		return entry;
	}

	public static Entry getEntry(Cursor cursor)
	{
		// The type column picks the subclass, whose cursor constructor reads the rest of the row.
		int entryType = cursor.getInt(DbCol.E_TYPE);
		Entry entry = null;
		
		switch (entryType)
		{
			case ID_PRESSURE: entry = new EntryPressure(cursor); break;
			case ID_MEDS: entry = new EntryMedication(cursor); break;
			case ID_WEIGHT: entry = new EntryWeight(cursor); break;
			case ID_EXERCISE: entry = new EntryExercise(cursor); break;
			default: entry = new EntryNote(cursor); break;
		}		
		
		return entry;
	}
	
	public abstract int getEntryType();
	public abstract int getEntryNameRes(boolean isTemplate);
	
	protected abstract void appendEntryCV(ContentValues entryValues) throws EntryException;
	
	public abstract int getDrawable(boolean forGrid);
	
	public abstract void adjustDialogViews(View dialog);
	public abstract void updateEntryValues(View dialog);
	
	public abstract int getDialogLayoutResource();
	
	/**
	 * NULL columns become UNDEFINED, which putFloat turns back into null, so a NULL column reads
	 * as -1 and is written back as null.
	 */
	protected float getCursorFloat(Cursor cursor, int position)
	{
		return cursor.isNull(position) ? UNDEFINED : cursor.getFloat(position);
	}
	
	protected int getCursorInt(Cursor cursor, int position)
	{
		return cursor.isNull(position) ? UNDEFINED : cursor.getInt(position);
	}
	
	protected void putFloat(ContentValues entryValues, String parameter, float value)
	{
		//Will store null if value was not entered
		if (value == UNDEFINED) entryValues.putNull(parameter);
		else entryValues.put(parameter, value);
	}
}
