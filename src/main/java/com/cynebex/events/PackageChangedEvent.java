/*
 * Holds one public packageName string, set once by the constructor.
 */
package com.cynebex.events;

public class PackageChangedEvent {
	public String packageName;
	public PackageChangedEvent(String packageName) 
	{
			this.packageName = packageName;
	}

}
