package com.cynebex.utils.interfaces;

import android.content.SharedPreferences;

/**
 * Callbacks the drawer activity and FragmentHelper give to the fragment on screen.
 */
public interface FragmentInterface {

    /** The fragment stopped being visible (paused or hidden). */
    void fragmentPause();

    /** The fragment became visible (resumed while shown, or shown again). */
    void fragmentResume();

    /** The drawer moved; percent runs from 0 (closed) to 1 (open). */
    void animateMenu(float percent);

    /** A key changed in the activity's preferences file. */
    void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key);
}
