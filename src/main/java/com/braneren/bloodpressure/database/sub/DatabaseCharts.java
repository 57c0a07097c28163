package com.braneren.bloodpressure.database.sub;

import android.database.Cursor;

import com.braneren.bloodpressure.database.Database;

/**
 * Chart data: one row per entry of a type, oldest first, column 0 the "yyyy-MM-dd HH:mm" datetime
 * and the values after it.
 */
public class DatabaseCharts extends Database
{
	/**
	 * Columns: datetime, systolic, diastolic, pulse. Each ? in the condition takes the next
	 * selection argument.
	 */
	public static Cursor getPressureDataCursor (String condition,String... selectionArgs)
	{
		return getDataCursor("parameter1,parameter2,parameter3",1,condition,selectionArgs);
	};

	/**
	 * Columns: datetime, weight.
	 */
	public static Cursor getWeightDataCursor (String condition)
	{
		return getDataCursor("parameter1",3,condition);
	};

	private static Cursor getDataCursor (String columns,int type,String condition,String... selectionArgs)
	{
		String query="SELECT date||' '||time,"+columns+" FROM entries WHERE type=? AND ("+condition+") ORDER BY date,time";
		String[] arguments=new String[selectionArgs.length+1];
		arguments[0]=String.valueOf(type);
		System.arraycopy(selectionArgs,0,arguments,1,selectionArgs.length);
		return getDatabase().rawQuery(query,arguments);
	};

}
