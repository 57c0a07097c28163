package com.braneren.bloodpressure.user.ranges;

import android.content.SharedPreferences;

import com.braneren.toolkit.Toolkit;

/**
 * Classification of a pressure reading. The limits are the upper bounds of every range but the highest: a value
 * below limit i and not below limit i - 1 is in range i, a value not below the last limit is in range getRangeCount().
 */
public class PressureRanges extends PressureRangesResources
{
	private static final float[] DEFAULT_SYSTOLIC = { 90, 120, 130, 140, 160, 180 };
	private static final float[] DEFAULT_DIASTOLIC = { 60, 80, 85, 90, 100, 110 };
	
	private static float[] SYSTOLIC = DEFAULT_SYSTOLIC.clone();
	private static float[] DIASTOLIC = DEFAULT_DIASTOLIC.clone();
	
	public static void deserializeRanges(SharedPreferences preferences)
	{
		SYSTOLIC = deserialize(preferences.getString("rangessystolic", null), DEFAULT_SYSTOLIC);
		DIASTOLIC = deserialize(preferences.getString("rangesdiastolic", null), DEFAULT_DIASTOLIC);
	}
	
	private static float[] deserialize(String serialized, float[] defaults)
	{
		if (Toolkit.valueIsEmpty(serialized)) return defaults.clone();
		
		String[] values = serialized.split(";");
		float[] limits = new float[values.length];
		for(int i = 0; i < values.length; i++) limits[i] = Float.parseFloat(values[i]);
		return limits;
	}
	
	/**
	 * The higher of the systolic and the diastolic range.
	 */
	public static int getRange(float systolic, float diastolic)
	{
		return Math.max(getRange(systolic, SYSTOLIC), getRange(diastolic, DIASTOLIC));
	}
	
	private static int getRange(float value, float[] limits)
	{
		int range = 0;
		while (range < limits.length && value >= limits[range]) range++;
		return range;
	}
	
	/**
	 * The number of limits, which is the index of the highest range.
	 */
	public static int getRangeCount() { return SYSTOLIC.length; }
	
	public static float[] getSystolicLimits() { return SYSTOLIC.clone(); }
	public static float[] getDiastolicLimits() { return DIASTOLIC.clone(); }
	
	public static void updateRanges(float[] systolic, float[] diastolic)
	{
		SYSTOLIC = systolic.clone();
		DIASTOLIC = diastolic.clone();
	}
}
