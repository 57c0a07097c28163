package com.braneren.bloodpressure.alerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.user.UserManager;

/**
 * The alerts switch, kept in the user's preferences file so that backups and transfers carry it.
 * Alerts are on until the user turns them off.
 */
public class AlertPreferences
{
	private static final String ALERTS_ENABLED_KEY = "alertsenabled";
	
	private static AlertPreferences INSTANCE = null;
	
	public boolean alertsEnabled;
	
	private AlertPreferences(Context context)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		alertsEnabled = preferences.getBoolean(ALERTS_ENABLED_KEY, true);
	}
	
	public static AlertPreferences getInstance(Context context)
	{
		if (INSTANCE == null) INSTANCE = new AlertPreferences(context);
		return INSTANCE;
	}
	
	/** Reloads the switch from the preferences, e.g. after they were restored or transferred. */
	public static void resetInstance(Context context)
	{
		INSTANCE = new AlertPreferences(context);
	}
	
	/** Saves the switch and sets or cancels the alarms to match. */
	public static void setAlertsEnabled(Context context, boolean enabled)
	{
		SharedPreferences.Editor editor = UserManager.getPreferences(context).edit();
		editor.putBoolean(ALERTS_ENABLED_KEY, enabled);
		editor.commit();
		
		getInstance(context).alertsEnabled = enabled;
		AlertScheduler.rescheduleAllAlerts(context);
	}
}
