/*
 * Static state that UserManager fills, with read accessors for it; WEIGHT_UNITS stays null until
 * labels are loaded.
 */
package com.braneren.bloodpressure.user;

public class UserManagerGetters
{
	protected static UserValues USER_VALUES = new UserValues();
	protected static UserMeds USER_MEDS = new UserMeds();
	
	public static String[] WEIGHT_UNITS = null;
	
	public static void clearLanguageData() { WEIGHT_UNITS = null; }
	
	public static UserValues getUserValues() { return USER_VALUES; }
	public static boolean unitIsKg() { return USER_VALUES.unitIsKg; }
	public static int getWeightUnitID() { return USER_VALUES.getWeightUnitID(); }
	
	public static String getWeightUnitLabel() 
	{
		// getWeightUnitID only yields 1 or 2, so index 0 is never read here. WEIGHT_UNITS must be
		// loaded first, or indexing it throws a NullPointerException.
		int unitID = getWeightUnitID();
		return WEIGHT_UNITS[unitID];
	}
	
	public static UserMeds getUserMeds() { return USER_MEDS; }
	public static boolean activeMedsPresent() { return USER_MEDS.activeMedsPresent(); }
	public static String getDefaultMedsSelection() { return USER_MEDS.defaultMedsSelection; }
}
