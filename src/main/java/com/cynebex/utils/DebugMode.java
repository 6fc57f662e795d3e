/*
 * Reads a static DEBUG boolean by reflection once, at class load; any exception leaves the flag
 * false.
 */
package com.cynebex.utils;

import java.lang.reflect.Field;

public class DebugMode {
	public static final boolean DEBUG = loadDebugFlag();
	
	private static boolean loadDebugFlag()
	{
		boolean value = false;
		try {
			Field field = Class.forName("l.b").getDeclaredField("DEBUG");
			field.setAccessible(true);
			value = (Boolean)field.get(null);
		} catch (Exception e) {}
		
		return value;
	}
}
