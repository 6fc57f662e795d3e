/*
 * Holds one public packageName string, set once by the constructor.
 */
package com.cynebex.events;

public class PackageRemovedEvent {
	public String packageName;

	public PackageRemovedEvent(String packageName) 
	{
			this.packageName = packageName;
	}
}
