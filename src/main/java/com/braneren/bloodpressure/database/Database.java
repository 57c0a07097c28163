/*
 * Keeps one process-wide DatabaseCore in a static field and hands out its writable SQLiteDatabase.
 * openDatabase or initializeDatabase must run before getDatabase, which dereferences that field.
 * Helpers are built on the application context so that no activity is held.
 */
package com.braneren.bloodpressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braneren.toolkit.Toolkit;

public class Database
{
	private static DatabaseCore CORE;
	public static String INIT_DATE="1970-01-01";

	public static void initializeDatabase (Context context)
	{
		finalizeDatabase();
		context=context.getApplicationContext();
		CORE=new DatabaseCore(context);
	};
	
	/**
	 * Returns true when a helper already existed and false when this call created it.
	 */
	public static boolean openDatabase (Context context)
	{
		boolean wasOpen=true;
		if (CORE==null)
		{
			context=context.getApplicationContext();
			CORE=new DatabaseCore(context);
			wasOpen=false;
		};
		return wasOpen;
	};
	
	public static SQLiteDatabase getDatabase ()
	{
		return CORE.getWritableDatabase();
	};
	
	/**
	 * Closes the helper but keeps it, so a later getDatabase reopens it; finalizeDatabase also
	 * clears the field, so the next openDatabase builds a new helper.
	 */
	public static void closeDatabase ()
	{
		if (CORE!=null)
		{
			CORE.close();
		};
	};
	
	public static void finalizeDatabase ()
	{
		if (CORE!=null)
		{
			CORE.close();
			CORE=null;
		};
	};
	
	// pads single-digit hours with a leading zero, e.g. "9:00" -> "09:00"
	protected static void adjustTimeString (ContentValues values)
	{
		if (values.containsKey("time"))
		{
			String time=values.getAsString("time");
			if (Toolkit.valueNotEmpty(time))
			{
				// Only a colon at index 1 triggers padding, so "12:30" and empty values are
				// written back unchanged.
				if (time.indexOf(":")==1)
				{
					time="0"+time;
				};
			};
			values.put("time",time);
		};
	};

}
