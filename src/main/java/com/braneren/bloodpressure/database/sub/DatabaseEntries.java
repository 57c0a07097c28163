package com.braneren.bloodpressure.database.sub;

import android.content.ContentValues;
import android.database.Cursor;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.main.entries.Entry;
import com.braneren.toolkit.Toolkit;

/**
 * Queries and changes on the entries table. Entry rows hold all columns in table order, as the
 * Entry constructors and the export read them by index.
 */
public class DatabaseEntries extends Database
{
	private static final String TABLE="entries";

	/**
	 * A WHERE fragment that keeps the ids whose flag is set. Empty when nothing is filtered: a null
	 * state or every flag set.
	 */
	public static String getFilterCondition (String column,int[] ids,boolean[] filterState)
	{
		if (filterState==null) return "";
		StringBuilder selected=new StringBuilder();
		boolean allSelected=true;
		for (int i=0;i<ids.length;i++)
		{
			if (filterState[i])
			{
				if (selected.length()>0) selected.append(",");
				selected.append(ids[i]);
			}
			else allSelected=false;
		};
		if (allSelected) return "";
		return column+" IN ("+selected+")";
	};

	/**
	 * Every column of the entries matching the condition, in date and time order (newest first when
	 * descending is set).
	 */
	public static Cursor getEntryExportCursor (String condition,boolean descending)
	{
		String order=descending?"date DESC, time DESC":"date, time";
		return getDatabase().query(TABLE,null,condition,null,null,null,order);
	};

	public static String[] getDatesCursorStartingFromStrings (String startDate,String filterCondition,int count)
	{
		return getDatesCursorStartingFromStrings(startDate,filterCondition,count,false);
	};

	/**
	 * Up to count dates that have entries, from startDate back, newest first. With startIsExclusive
	 * the start date itself is left out, so paging from the last loaded date adds no date twice.
	 */
	public static String[] getDatesCursorStartingFromStrings (String startDate,String filterCondition,int count,boolean startIsExclusive)
	{
		String selection=startIsExclusive?"date < ?":"date <= ?";
		return getDates(selection,new String[]{startDate},filterCondition,String.valueOf(count));
	};

	/**
	 * Dates with entries from fromDate back to toDate, both included, newest first.
	 */
	public static String[] getDatesCursorBetweenDates (String fromDate,String toDate,String filterCondition)
	{
		return getDates("date <= ? AND date >= ?",new String[]{fromDate,toDate},filterCondition,null);
	};

	private static String[] getDates (String selection,String[] selectionArgs,String filterCondition,String limit)
	{
		Cursor cursor=getDatabase().query(true,TABLE,new String[]{"date"},withFilter(selection,filterCondition),selectionArgs,null,null,"date DESC",limit);
		String[] dates=new String[cursor.getCount()];
		for (int i=0;cursor.moveToNext();i++) dates[i]=cursor.getString(0);
		cursor.close();
		return dates;
	};

	/**
	 * The entries of one day; sorted puts them in time order, latest first.
	 */
	public static Entry[] getEntriesForDate (String date,String filterCondition,boolean sorted)
	{
		Cursor cursor=getDatabase().query(TABLE,null,withFilter("date = ?",filterCondition),new String[]{date},null,null,sorted?"time DESC":null);
		Entry[] entries=new Entry[cursor.getCount()];
		for (int i=0;cursor.moveToNext();i++) entries[i]=Entry.getEntry(cursor);
		cursor.close();
		return entries;
	};

	private static String withFilter (String selection,String filterCondition)
	{
		return Toolkit.valueNotEmpty(filterCondition)?selection+" AND "+filterCondition:selection;
	};

	public static void insertEntry (ContentValues values)
	{
		adjustTimeString(values);
		getDatabase().insert(TABLE,null,values);
	};

	public static void updateEntry (ContentValues values)
	{
		adjustTimeString(values);
		getDatabase().update(TABLE,values,"_id = ?",new String[]{values.getAsString("_id")});
	};

	public static void deleteEntry (Entry entry)
	{
		getDatabase().delete(TABLE,"_id = ?",new String[]{String.valueOf(entry.getId())});
	};

}
