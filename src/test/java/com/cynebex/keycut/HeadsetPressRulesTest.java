/*
 * Checks how MediaButtonReceiver counts key events into presses. setUp binds ids 1, 2 and long3 to
 * the tags "action.1", "action.2" and "action.long3". Tests send key events as ordered broadcasts
 * to the receiver, idling after each one. ran then reads which tag fired from the
 * "myswitch.intent.action.click" broadcasts.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Counting rules of the headset key beyond MediaButtonReceiverTest: repeats, other keys, long caps, vibration. */
@RunWith(RobolectricTestRunner.class)
public class HeadsetPressRulesTest {
    private KeyCutApplication app;

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
        for (String id : new String[]{"1", "2", "long3"}) {
            // Each id is stored under "pref_<id>_press" with tag "action.<id>", so ran reports the
            // fired id directly.
            KeyCutApplication.getPrefs().setPreference("pref_" + id + "_press", id, "action." + id, true);
        }
    }

    private void key(int action, int code) {
        // The explicit component makes MediaButtonReceiver the only recipient.
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(new ComponentName(app, MediaButtonReceiver.class));
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
        // Idling after each event lets the receiver finish one before the next arrives, as on a
        // device.
        app.sendOrderedBroadcast(intent, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitMs(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Returns the "action" extras of all click broadcasts in send order, including ones from
     * earlier in the test.
     */
    private List<String> ran() {
        List<String> actions = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("myswitch.intent.action.click".equals(i.getAction())) {
                actions.add(i.getStringExtra("action"));
            }
        }
        return actions;
    }

    @Test
    public void repeatedDownsOfOneHoldAndOtherKeysAreNoPresses() {
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
        // Only one press counts: a second down without an up in between is not a new press, and
        // the volume keys count for nothing, so only action.1 runs.
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK); // the key's auto-repeat
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP);
        waitMs(KeyCutApplication.getPrefs().delayTime());

        assertEquals(List.of("action.1"), ran());
    }

    @Test
    public void pressesBeforeAHoldCountUpToLongThree() {
        // Four taps, then a hold lasting delayLongTime: four presses precede the hold, yet the
        // expected action is action.long3.
        for (int i = 0; i < 4; i++) {
            key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
            key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        }
        key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        waitMs(KeyCutApplication.getPrefs().delayLongTime());
        key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);

        assertEquals(List.of("action.long3"), ran());
    }

    @Test
    public void shortPressesVibrateLongOnesDoNot() {
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // Runs id 2 directly, which vibrates for exactly vibrateLength milliseconds.
        KeyCutApplication.checkSetting("2");
        assertEquals(KeyCutApplication.getPrefs().vibrateLength(), shadowOf(vibrator).getMilliseconds());

        // Cancelled so the long check sees no vibration left over from the short one.
        vibrator.cancel();
        KeyCutApplication.checkSetting("long3");
        assertFalse(shadowOf(vibrator).isVibrating());
        assertEquals(List.of("action.2", "action.long3"), ran());
    }
}
