/*
 * SQLiteOpenHelper for the file named "database" at schema version 1. When that file is first
 * created, onCreate builds the meds, entries and alerts tables in that order and seeds one alert,
 * while onUpgrade does nothing.
 */
package com.braneren.bloodpressure.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseCore extends SQLiteOpenHelper
{
	
	public static final String FILENAME="database";

	public DatabaseCore (Context context)
	{
		// No cursor factory is used, and SQLiteOpenHelper compares version 1 against the stored
		// version to decide whether onUpgrade runs.
		super(context,FILENAME,null,1);
	};

	public void onCreate (SQLiteDatabase database)
	{
		initMeds(database);
		initEntries(database);
		initAlerts(database);
	};
	
	private void initMeds (SQLiteDatabase database)
	{
		// Each table keys on _id with ON CONFLICT REPLACE, so inserting an existing _id replaces
		// that row instead of failing.
		String medsTableCreation="create table meds ("+
			"_id integer, "+
			"name text, "+
			"enabled integer, "+
			"PRIMARY KEY (_id) ON CONFLICT REPLACE);";
		database.execSQL(medsTableCreation);
	};
	
	private void initEntries (SQLiteDatabase database)
	{
		// This column order fixes the indexes in DbCol, from _id at 0 through weightunit at 11.
		String entriesTableCreation="create table entries ("+
			"_id integer, "+
			"date text, "+
			"time text, "+
			"type integer, "+
			"parameter1 real, "+
			"parameter2 real, "+
			"parameter3 real, "+
			"modifier1 integer, "+
			"modifier2 integer, "+
			"medids text, "+
			"note text, "+
			"weightunit integer, "+
			"PRIMARY KEY (_id) ON CONFLICT REPLACE);";
		database.execSQL(entriesTableCreation);
	};
	
	private void initAlerts (SQLiteDatabase database)
	{
		String alertsTableCreation="create table alerts ("+
			"_id integer, "+
			"time text, "+
			"enabled integer, "+
			"weekdays text, "+
			"type integer, "+
			"extra text, "+
			"PRIMARY KEY (_id) ON CONFLICT REPLACE);";
		database.execSQL(alertsTableCreation);
		insertInitialAlerts(database);
	};
	
	private void insertInitialAlerts (SQLiteDatabase database)
	{
		// Seeds a single enabled alert at 09:00 with a seven-character weekdays string of all
		// ones; _id is left unset.
		final ContentValues alertCV=new ContentValues();
		alertCV.put("time","09:00");
		alertCV.put("enabled",1);
		alertCV.put("weekdays","1111111");
		alertCV.put("type",1);
		database.insert("alerts",null,alertCV);
	};

	public void onUpgrade (SQLiteDatabase db,int oldVersion,int newVersion)
	{
	};

}
