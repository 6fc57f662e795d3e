/*
 * Sends headset-hook key events to MediaButtonReceiver as explicit ordered broadcasts and checks
 * which bound action KeyCutApplication then runs. It reads the results back from what the
 * Robolectric shadows recorded: the "click" broadcasts, the flashlight broadcast and the last
 * vibration pattern. Presses are grouped by time on the main looper's clock. waitMs advances that
 * clock by delayTime to close a sequence of presses, or by delayLongTime while the key is down so
 * that it counts as held. Bindings go into KeyCutSettingsProvider through bind before any key is
 * sent. Two tests call KeyCutApplication.checkSetting directly to reach the launch path and the
 * screen-off path without the receiver.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.KeyEvent;

import com.cynebex.launchers.ActivityLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Headset key events in through the manifest's MediaButtonReceiver, the bound press's action out. */
@RunWith(RobolectricTestRunner.class)
public class MediaButtonReceiverTest {
    private static final String FLASHLIGHT = "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT";
    private KeyCutApplication app;

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
    }

    private void key(int action) {
        // The explicit component sends the event only to MediaButtonReceiver, not to any other
        // receiver for ACTION_MEDIA_BUTTON.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        app.sendOrderedBroadcast(intent, null);
        // idle runs the receiver's handling before the next event, but does not move the clock, so
        // the timers that close a press sequence stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int times) {
        for (int i = 0; i < times; i++) {
            key(KeyEvent.ACTION_DOWN);
            key(KeyEvent.ACTION_UP);
        }
    }

    private void waitMs(int ms) {
        // idleFor moves the looper clock forward by ms and runs every delayed task that falls due
        // in that time, such as the timer that ends a press sequence.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void bind(String id, String action) {
        // The id doubles as the label. The final true marks the action as a broadcast, the path
        // that announces a "click" broadcast.
        KeyCutApplication.getPrefs().setPreference("pref_" + id + "_press", id, action, true);
    }

    /** The actions KeyCutApplication.checkSetting announced, in order (its "click" broadcast). */
    private List<String> ran() {
        List<String> actions = new ArrayList<>();
        // Scans every broadcast sent since the test started, so results build up across presses
        // unless clearBroadcastIntents is called.
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("myswitch.intent.action.click".equals(i.getAction())) {
                actions.add(i.getStringExtra("action"));
            }
        }
        return actions;
    }

    private boolean flashlightToggled() {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE".equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    private long[] vibration() {
        // Returns the pattern of the latest vibration, which the tests compare against the warning
        // patterns.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern();
    }

    @Test
    public void twoPressesRunTheActionBoundToPressTwo() {
        bind("1", "com.cynebex.actions.keycut.TOGGLE_WIFI");
        bind("2", FLASHLIGHT);
        press(2);
        assertTrue(ran().isEmpty()); // still waiting for a third press
        waitMs(KeyCutApplication.getPrefs().delayTime());
        assertEquals(List.of(FLASHLIGHT), ran());
        assertTrue(flashlightToggled());
    }

    @Test
    public void pressesAreCountedIntoIds() {
        // Only counts 1 and 9 and the two long presses are bound. The expected list proves that
        // each group of presses below ran exactly one action.
        for (String id : new String[]{"1", "9", "long1", "long2"}) {
            bind(id, "action." + id);
        }
        int delay = KeyCutApplication.getPrefs().delayTime();
        int longDelay = KeyCutApplication.getPrefs().delayLongTime();
        // a gap longer than delayTime splits the presses
        press(1);
        waitMs(delay);
        press(1);
        waitMs(delay);
        // more than nine presses count as nine
        press(11);
        waitMs(delay);
        // held: long1; one press, then held: long2; the release after a long press runs nothing
        key(KeyEvent.ACTION_DOWN);
        waitMs(longDelay);
        key(KeyEvent.ACTION_UP);
        press(1);
        key(KeyEvent.ACTION_DOWN);
        waitMs(longDelay);
        key(KeyEvent.ACTION_UP);
        waitMs(delay);
        // In order: one press, one press, eleven presses counted as nine, a hold, then one press
        // followed by a hold.
        assertEquals(List.of("action.1", "action.1", "action.9", "action.long1", "action.long2"), ran());
    }

    @Test
    public void handsFreeLongPressCountsThePressesBeforeIt() {
        bind("long2", "action.long2");
        press(1);
        // Creating LongPressActivity after one press ends the sequence as a long press, so a
        // single earlier press maps to long2.
        Robolectric.buildActivity(LongPressActivity.class).create();
        waitMs(KeyCutApplication.getPrefs().delayTime());
        assertEquals(List.of("action.long2"), ran());
    }

    @Test
    public void unboundPressWarnsUnlessIgnorePresses() {
        press(3);
        waitMs(KeyCutApplication.getPrefs().delayTime());
        // An unbound count is still announced, with an empty action string.
        assertEquals(List.of(""), ran());
        assertArrayEquals(new long[]{500, 1000}, vibration()); // warning 0: empty action

        KeyCutApplication.getPrefs().setBoolean(KeyCutSettingsProvider.PREF_IGNORE_PRESSES, true);
        // Clearing the recorded broadcasts removes the earlier empty announcement, so the empty
        // list below reflects only the second round of presses.
        shadowOf(app).clearBroadcastIntents();
        press(3);
        waitMs(KeyCutApplication.getPrefs().delayTime());
        assertTrue(ran().isEmpty());
    }

    @Test
    public void nonBroadcastActionStartsItThroughActivityLauncher() {
        String uri = new Intent(app, FeatureActivity.class).toUri(0);
        // The final false marks the binding as not a broadcast, so checkSetting starts
        // ActivityLauncher and passes it the intent URI as an extra.
        KeyCutApplication.getPrefs().setPreference("pref_1_press", "Feature", uri, false);
        KeyCutApplication.checkSetting("1");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityLauncher.class.getName(), started.getComponent().getClassName());
        assertEquals(uri, started.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));
    }

    @Test
    public void screenOffStopsEveryPressWhenSetSo() {
        bind("1", FLASHLIGHT);
        KeyCutApplication.getPrefs().setBoolean(KeyCutSettingsProvider.PREF_DISABLE_SCREEN_OFF, true);
        // The screen reports not interactive, which together with PREF_DISABLE_SCREEN_OFF blocks
        // the bound action.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        KeyCutApplication.checkSetting("1");
        assertFalse(flashlightToggled());
        assertArrayEquals(new long[]{500, 100, 100, 100, 100, 100}, vibration()); // warning 2
    }
}
