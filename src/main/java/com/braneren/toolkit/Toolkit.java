package com.braneren.toolkit;

import android.content.Context;
import android.content.res.Configuration;

import com.braneren.bloodpressure.user.UserManager;

import java.io.Serializable;
import java.util.Locale;

/**
 * Static helpers for text values, numbers, serialization and classes.
 */
public class Toolkit
{

	public static boolean valueNotEmpty (String value)
	{
		return value!=null && value.length()>0;
	};

	public static boolean valueIsEmpty (String value)
	{
		return !valueNotEmpty(value);
	};

	public static String getPackageName (Context context)
	{
		return context.getPackageName();
	};

	/**
	 * The class named simpleName in the package of base, e.g. SharedContextManager beside SharedContextManagerCore.
	 */
	public static Class<?> getExtendedClass (Class<?> base,String simpleName) throws ClassNotFoundException
	{
		String baseName=base.getName();
		String packageName=baseName.substring(0,baseName.lastIndexOf('.')+1);
		return Class.forName(packageName+simpleName);
	};

	/**
	 * Base64 text of the object, or null when it cannot be written.
	 */
	public static String serialize (Serializable object)
	{
		try
		{
			return ToolBase64.encodeObject(object);
		}
		catch (Exception e)
		{
			return null;
		}
	};

	/**
	 * The object held in a serialize() text, or null when it cannot be read.
	 */
	public static Object deserialize (String serialized)
	{
		try
		{
			return ToolBase64.decodeToObject(serialized);
		}
		catch (Exception e)
		{
			return null;
		}
	};

	/**
	 * Fixed locale for stored and parsed texts (dates, numbers, ids), so they read back on every device.
	 */
	public static Locale getLocale ()
	{
		return Locale.US;
	};

	/**
	 * Two decimals with a dot, readable by Float.parseFloat.
	 */
	public static String getFormattedFloat (float value)
	{
		return String.format(getLocale(),"%.2f",value);
	};

	public static String getFormattedWeight (float weight)
	{
		return String.format(getLocale(),"%.1f",weight);
	};

	public static String getFormattedWeightWithUnit (float weight)
	{
		return getFormattedWeight(weight)+" "+UserManager.getWeightUnitLabel();
	};

	public static boolean isLandscape (Context context)
	{
		int orientation=context.getResources().getConfiguration().orientation;
		return orientation==Configuration.ORIENTATION_LANDSCAPE;
	};

	public static float safeFloatParse (String value,float defaultValue)
	{
		try
		{
			return Float.parseFloat(value.trim());
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	};

}
