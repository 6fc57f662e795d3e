/*
 * Drives ActionLauncher down three paths: the mode toggle pressed three times in a row, a screen
 * action opened while the device is not interactive, and a reboot asked for before the app is
 * unlocked, as the expected toast shows. setUp fetches the Robolectric application that every test
 * shares. relaunch passes an action name to checkSetting and builds ActionLauncher from the
 * activity intent that call started, running only onCreate. The assertions read preferences,
 * window flags, toasts and started activities from Robolectric shadows, and they idle the main
 * looper so that posted work runs first.
 */
package com.cynebex.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.view.WindowManager;

import com.cynebex.actions.ToolboxActivity;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyCutSettingsProvider;
import com.cynebex.keycut.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** ActionLauncher branches the other launcher tests leave: mode cycle, waking the screen, locked reboot. */
@RunWith(RobolectricTestRunner.class)
public class ActionBranchesTest {
    /**
     * Every action string is this prefix plus the action's name, for example
     * "com.cynebex.actions.keycut.TOOLBOX".
     */
    private static final String PREFIX = "com.cynebex.actions.keycut.";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * getNextStartedActivity removes the intent that checkSetting started, and create() runs only
     * onCreate, so each test idles the looper itself before it checks what the launcher went on to
     * do.
     */
    private ActivityController<ActionLauncher> relaunch(String action) {
        ActionLauncher.checkSetting(app, PREFIX + action);
        return Robolectric.buildActivity(ActionLauncher.class, shadowOf(app).getNextStartedActivity()).create();
    }

    @Test
    public void modeToggleCyclesSwitchThenHeadsetThenAsk() {
        KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();
        // One row per press holds the MiKey answer and the headset answer read right after that
        // press.
        int[][] answers = new int[3][];
        for (int i = 0; i < 3; i++) {
            ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_MODE");
            answers[i] = new int[]{prefs.getMiKeyDialogAnswer(), prefs.getHeadsetDialogAnswer()};
        }
        // Lets the work the toggles queued on the main looper run before the toast is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // YES is 2, NO is 1, ASK is 0
        assertEquals("[[2, 1], [1, 2], [0, 0]]", java.util.Arrays.deepToString(answers));
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.mode_ask_toast), android.R.id.message));
    }

    @Test
    public void screenOffIsWokenBeforeTheScreenActionOpens() {
        KeyCutApplication.getPrefs().setBoolean(KeyCutSettingsProvider.PREF_TURN_SCREEN_ON, true);
        // With the turn-screen-on preference set and the screen reported off, opening a screen
        // action takes the waking path.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);

        ActionLauncher launcher = relaunch("TOOLBOX").get();
        int flags = launcher.getWindow().getAttributes().flags;
        // Masking the flags compares only these two bits, so both must be set, whatever else the
        // window carries.
        assertEquals(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                flags & (WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD));
        // The 349 ms and then 1 ms idles pin the delay: at 349 ms nothing has started yet, and at
        // 350 ms the toolbox has.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(349));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent toolbox = shadowOf(launcher).getNextStartedActivity();
        assertEquals(ToolboxActivity.class.getName(), toolbox.getComponent().getClassName());
    }

    @Test
    public void lockedRebootOpensNoMenu() {
        // Nothing was installed that unlocks the app, so the reboot is refused.
        ActionLauncher launcher = relaunch("REBOOT").get();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(launcher).getNextStartedActivity());
        assertTrue(launcher.isFinishing());
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.not_unlocked_toast), android.R.id.message));
    }
}
