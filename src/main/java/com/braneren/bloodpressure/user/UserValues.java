/*
 * The user's unit choice and meds switch, stored in preferences as a Base64 string of its Java
 * serialization.
 */
package com.braneren.bloodpressure.user;

import com.braneren.toolkit.ToolBase64;

import java.io.Serializable;

public class UserValues implements Cloneable, Serializable
{
	/**
	 * Stored strings decode only while this id matches the class; a changed id makes old data
	 * fail, and loadValues turns that failure into defaults.
	 */
	private static final long serialVersionUID = 7554560169101901022L;
	
	public static final int 
		UNIT_NONE = 0,
		UNIT_KG = 1,
		UNIT_POUND = 2;

	public boolean unitIsKg = true;
	public boolean medsAreEnabled = false;
	
	public UserValues() { }

	public int getWeightUnitID()
	{
		return unitIsKg ? UNIT_KG : UNIT_POUND;
	}

	public String serialize()
	{
		// Any encoding failure yields this empty string rather than an exception.
		String result = "";
		
		try 
		{ 
			result = ToolBase64.encodeObject(this); 
		} 
		catch (Exception ignore) { }
		
		return result;
	}
	
	public static UserValues deserialize(String serializedValues) throws Exception
	{
		return (UserValues) ToolBase64.decodeToObject(serializedValues);
	}
}
