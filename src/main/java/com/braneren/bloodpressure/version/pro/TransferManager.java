/*
 * Moves a lite copy's data into this app. It checks the shared context for a database file and
 * defined preferences, copies that database over the main one, and copies the preferences through
 * replacePreferences. It then deletes the shared database and clears the shared preferences.
 * transferData drives these steps and stops at the first one that fails, so the lite files are
 * removed only after both copies succeed. Around the move the main database is closed and
 * reopened, and alerts are cancelled in the main and shared contexts.
 */
package com.braneren.bloodpressure.version.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.alerts.notifcations.AlertScheduler;
import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.version.SharedContextManager;

import java.io.File;
import java.util.HashMap;

public class TransferManager extends BackupCore
{
	public static final String SHARED_PREFERENCE_FILE = "preferenceslite";

	/**
	 * Returns true only when the shared database file exists and UserManager does not find the
	 * shared preferences undefined; a database without usable preferences counts as no data.
	 */
	public static boolean liteDataPresent(Context context)
	{
		boolean preferencesPresent = false;
		
		File databaseLite = getSharedDatabase(context);
		
		if (databaseLite.exists())
		{
			SharedPreferences preferencesLite = getSharedPreferences(context);
			preferencesPresent = !UserManager.preferencesAreUndefined(preferencesLite);
		}
		
		return preferencesPresent;
	}
	
	private static File getSharedDatabase(Context context)
	{
		Context sharedContext = SharedContextManager.getSharedContext(context);
		return sharedContext.getDatabasePath("database");
	}
	
	public static SharedPreferences getSharedPreferences(Context context)
	{
		Context sharedContext = SharedContextManager.getSharedContext(context);
		// MODE_MULTI_PROCESS makes the platform reload the file from disk, so values written by
		// the other package's process are read.
		return sharedContext.getSharedPreferences(SHARED_PREFERENCE_FILE, Context.MODE_MULTI_PROCESS);
	}
	
	public static boolean transferData(Context context)
	{
		boolean result = false;
		
		if (liteDataPresent(context))
		{
			result = transferDatabase(context);
			// result is already true here, so &= acts as plain assignment; preferences are copied
			// only after the database copy succeeded.
			if (result) result &= transferPreferences(context);
			// The lite files are removed only when both copies succeeded; on failure they stay for
			// a later attempt.
			if (result) removeLiteFiles(context);
		}
		
		return result;
    }
		
	private static boolean transferDatabase(Context context)
	{
		// Alerts scheduled from the current data are cancelled before that data is overwritten.
		AlertScheduler.cancelAllAlerts(context);
		
		// Closing releases the main database file for the copy; it is reopened below whatever
		// copyFile returns.
		Database.closeDatabase();
		
		File databaseFile = SharedContextManager.getMainContext(context).getDatabasePath("database");
		File databaseBackup = SharedContextManager.getSharedContext(context).getDatabasePath("database");
		boolean result = copyFile(databaseBackup, databaseFile);
		
		Database.initializeDatabase(context);
		
		return result;
	}
	
	private static boolean transferPreferences(Context context)
	{
		SharedPreferences preferencesLite = getSharedPreferences(context);
		
		// The whole getAll map is passed to replacePreferences; this step reports true in every
		// case.
		HashMap<String, ?> preferencesMap = (HashMap<String, ?>) preferencesLite.getAll();
		replacePreferences(context, preferencesMap);
		
		return true;
	}

	private static void removeLiteFiles(Context context)
	{
		Context sharedContext = SharedContextManager.getSharedContext(context);
		
		File databaseBackup = sharedContext.getDatabasePath("database");
		databaseBackup.delete();
		
		// Alerts scheduled in the shared context are cancelled as well as those of the main
		// context.
		AlertScheduler.cancelAllAlerts(sharedContext);
		
		SharedPreferences preferencesLite = getSharedPreferences(context);
		SharedPreferences.Editor editorLite = preferencesLite.edit();
		editorLite.clear();
		// commit writes synchronously, so the cleared preferences are on disk when transferData
		// returns.
		editorLite.commit();
	}
}
