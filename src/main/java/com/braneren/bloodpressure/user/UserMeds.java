package com.braneren.bloodpressure.user;

import android.database.Cursor;
import android.text.TextUtils;

import com.braneren.bloodpressure.database.Database;

import java.util.Vector;

/**
 * The enabled medications of table meds, as updateMeds last read them. New medication entries
 * start with all of them selected and no dose, in the selection format of EntryMedsManager
 * (ids joined by ";", e.g. "3;7").
 */
public class UserMeds
{
	private static final String PAIR_SEPARATOR = ";";
	
	private Vector<String> activeMedIds = new Vector<String>();
	
	String defaultMedsSelection = "";
	
	public UserMeds() { }
	
	void updateMeds()
	{
		activeMedIds.clear();
		Cursor cursor = Database.getDatabase().query("meds", new String[] { "_id" }, "enabled = ?", new String[] { "1" }, null, null, "_id");
		while (cursor.moveToNext()) activeMedIds.add(cursor.getString(0));
		cursor.close();
		defaultMedsSelection = TextUtils.join(PAIR_SEPARATOR, activeMedIds);
	}
	
	boolean activeMedsPresent() { return !activeMedIds.isEmpty(); }
}
