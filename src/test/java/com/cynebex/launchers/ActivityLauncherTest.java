/*
 * Turns an intent into a URI string and passes it to ActivityLauncher.checkSetting. It then
 * rebuilds the ActivityLauncher that this call started and checks what that launcher starts in
 * turn. The expected result is the activity named in the URI, or nothing plus a toast when the URI
 * names one of the app's own activities that is closed to other apps.
 */
package com.cynebex.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.cynebex.actions.RebootDialog;
import com.cynebex.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A stored intent URI in through ActivityLauncher.checkSetting, the started activity out. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /**
     * This takes two hops. checkSetting starts ActivityLauncher with an intent, and the launcher
     * is then created from that intent. The main looper is drained so that the launcher's own
     * start or toast has happened before the caller asserts.
     */
    private ActivityLauncher launch(String uri) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityLauncher.checkSetting(app, uri);
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        ActivityController<ActivityLauncher> controller = Robolectric.buildActivity(ActivityLauncher.class, relaunch).create();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @Test
    public void storedUriStartsItsActivity() {
        // The component names an app that is not installed here. Robolectric still records the
        // start, so only the component is compared.
        Intent app = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("org.example.maps", "org.example.maps.Main"));

        ActivityLauncher launcher = launch(app.toUri(0));

        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(app.getComponent(), started.getComponent());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void activityClosedToOtherAppsIsNotStarted() {
        Application app = RuntimeEnvironment.getApplication();
        // The target is this app's own RebootDialog, which the launcher is expected to refuse.
        Intent own = new Intent().setComponent(new ComponentName(app, RebootDialog.class));

        ActivityLauncher launcher = launch(own.toUri(0));

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.activity_not_allowed), android.R.id.message));
    }
}
