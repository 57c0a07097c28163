/*
 * Chooses which Android context and which preference file the app uses for storage. Settings come
 * from public static fields, read by reflection on the class Toolkit.getExtendedClass returns for
 * the name SharedContextManager. If the file-name lookup fails, a default name is used. getContext
 * switches to the package context named by this app's sharedUserId only when shared mode is
 * requested or forced, and otherwise returns the context it was given.
 */
package com.braneren.bloodpressure.version;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.braneren.toolkit.Toolkit;

import java.lang.reflect.Field;

public class SharedContextManagerCore
{
	protected static final String DEFAULT_PREFERENCE_FILE = "preferences";
	
	public static Context getMainContext(Context currentContext) { return getContext(currentContext, false); }
	public static Context getSharedContext(Context currentContext) { return getContext(currentContext, true); }
	 
	private static String getSharedUserId(Context context)
	{
		String result = null;
		
		try
		{
			String packageName = Toolkit.getPackageName(context);
			PackageManager manager = context.getPackageManager();
			PackageInfo packageInfo = manager.getPackageInfo(packageName, 0);
			// Null when no shared user id is declared, which makes getContext keep the given
			// context.
			result = packageInfo.sharedUserId;
			
		}
		catch (PackageManager.NameNotFoundException ignore) { }
		
		return result;
	}
	
	public static Context getContext(Context context, boolean useSharedContext)
	{
		try
		{
			// getMainContext passes false, so it switches context only when sharedContextOnly()
			// returns true.
			if (sharedContextOnly() || useSharedContext)
			{
				String sharedUserID = getSharedUserId(context);
				
				if (Toolkit.valueNotEmpty(sharedUserID))
				{
					// The shared user id string is used as the package name to open. Any
					// exception, including a reflection failure in sharedContextOnly, falls
					// through to returning the original context.
					return context.createPackageContext(sharedUserID, Context.CONTEXT_RESTRICTED);
				}
			}
		}
		catch(Exception ignore) { }
		
		return context;
	}
	
	/**
	 * Unlike getPreferencesFile, this lets reflection errors propagate; getContext catches them.
	 */
	public static boolean sharedContextOnly() throws Exception
	{
		Class<?> contextManager = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");
		Field field = contextManager.getField("SHARED_CONTEXT_ONLY");
		return field.getBoolean(null);
	}
	
	public static String getPreferencesFile()
	{
		String preferenceFile = DEFAULT_PREFERENCE_FILE;
		
		try
		{
			Class<?> contextManager = Toolkit.getExtendedClass(SharedContextManagerCore.class, "SharedContextManager");
			Field field = contextManager.getField("USER_PREFERENCE_FILE");
			// A static field is read with a null instance; the SharedContextManager shown declares
			// "preferences", the same as the default.
			preferenceFile = (String) field.get(null);
		}
		catch (Exception ignore) { }
		
		return preferenceFile;
	}
}
