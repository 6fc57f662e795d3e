/*
 * Holds one handle on the shared preferences file and gives callers either the file itself or a
 * new editor. Changes made through the editor are saved only when the caller commits or applies
 * them.
 */
package com.cynebex.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "com.cynebex.keycut" preferences file that the GCM classes also use.
 */
public class SOSContactData {

	private SharedPreferences mSharedPreferences;
	private SharedPreferences.Editor editor;
	private final Context context;

	public SOSContactData(Context context) {
		this.context = context;
		mSharedPreferences = this.context.getSharedPreferences(
				"com.cynebex.keycut", Context.MODE_PRIVATE);
	}

	public SharedPreferences.Editor editSharePrefs() {
		// Each call creates a new editor and overwrites the stored field, so edits left on an
		// earlier editor are not carried over.
		editor = mSharedPreferences.edit();
		return editor;
	}

	public SharedPreferences getPreferenceReference() {
		return mSharedPreferences;
	}

}
