/*
 * Backs up and restores app data by copying the database file and a serialized copy of the
 * preferences to the external backup directory, and back again. A backup counts as present only
 * when the directory holds both the database copy and the preference file. Database copies are
 * made while the database is closed, and it is reopened afterwards. Preferences go through
 * BackupCore's serialize, filtered deserialize and replace steps.
 */
package com.braneren.bloodpressure.version.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.database.Database;
import com.braneren.bloodpressure.user.UserManager;
import com.braneren.bloodpressure.version.SharedContextManager;

import java.io.File;
import java.util.HashMap;

public class BackupManager extends BackupCore
{
	public static boolean backupPresent(Context context)
	{
		File backupDirectory = getBackupDirectory();
		File databaseBackup = new File(backupDirectory, "database");
		String preferenceFile = SharedContextManager.getPreferencesFile();
		File preferenceBackup = new File(backupDirectory, preferenceFile);
		// The preference backup uses the preference file's own name, so with "preferences" it is
		// backupDirectory/preferences.
		return backupDirectory.exists() && databaseBackup.exists() && preferenceBackup.exists();
	}
	
	public static boolean backupData(Context context)
	{
		File backupDirectory = getBackupDirectory();
		backupDirectory.mkdir();
		boolean result = backupDatabase(context, backupDirectory);
		// &= always evaluates its right side, so the preferences are saved even when the database
		// copy failed; the result is true only if both succeeded.
		result &= backupPreferences(context, backupDirectory);
		return result;
	}
	
	private static boolean backupDatabase(Context context, File backupDirectory)
	{
		// The database is closed during the copy and reinitialized afterwards, whether or not the
		// copy worked.
		Database.closeDatabase();
		Context mainContext = SharedContextManager.getMainContext(context);
		File databaseFile = mainContext.getDatabasePath("database");
		File backupFile = new File(backupDirectory, "database");
		boolean result = copyFile(databaseFile, backupFile);
		Database.initializeDatabase(context);
		return result;
	}
	
	private static boolean backupPreferences(Context context, File backupDirectory)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		@SuppressWarnings("unchecked") HashMap<String, ?> preferencesMap = (HashMap<String, ?>) preferences.getAll();
		String preferenceFile = SharedContextManager.getPreferencesFile();
		File backupFile = new File(backupDirectory, preferenceFile);
		return serializePreferences(preferencesMap, backupFile);
	}
	
	public static boolean restoreData(Context context)
	{
		boolean result = false;
		
		// Without a complete backup nothing is touched, and false is returned.
		if (backupPresent(context))
		{
			File backupDirectory = getBackupDirectory();
			result = restoreDatabase(context, backupDirectory);
			// The preferences restore runs even if the database copy failed.
			result &= restorePreferences(context, backupDirectory);
		}
		
		return result;
	}
	
	private static boolean restoreDatabase(Context context, File backupDirectory)
	{
		Database.closeDatabase();
		Context mainContext = SharedContextManager.getMainContext(context);
		File databaseFile = mainContext.getDatabasePath("database");
		File backupFile = new File(backupDirectory, "database");
		boolean result = copyFile(backupFile, databaseFile);
		Database.initializeDatabase(context);
		return result;
	}
	
	private static boolean restorePreferences(Context context, File backupDirectory)
	{
		String preferenceFile = SharedContextManager.getPreferencesFile();
		File backupFile = new File(backupDirectory, preferenceFile);
		HashMap<String, ?> preferences = deserializePreferences(backupFile);
		
		boolean preferencesRestored;
		
		// null means the file was missing or unreadable, or held a class outside the allowed list.
		// The current preferences are then left as they are.
		if (preferences != null) 
		{
			replacePreferences(context, preferences);
			preferencesRestored = true;
		}
		else preferencesRestored = false;
		
		return preferencesRestored;
	}
}
