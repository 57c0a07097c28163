/*
 * Reads and writes the alerts table for Alert objects. Insert and update share the row values from
 * getAlertValues, which encodes the weekdays as a seven-character flag string that Alert(Cursor)
 * reads back.
 */
package com.braneren.bloodpressure.database.sub;

import android.content.ContentValues;
import android.database.Cursor;

import com.braneren.bloodpressure.alerts.elements.Alert;
import com.braneren.bloodpressure.database.Database;

public class DatabaseAlert extends Database
{
	private static final String TABLE="alerts";
	
	// all alerts in table column order, by time of day
	public static Cursor getAlertsCursor ()
	{
		return getDatabase().query(TABLE,null,null,null,null,null,"time");
	};
	
	public static Cursor getEnabledAlertsCursor ()
	{
		// enabled is stored as 1 or 0, so the argument "1" picks the alerts that are on.
		return getDatabase().query(TABLE,null,"enabled=?",new String[]{"1"},null,null,null);
	};
	
	public static void updateAlertState (String alertId,boolean enabled)
	{
		ContentValues values=new ContentValues();
		values.put("enabled",enabled ? 1 : 0);
		getDatabase().update(TABLE,values,"_id=?",new String[]{alertId});
	};
	
	// a new alert gets its id from the table
	public static void insertAlert (Alert alert)
	{
		ContentValues values=getAlertValues(alert);
		// Only an insert writes enabled from the Alert; an edit keeps the stored state.
		values.put("enabled",alert.enabled ? 1 : 0);
		getDatabase().insert(TABLE,null,values);
	};
	
	// the enabled state is left to updateAlertState
	public static void updateAlert (Alert alert)
	{
		getDatabase().update(TABLE,getAlertValues(alert),"_id=?",new String[]{alert.id});
	};
	
	public static void deleteAlert (String alertId)
	{
		getDatabase().delete(TABLE,"_id=?",new String[]{alertId});
	};
	
	private static ContentValues getAlertValues (Alert alert)
	{
		ContentValues values=new ContentValues();
		values.put("time",alert.time);
		values.put("type",alert.activityType);
		
		StringBuilder weekdays=new StringBuilder();
		for (boolean weekday : alert.weekdays)
		{
			// Monday first, e.g. only the weekend on gives "0000011".
			weekdays.append(weekday ? '1' : '0');
		};
		values.put("weekdays",weekdays.toString());
		
		adjustTimeString(values);
		return values;
	};
	
}
