/*
 * Holds two public strings; the constructor takes preferencesKey first, then prefKey.
 */
package com.cynebex.events;

public class PreferencesChangedEvent {

	public String prefKey;
	public String preferencesKey;

	public PreferencesChangedEvent(String preferencesKey, String prefKey) {

		this.prefKey = prefKey;
		this.preferencesKey = preferencesKey;
	}

}
