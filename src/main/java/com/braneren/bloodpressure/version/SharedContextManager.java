/*
 * Values SharedContextManagerCore reads by reflection: no forced shared context, and the
 * preference file name.
 */
package com.braneren.bloodpressure.version;

public class SharedContextManager extends SharedContextManagerCore
{
	public static final boolean SHARED_CONTEXT_ONLY = false;
	
	public static final String USER_PREFERENCE_FILE = "preferences";
}
