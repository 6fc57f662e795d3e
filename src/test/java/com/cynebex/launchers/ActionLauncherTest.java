/*
 * Checks that action strings made of PREFIX plus an action name, passed to
 * ActionLauncher.checkSetting, have the expected effect. The ringer mode flips back and forth, and
 * a locked app shows a toast and starts no service. An unlocked app that is not a system app shows
 * a different toast. A screen action starts ActionLauncher again, which then opens ToolboxActivity
 * and finishes. Each test uses the Robolectric application as its context and drains the main
 * looper with idle() before it checks a toast or the relaunched activity.
 */
package com.cynebex.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.AudioManager;
import android.os.Looper;

import com.cynebex.actions.ToolboxActivity;
import com.cynebex.keycut.R;
import com.cynebex.utils.PlayStoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Broadcast-type actions in through ActionLauncher.checkSetting, their effect out. */
@RunWith(RobolectricTestRunner.class)
public class ActionLauncherTest {
    /**
     * Every action string sent in these tests is this prefix followed by the action name, as in
     * PREFIX + "TOGGLE_RINGMODE".
     */
    private static final String PREFIX = "com.cynebex.actions.keycut.";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private void idle() {
        // Runs every task waiting on the paused main looper, so that toasts and activity starts
        // queued by the call under test are visible to the shadows.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void ringerToggleGoesSilentThenBackToNormal() {
        AudioManager audio = (AudioManager) app.getSystemService(Application.AUDIO_SERVICE);
        // Starting from a known mode lets the two toggles be checked as NORMAL, then SILENT, then
        // NORMAL again.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);

        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_RINGMODE");
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_RINGMODE");
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
    }

    @Test
    public void lockedAppRefusesUnlockerActions() {
        // No unlocker package is installed in this test, so the app counts as locked, as
        // UnlockCheckTest also shows.
        ActionLauncher.checkSetting(app, PREFIX + "VOICE_RECORD");
        idle();

        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.not_unlocked_toast), android.R.id.message));
        // The refusal is checked on both sides: the toast was shown, and no service was started
        // for the recording.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void unlockedButNotSystemAppRefusesSystemActions() {
        // Installing the unlocker package lifts the lock, so the refusal expected next is the one
        // for not being a system app.
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(unlocker);

        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_INVERT");
        idle();

        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.not_system_app_toast), android.R.id.message));
    }

    @Test
    public void screenActionsRestartTheLauncherWhichOpensThem() {
        // TOOLBOX does not open the screen directly. checkSetting starts ActionLauncher itself,
        // and the test reads that intent back from the application's record of started activities.
        ActionLauncher.checkSetting(app, PREFIX + "TOOLBOX");
        Intent relaunch = shadowOf(app).getNextStartedActivity();
        assertEquals(ActionLauncher.class.getName(), relaunch.getComponent().getClassName());

        // The launcher is created from the relaunch intent, and the looper is idled. Only then is
        // ToolboxActivity expected to have been started and the launcher to be finishing.
        ActivityController<ActionLauncher> controller = Robolectric.buildActivity(ActionLauncher.class, relaunch).create();
        idle();

        Intent toolbox = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ToolboxActivity.class.getName(), toolbox.getComponent().getClassName());
        assertTrue(controller.get().isFinishing());
    }
}
