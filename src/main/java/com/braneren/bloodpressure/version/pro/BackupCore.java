/*
 * Writes a preference map to a file with Java object serialization, and reads it back accepting
 * only a fixed list of classes. serializePreferences reports failure as false and
 * deserializePreferences as null, and neither throws. Both close their streams through closeStream
 * in a finally block. replacePreferences clears the stored preferences, then copies the value
 * types it recognizes from the map.
 */
package com.braneren.bloodpressure.version.pro;

import android.content.Context;
import android.content.SharedPreferences;

import com.braneren.bloodpressure.user.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;
import java.util.Set;

public class BackupCore extends FileCore
{	
	/**
	 * Classes a backup stream may contain. java.lang.Number is listed because a serialized Long,
	 * Integer or Float also carries its superclass descriptor, and each descriptor passes through
	 * resolveClass.
	 */
	private static final String[] PREFERENCE_CLASSES =
	{
		"java.util.HashMap", "java.util.HashSet", "java.lang.String", "java.lang.Number",
		"java.lang.Boolean", "java.lang.Long", "java.lang.Integer", "java.lang.Float"
	};
	
	private static boolean isPreferenceClass(String className)
	{
		for (String allowed : PREFERENCE_CLASSES)
		{
			if (allowed.equals(className)) return true;
		}
		
		return false;
	}
	
	protected static boolean serializePreferences(HashMap<String, ?> preferencesMap, File destinationFile)
	{
		boolean saved = false;
		
		FileOutputStream fileOutput = null;
		ObjectOutputStream objectOutput = null;
		
		try
		{
			// Recreates an empty destination file, creating missing parent directories first.
			cleanFile(destinationFile);
			fileOutput = new FileOutputStream(destinationFile);
			objectOutput = new ObjectOutputStream(fileOutput);
			objectOutput.writeObject(preferencesMap);
			// Reached only when the whole map was written without an exception.
			saved = true;
		}
		catch(Exception ignore) { }
		finally
		{
			closeStream(objectOutput);
			closeStream(fileOutput);
		}
		
		return saved;
	}
	
	@SuppressWarnings("unchecked")
	protected static HashMap<String, ?> deserializePreferences(File sourceFile)
	{
		HashMap<String, ?> preferencesMap = null;
		
		FileInputStream fileInput = null;
		ObjectInputStream objectInput = null;
		
		try
		{
			fileInput = new FileInputStream(sourceFile);
			objectInput = new ObjectInputStream(fileInput)
			{
				@Override
				protected Class<?> resolveClass(ObjectStreamClass description) throws IOException, ClassNotFoundException
				{
					// Rejects any class not on the list before it is loaded. The resulting
					// exception is caught below, and the method returns null.
					if (!isPreferenceClass(description.getName())) throw new InvalidClassException(description.getName());
					return super.resolveClass(description);
				}
			};
			preferencesMap = (HashMap<String, ?>) objectInput.readObject();
		}
		catch(Exception ignore) { }
		finally
		{
			closeStream(fileInput);
			closeStream(objectInput);
		}	
		
		return preferencesMap;
	}
	
	protected static void replacePreferences(Context context, HashMap<String, ?> preferencesMap)
	{
		SharedPreferences preferences = UserManager.getPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		// The clear is committed on its own first; the same editor then collects the new values
		// for the final commit.
		editor.clear();
		editor.commit();
		
		Set<String> keys = preferencesMap.keySet();
		
		for(String key : keys)
		{
			Object preference = preferencesMap.get(key);
			
			// Values of any other type, such as a HashSet, are not written.
			if (preference instanceof Boolean) editor.putBoolean(key, (Boolean)preference);
			else
			if (preference instanceof Long) editor.putLong(key, (Long)preference);
			else
			if (preference instanceof Integer) editor.putInt(key, (Integer)preference);
			else
			if (preference instanceof Float) editor.putFloat(key, (Float)preference);
			else
			if (preference instanceof String) editor.putString(key, (String)preference);
		}
		
		editor.commit();
	}
}
