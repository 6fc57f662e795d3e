/*
 * Holds one public packageName string, set once by the constructor.
 */
package com.cynebex.events;

public class PackageReplacedEvent {
	public String packageName;

	public PackageReplacedEvent(String packageName) 
	{
			this.packageName = packageName;
	}
}
