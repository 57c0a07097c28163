package com.braneren.bloodpressure.database.sub;

import android.database.Cursor;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;

/**
 * Figures over a date range (both ends included) and a time of day (-1 for the whole day): for each
 * value its minimum, maximum, average and count, in the order of the statistics_col_* columns.
 * Zero or negative values count as missing.
 */
public class DatabaseStatistics extends Database
{
	private static final String[] PRESSURE_COLUMNS={ "parameter1","parameter2","parameter3" };
	private static final int FIGURES=4;

	/**
	 * Systolic, diastolic and pulse, four figures each, one after the other.
	 */
	public static float[] getPressureStats (String dateFrom,String dateTo,int timeOfDay)
	{
		float[] stats=new float[PRESSURE_COLUMNS.length*FIGURES];
		for (int i=0;i<PRESSURE_COLUMNS.length;i++)
		{
			float[] columnStats=getStats(PRESSURE_COLUMNS[i],1,dateFrom,dateTo,timeOfDay);
			System.arraycopy(columnStats,0,stats,i*FIGURES,FIGURES);
		};
		return stats;
	};

	public static float[] getWeightStats (String dateFrom,String dateTo,int timeOfDay)
	{
		return getStats("parameter1",3,dateFrom,dateTo,timeOfDay);
	};

	private static float[] getStats (String column,int type,String dateFrom,String dateTo,int timeOfDay)
	{
		String query="SELECT min("+column+"),max("+column+"),avg("+column+"),count("+column+") FROM entries"+
			" WHERE type=? AND "+column+">0 AND date(date)>=date(?) AND date(date)<=date(?)";
		if (timeOfDay!=-1)
		{
			query+=" AND "+TimeOfDayRanges.getTimeOfDayCondition(timeOfDay);
		};
		Cursor cursor=getDatabase().rawQuery(query,new String[]{ String.valueOf(type),dateFrom,dateTo });
		float[] stats=new float[FIGURES];
		// With no matching rows the aggregates are null, which reads as 0.
		if (cursor.moveToFirst())
		{
			for (int i=0;i<FIGURES;i++) stats[i]=cursor.getFloat(i);
		};
		cursor.close();
		return stats;
	};

}
