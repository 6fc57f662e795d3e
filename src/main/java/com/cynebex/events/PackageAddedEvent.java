/*
 * Holds one public packageName string, set once by the constructor.
 */
package com.cynebex.events;

public class PackageAddedEvent {
	public String packageName;
	public PackageAddedEvent(String packageName) 
	{
			this.packageName = packageName;
	}
}
