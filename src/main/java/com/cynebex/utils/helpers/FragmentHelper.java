/*
 * Adapts the lifecycle callbacks of both support-library and framework Fragments, passed as a
 * plain Object, into one set of static hooks. Most hooks only write a trace through Log.trace.
 * onCreate turns on instance retention, and onHiddenChanged, onPause and onResume turn hiding and
 * lifecycle pauses into fragmentPause and fragmentResume calls on fragments that implement
 * FragmentInterface. addArguments copies a map of simple values into a Bundle. The private helpers
 * pick the Fragment type at run time and throw IllegalStateException for any other object, so a
 * caller must pass one of the two Fragment classes.
 */
package com.cynebex.utils.helpers;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cynebex.utils.Log;
import com.cynebex.utils.interfaces.FragmentInterface;

import java.util.HashMap;
import java.util.Map;

/** Helper class for Fragments */
public final class FragmentHelper {

    public static void onActivityCreated( @NonNull Object fragment, @Nullable Bundle savedInstanceState ) {
        Log.trace(fragment);

    }

    public static void onActivityResult( @NonNull Object fragment, int requestCode, int resultCode, Intent data ) {
        Log.trace(fragment);
    }

    public static void onAttach( @NonNull Object fragment, Activity activity ) {
        Log.trace(fragment);
    }

    public static void onConfigurationChanged( @NonNull Object fragment,
                                               Configuration newConfig) {
        Log.trace(fragment);
    }

    /**
     * A fragment that forwards onCreate here is always switched to a retained instance, so it
     * should not hold references that must not outlive the activity.
     */
    public static void onCreate( @NonNull Object fragment, Bundle savedInstanceState ) {
        Log.trace(fragment);

        // Once retention is set, the framework keeps this same instance when the host activity is
        // re-created, for example on rotation.
        setRetainInstance(fragment);
    }

    /**
     * The support class is checked first, then the framework class. Any other object throws, so a
     * non-Fragment passed to onCreate fails here, after the trace has been logged.
     */
    private static void setRetainInstance( @NonNull Object fragment ) {
        if (fragment instanceof Fragment) {
            ((Fragment) fragment).setRetainInstance(true);
        } else if (fragment instanceof android.app.Fragment) {
            ((android.app.Fragment) fragment).setRetainInstance(true);
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or "
                    + "android.support.v4.app.Fragment");
        }
    }

    public static void onCreateView( @NonNull Object fragment, LayoutInflater inflater,
                                     @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState ) {
        Log.trace(fragment);
    }

    public static void onDestroy( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    public static void onDestroyView( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    public static void onDetach( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    /**
     * Example: hiding a visible fragment calls fragmentPause. The activity then pauses and
     * resumes, but onPause and onResume see isHidden true and skip both calls. Showing the
     * fragment again calls fragmentResume, so pause and resume stay paired.
     */
    public static void onHiddenChanged( @NonNull Object fragment, boolean hidden ) {
        Log.trace(fragment);
        // Unlike onPause and onResume, this hook never calls isHidden, so an object that is not a
        // Fragment is only logged here and does not throw.
        if (fragment instanceof FragmentInterface) {
            if (hidden) {
                ((FragmentInterface) fragment).fragmentPause();
            } else {
                ((FragmentInterface) fragment).fragmentResume();
            }
        }
    }

    public static void onInflate( @NonNull Object fragment, Activity activity,
                                  AttributeSet attrs, Bundle savedInstanceState ) {
        Log.trace(fragment);
    }

    public static void onLowMemory( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    public static void onPause( @NonNull Object fragment ) {
        Log.trace(fragment);

        // A hidden fragment was already paused when it was hidden. The hidden check keeps it
        // from getting a second fragmentPause.
        if (!isHidden(fragment) && (fragment instanceof FragmentInterface)) {
            ((FragmentInterface) fragment).fragmentPause();
        }
    }

    private static boolean isVisible( @NonNull Object fragment ) {
        if (fragment instanceof Fragment) {
            return ((Fragment) fragment).isVisible();
        } else if (fragment instanceof android.app.Fragment) {
            return ((android.app.Fragment) fragment).isVisible();
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or "
                    + "android.support.v4.app.Fragment");
        }
    }

    public static void onResume( @NonNull Object fragment ) {
        Log.trace(fragment);

        // isHidden is evaluated before the FragmentInterface check, so a non-Fragment object
        // throws here even when it does not implement the interface.
        if (!isHidden(fragment) && (fragment instanceof FragmentInterface)) {
            ((FragmentInterface) fragment).fragmentResume();
        }
    }

    /**
     * The hidden flag is read at the moment of the call, so the pause and resume pairing only
     * works if hiding goes through onHiddenChanged.
     */
    private static boolean isHidden( @NonNull Object fragment ) {
        if (fragment instanceof Fragment) {
            return ((Fragment) fragment).isHidden();
        } else if (fragment instanceof android.app.Fragment) {
            return ((android.app.Fragment) fragment).isHidden();
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or "
                    + "android.support.v4.app.Fragment");
        }
    }

    public static void onSaveInstanceState( @NonNull Object fragment, Bundle outState ) {
        Log.trace(fragment);
    }

    public static void onStart( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    public static void onStop( @NonNull Object fragment ) {
        Log.trace(fragment);
    }

    public static void onViewCreated( @NonNull Object fragment, View view,
                                      @Nullable Bundle savedInstanceState ) {
        Log.trace(fragment);
    }

    public static void onViewStateRestored( @NonNull Object fragment,
                                            @Nullable Bundle savedInstanceState ) {
        Log.trace(fragment);
    }

    /**
     * A null map leaves the fragment's arguments untouched. An empty map still installs a new,
     * empty Bundle.
     */
    public static void addArguments(@NonNull Object fragment,
                                    @Nullable HashMap<String, Object> arguments) {
        if (arguments != null) {
            Bundle args = new Bundle();
            for (Map.Entry<String, Object> stringObjectEntry : arguments.entrySet()) {
                Object value = stringObjectEntry.getValue();
                String key = stringObjectEntry.getKey();
                // Only Boolean, Integer, String and Long values are copied. A value of any other
                // type, or a null value, matches no branch and is left out of the Bundle without
                // any error.
                if (value instanceof Boolean) {
                    args.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    args.putInt(key, (Integer) value);
                } else if (value instanceof String) {
                    args.putString(key, (String) value);
                } else if (value instanceof Long) {
                    args.putLong(key, (Long) value);
                }
            }
            // The new Bundle replaces the fragment's whole arguments Bundle, so keys set earlier
            // and not present in this map are lost.
            setArguments(fragment, args);
        }
    }

    /**
     * Uses the same type dispatch and exception as setRetainInstance and isHidden.
     */
    private static void setArguments( @NonNull Object fragment, @NonNull Bundle args ) {
        if (fragment instanceof Fragment) {
            ((Fragment) fragment).setArguments(args);
        } else if (fragment instanceof android.app.Fragment) {
            ((android.app.Fragment) fragment).setArguments(args);
        } else {
            throw new IllegalStateException("Object must be either android.app.Fragment or "
                    + "android.support.v4.app.Fragment");
        }
    }
}
