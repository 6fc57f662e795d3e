/*
 * Robolectric tests of the receivers around the headset key. Each test sends the broadcast the
 * system would, or clicks the widget or a preference. It then checks which services start, what
 * call-log row is inserted, which bound action runs, or how a component is switched on and off.
 * startedServices drains recorded service starts after the 500 ms delay, and ran lists actions
 * from "myswitch.intent.action.click" broadcasts. Where Robolectric's receiver delivery differs
 * from a device, the tests route the broadcast by hand, as their comments explain.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.cynebex.keycut.fragments.LongPressFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The manifest receivers around the headset key: boot, secret code, call state, widget, long press. */
@RunWith(RobolectricTestRunner.class)
public class KeyReceiversJobTest {
    private KeyCutApplication app;

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
        // Every MediaPlayer source gets a 1000 ms duration with no preparation delay, so the
        // shadow can prepare anything the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private void waitMs(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Services started so far, as "Class" or "Class action"; ServiceHelper starts after 500 ms. */
    private List<String> startedServices() {
        waitMs(500);
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // getShortClassName gives ".KeyService" for classes inside the app package and the
            // full name otherwise, which the expected lists depend on.
            String name = intent.getComponent().getShortClassName();
            // The action is appended after a space when the start intent has one.
            names.add(intent.getAction() == null ? name : name + " " + intent.getAction());
        }
        return names;
    }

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
    public void bootStartsTheKeyAndBleServicesWhenBootStartIsOn() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With the boot preference at its initial value, both services start in this order.
        // BluetoothLeService gets the ACTION_BOOT action; KeyService gets none.
        assertEquals(List.of("com.cynebex.btkey.services.BluetoothLeService com.mswitch.btkey.ACTION_BOOT", ".KeyService"),
                startedServices());

        // With boot start off, the same broadcast must start nothing at all.
        KeyCutApplication.getPrefs().setBoolean(KeyCutSettingsProvider.PREF_ENABLE_BOOT, false);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(startedServices().isEmpty());
    }

    @Test
    public void secretCodeStartsTheDisabledService() {
        // The service is disabled first, so the KeyService start below can only come from the
        // secret code.
        KeyCutApplication.getPrefs().disableService();
        Intent code = new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://5392"));
        // Robolectric drops the <data> of manifest receiver filters; the package manager keeps it
        ActivityInfo receiver = app.getPackageManager().queryBroadcastReceivers(code, 0).get(0).activityInfo;
        // The explicit class name delivers the broadcast to the receiver whose data filter
        // matched.
        app.sendBroadcast(code.setClassName(receiver.packageName, receiver.name));
        assertEquals(List.of(".KeyService"), startedServices());
    }

    @Test
    public void redialFixLogsOnePlaceholderCallWhenTheCallEnds() {
        KeyCutApplication.getPrefs().setBoolean(KeyCutSettingsProvider.PREF_HTC_REDIAL_FIX, true);
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(idle);
        app.sendBroadcast(idle); // repeats within a second are dropped
        shadowOf(Looper.getMainLooper()).idle();

        // Two IDLE broadcasts still give exactly one insert.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        assertEquals(1, inserts.size());
        ContentValues call = inserts.get(0).getContentValues();
        assertEquals(CallLog.Calls.CONTENT_URI, inserts.get(0).getUri());
        // The placeholder call has number "-1" and the outgoing type.
        assertEquals("-1", call.getAsString(CallLog.Calls.NUMBER));
        assertEquals(CallLog.Calls.OUTGOING_TYPE, (int) call.getAsInteger(CallLog.Calls.TYPE));
    }

    @Test
    public void widgetButtonIsOnePress() {
        // One press runs the flashlight tag; the widget click must amount to exactly that.
        KeyCutApplication.getPrefs().setPreference("pref_1_press", "Flashlight", "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", true);
        // Robolectric hands all broadcasts to one manifest receiver object, which fails when two
        // ordered ones (the widget's down and up) are queued at once; a device makes one per
        // broadcast. So the key events are caught here and handed on one at a time.
        BroadcastReceiver buttons = null;
        // Keeps the last MediaButtonReceiver found; if none is registered, buttons stays null and
        // unregisterReceiver throws.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof MediaButtonReceiver) {
                buttons = w.broadcastReceiver;
            }
        }
        app.unregisterReceiver(buttons);
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(KeyCutWidgetProvider.class, R.layout.widget);

        // While the receiver is unregistered, the click's broadcasts are only recorded, not
        // handled.
        shadowOf(widgets).getViewFor(id).findViewById(R.id.btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Registered again for ACTION_MEDIA_BUTTON only, so the copies sent below reach it one per
        // ordered broadcast.
        app.registerReceiver(buttons, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        // A copy of the list is iterated, because each send below adds to getBroadcastIntents.
        for (Intent sent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            // on O+ only a broadcast to the package reaches a manifest receiver
            assertEquals(app.getPackageName(), sent.getPackage());
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
                // Each event is sent and idled before the next, so down and up are never queued
                // together.
                app.sendOrderedBroadcast(new Intent(sent), null);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        waitMs(KeyCutApplication.getPrefs().delayTime());

        // The widget's down and up count as one press, so only the one-press tag runs.
        assertEquals(List.of("com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT"), ran());
    }

    @Test
    public void longPressHandlerSetupOffersTheVoiceSearchHandlersWithoutRunningAPress() {
        // A long press is bound, so a long press run by the setup would show up in ran; the test
        // expects none.
        KeyCutApplication.getPrefs().setPreference("pref_long1_press", "Flashlight", "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", true);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        Activity host = controller.get();
        LongPressFragment fragment = new LongPressFragment();
        // commitNow adds the fragment at once, so its preferences exist for findPreference.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        Preference fix = fragment.findPreference(LongPressFragment.PREF_FIX_LONG_PRESS);

        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fix);
        // The neutral button of the fix dialog is the one that opens the voice-search handler
        // chooser.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals("android.speech.action.VOICE_SEARCH_HANDS_FREE", chooser.getAction());
        // FakeLongPressActivity stays on while the system's chooser is up, and goes off once the screen is back
        ComponentName fake = new ComponentName(app, FakeLongPressActivity.class);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(fake));
        // Pausing and resuming the host stands for leaving for the chooser and coming back.
        controller.pause().resume();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager().getComponentEnabledSetting(fake));
        // picked, LongPressActivity just finishes: the setup runs no long press
        Activity picked = Robolectric.buildActivity(LongPressActivity.class, chooser).create().get();
        // Waits the press delay so any press the pick might start would have run before ran is
        // checked.
        waitMs(KeyCutApplication.getPrefs().delayTime());
        assertTrue(picked.isFinishing());
        assertTrue(ran().isEmpty());
    }
}
