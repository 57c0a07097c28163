package com.braneren.bloodpressure.user.ranges;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.ArrayAdapter;

import com.braneren.bloodpressure.R;
import com.braneren.toolkit.Toolkit;

/**
 * The times of day. Limit i is the "HH:mm" start of range i, which lasts until the next limit; the last range runs
 * past midnight up to the first limit.
 */
public class TimeOfDayRanges
{
	private static final String[] DEFAULT_LIMITS = { "06:00", "12:00", "18:00", "22:00" };
	
	private static String[] LIMITS = DEFAULT_LIMITS.clone();
	private static int[] MINUTES = getMinutes(DEFAULT_LIMITS);
	// Item 0 is the whole day, item i + 1 the label of range i.
	private static String[] LABELS = null;
	
	public static void deserializeTimeOfDay(SharedPreferences preferences)
	{
		String serialized = preferences.getString("timeofday", null);
		String[] limits = Toolkit.valueNotEmpty(serialized) ? serialized.split(";") : DEFAULT_LIMITS;
		updateRanges(limits, getMinutes(limits));
	}
	
	private static int[] getMinutes(String[] limits)
	{
		int[] minutes = new int[limits.length];
		for(int i = 0; i < limits.length; i++)
		{
			String[] time = limits[i].split(":");
			minutes[i] = Integer.parseInt(time[0]) * 60 + Integer.parseInt(time[1]);
		}
		return minutes;
	}
	
	public static void loadResources(Context context)
	{
		if (LABELS == null) LABELS = context.getResources().getStringArray(R.array.time_of_day);
	}
	
	public static void clearLanguageData() { LABELS = null; }
	
	/**
	 * @param withTimes true to add the start and end of the range to its name.
	 */
	public static String getLabelForRange(int range, boolean withTimes)
	{
		String label = LABELS[range + 1];
		if (withTimes) label = String.format("%s (%s - %s)", label, LIMITS[range], LIMITS[getNextRange(range)]);
		return label;
	}
	
	private static int getNextRange(int range) { return (range + 1) % MINUTES.length; }
	
	public static ArrayAdapter<String> getTimeOfDayAdapter(Context context)
	{
		loadResources(context);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_element);
		adapter.setDropDownViewResource(R.layout.spinner_choice);
		adapter.add(LABELS[0]);
		for(int i = 0; i < MINUTES.length; i++) adapter.add(getLabelForRange(i, true));
		return adapter;
	}
	
	/**
	 * Condition on the "HH:mm" time column of the entries; a range that wraps midnight takes the times after its
	 * start or before its end.
	 */
	public static String getTimeOfDayCondition(int range)
	{
		int start = MINUTES[range], end = MINUTES[getNextRange(range)];
		String operator = start < end ? " AND " : " OR ";
		return "(time >= '" + getTimeString(start) + "'" + operator + "time < '" + getTimeString(end) + "')";
	}
	
	private static String getTimeString(int minutes)
	{
		return String.format(Toolkit.getLocale(), "%02d:%02d", minutes / 60, minutes % 60);
	}
	
	public static int[] getLimitMinutes() { return MINUTES.clone(); }
	
	public static void updateRanges(String[] limits, int[] minutes)
	{
		LIMITS = limits.clone();
		MINUTES = minutes.clone();
	}
}
