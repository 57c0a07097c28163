/*
 * Loads, caches and saves the user's settings object and its related ranges through a preference
 * file, and wipes stored data on request. loadValues fills the static fields inherited from
 * UserManagerGetters. These are the localized weight-unit labels, the UserValues decoded from a
 * stored string, the meds list, and the pressure and time-of-day ranges. verifyUserValues treats a
 * null label array as the sign that nothing has been loaded yet. loadValues, saveUserValues and
 * removeAllData all reach the file through getPreferences, so they read and write the same file in
 * the same context.
 */
package com.braneren.bloodpressure.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.R;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.ranges.PressureRanges;
import com.braneren.bloodpressure.user.ranges.TimeOfDayRanges;
import com.braneren.bloodpressure.version.SharedContextManagerCore;
import com.braneren.toolkit.Toolkit;

import java.io.File;

public class UserManager extends UserManagerGetters
{
	public static final String USER_PREFERENCE_FILE = "preferenceslite";
	public static final String USER_PREFERENCE_KEY = "uservalues";
	
	/**
	 * Label resource ids indexed by the UserValues unit constants. Index 0 matches UNIT_NONE, 1
	 * matches UNIT_KG and 2 matches UNIT_POUND, so reordering this array changes which label
	 * getWeightUnitLabel returns.
	 */
	private static final int[] UNITS_IDS =
	{
		R.string.wizard_unit_filler, R.string.wizard_unit_weight_kg, R.string.wizard_unit_weight_pound
	};
	
	public static void verifyUserValues(Context context)
	{
		// WEIGHT_UNITS starts null and clearLanguageData sets it back to null. After that, the
		// next call here reloads the labels and also every stored value.
		if (WEIGHT_UNITS == null) loadValues(context);
	}

	public static void loadValues(Context context)
	{
		loadWeightUnits(context);
		
		SharedPreferences preferences = getPreferences(context);
		
		// Any exception in this block replaces the user values with defaults, even values that
		// were already decoded before the failing step. Causes include a missing or empty stored
		// string, undecodable data, or a failure while loading meds or ranges.
		try
		{
			USER_VALUES = getDeserializedUserValues(preferences);
			USER_MEDS.updateMeds();
			PressureRanges.deserializeRanges(preferences);
			TimeOfDayRanges.deserializeTimeOfDay(preferences);
		}
		catch(Exception e)
		{
			USER_VALUES = new UserValues();
		}	
		
		// These resource loads run whether or not the stored data could be read.
		PressureRanges.loadResources(context);
		TimeOfDayRanges.loadResources(context);
	}
	
	private static UserValues getDeserializedUserValues(SharedPreferences preferences) throws Exception
	{
		String serializedUserValues = getSerializedUserValues(preferences);
		
		// Throwing on an empty string sends loadValues into its default-values fallback instead of
		// decoding nothing.
		if (Toolkit.valueNotEmpty(serializedUserValues)) return UserValues.deserialize(serializedUserValues);
		else throw new NullPointerException();
	}

	private static String getSerializedUserValues(SharedPreferences preferences)
	{
		// A missing key throws instead of returning the empty default; loadValues and
		// preferencesAreUndefined both catch it.
		if (preferences.contains(USER_PREFERENCE_KEY)) return preferences.getString(USER_PREFERENCE_KEY, "");
		else throw new NullPointerException();
	}
	
	private static void loadWeightUnits(Context context)
	{
		if (WEIGHT_UNITS == null)
		{
			int count = UNITS_IDS.length;
			WEIGHT_UNITS = new String[count];
			// One label per id, so with the three ids above WEIGHT_UNITS[2] holds the pound label.
			for(int i = 0; i < count; i++) WEIGHT_UNITS[i] = context.getString(UNITS_IDS[i]);
		}
	}
	
	public static void saveUserValues(Context context, UserValues userValues)
	{	
		SharedPreferences preferences = getPreferences(context);
		// serialize returns an empty string on failure. Storing it makes preferencesAreUndefined
		// report true, and the next loadValues then falls back to defaults.
		String serializedUserValues = userValues.serialize();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(USER_PREFERENCE_KEY, serializedUserValues);
		// commit writes synchronously, so the stored copy is in place before the cached reference
		// is replaced.
		editor.commit();
		USER_VALUES = userValues;
		
	}
	
	public static boolean preferencesAreUndefined(SharedPreferences preferences)
	{
		// Starts true so that a missing key, whose exception is swallowed below, counts as
		// undefined just like an empty string.
		boolean undefined = true;
		
		try
		{
			String serializedUserValues = getSerializedUserValues(preferences);
			if (Toolkit.valueIsEmpty(serializedUserValues)) undefined = true;
			else undefined = false;
		} 
		catch (Exception e) { }
		return undefined;
	}
	
	public static SharedPreferences getPreferences(Context context)
	{
		Context sharedContext = SharedContextManagerCore.getMainContext(context);
		String preferenceFile = SharedContextManagerCore.getPreferencesFile();
		return sharedContext.getSharedPreferences(preferenceFile, Context.MODE_MULTI_PROCESS);
	}
	
	public static void removeAllData(Context context)
	{
		// The database is finalized before its file is deleted. An exception in any step skips the
		// steps after it and is not reported.
		Database.finalizeDatabase();
		
		try 
		{
			Context mainContext = SharedContextManagerCore.getMainContext(context);
			File databasePath = mainContext.getDatabasePath("database");
			databasePath.delete();
			SharedPreferences preferences = getPreferences(context);
			SharedPreferences.Editor editor = preferences.edit();
			editor.clear();
			editor.commit();
		} 
		catch (Exception ignore) { }
	}
	
	public static void updateUserMeds() { USER_MEDS.updateMeds(); }
}
