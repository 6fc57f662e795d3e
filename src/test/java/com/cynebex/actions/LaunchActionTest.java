/*
 * Covers two launch paths, each built with create() alone and then a looper idle so the delayed
 * start has run. LaunchAction turns the HOME_KEY action into a home-category intent.
 * LaunchActivity parses an intent URI from the same extra and starts its component. Both
 * activities must be finishing afterwards.
 */
package com.cynebex.actions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older runners: LaunchAction and LaunchActivity start what their extra names, then close. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActionTest {
    private static final String EXTRA = "com.cynebex.actions.keycut.extra.BROADCAST_INTENT";

    @Test
    public void homeKeyActionOpensTheHomeScreen() {
        Intent start = new Intent().putExtra(EXTRA, "com.cynebex.actions.keycut.HOME_KEY");
        LaunchAction launcher = Robolectric.buildActivity(LaunchAction.class, start).create().get();
        // Runs the posted main-looper work, where the delayed launch and finish() happen.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void storedUriIsStarted() {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
        // The extra holds Intent.toUri(0) text, which LaunchActivity must turn back into an intent
        // with the same component.
        Intent start = new Intent().putExtra(EXTRA, new Intent().setComponent(maps).toUri(0));
        LaunchActivity launcher = Robolectric.buildActivity(LaunchActivity.class, start).create().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(maps, shadowOf(launcher).getNextStartedActivity().getComponent());
        assertTrue(launcher.isFinishing());
    }
}
