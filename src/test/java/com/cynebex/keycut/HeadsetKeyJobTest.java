/*
 * Robolectric tests of the headset key path. KeyCutApplication.restartService leads to a delayed
 * KeyService start, and KeyService in turn starts HeadsetReceiverService. A plug broadcast then
 * sends KeyService a setup intent that activates its MediaSession. A key delivered to that session
 * ends in the bound action's broadcast. Robolectric only records service starts, so each test
 * takes the next start intent with started and builds the service itself, choosing the order of
 * create and startCommand. The last test calls the pre-O HeadsetReceiver directly to check its
 * remember-choice dialogs.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.content.Intent;
import android.media.session.MediaSession;
import android.os.Looper;
import android.os.ResultReceiver;
import android.view.KeyEvent;
import android.widget.CheckBox;

import com.cynebex.keycut.services.HeadsetReceiverService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * KeyService from KeyCutApplication.restartService to the headset key it captures through its
 * media session, with the O+ HeadsetReceiverService answering its forwarded events.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetKeyJobTest {
    private KeyCutApplication app;

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
        // Gives every MediaPlayer source a 1000 ms duration and no preparation delay; without
        // registered info, ShadowMediaPlayer cannot prepare a source the app plays.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // On O+ implicit broadcasts skip manifest receivers; Robolectric delivers them, so the
        // pre-O HeadsetReceiver is taken out here and HeadsetReceiverService alone answers.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            // Every registered HeadsetReceiver instance is removed, not only the first one found.
            if (w.broadcastReceiver instanceof HeadsetReceiver) {
                app.unregisterReceiver(w.broadcastReceiver);
            }
        }
    }

    private void waitMs(int ms) {
        // Advances the main looper's clock by ms, running every delayed message that falls due
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The next start of the service, skipping others; ServiceHelper starts after 500 ms. */
    private Intent started(Class<?> service) {
        waitMs(500);
        Intent intent;
        // Drains the recorded starts in order and discards starts of other classes, so a later
        // call cannot see them. It returns null once the queue is empty with no match, which the
        // Stop check relies on.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** What the system does with a headset key: hand it to the active session's callback. */
    private void systemSendsKey(MediaSession session, int action) {
        // The same media-button intent the system builds, carrying a KEYCODE_HEADSETHOOK event
        // with the given action.
        Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, KeyEvent.KEYCODE_HEADSETHOOK));
        // Calls onMediaButton on the session's mCbStub field by reflection, the binder entry the
        // system uses. It passes a caller package, three ints, the intent and a null
        // ResultReceiver.
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(session, "mCbStub"), "onMediaButton",
                ClassParameter.from(String.class, "android"), ClassParameter.from(int.class, 0),
                ClassParameter.from(int.class, 1000), ClassParameter.from(Intent.class, button),
                ClassParameter.from(int.class, 0), ClassParameter.from(ResultReceiver.class, null));
        // The stub posts the event on to the session callback's handler, so the looper is idled to
        // run it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean broadcastSent(String action) {
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void pluggedHeadsetKeyRunsTheBoundAction() {
        // Binds a single press to the flashlight toggle, so one down/up should run it.
        KeyCutApplication.getPrefs().setPreference("pref_1_press", "Flashlight", "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", true);
        KeyCutApplication.restartService(false);
        // Only created here; startCommand waits until HeadsetReceiverService is up, matching the
        // order the service expects.
        ServiceController<KeyService> keyService = Robolectric.buildService(KeyService.class, started(KeyService.class)).create();
        // KeyService brings up the O+ receiver service before it forwards anything
        Intent catcher = started(HeadsetReceiverService.class);
        assertNotNull(catcher);
        // HeadsetReceiverService is created and started before KeyService's first startCommand, so
        // forwarded events have a receiver.
        Robolectric.buildService(HeadsetReceiverService.class, catcher).create().startCommand(0, 1);
        keyService.startCommand(0, 1);

        // a headset with a mic is plugged; with no overlay permission to ask, the key is assumed
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        // The plug produces a new KeyService start whose EXTRA_REASON is REASON_SETUP_MIKEY. It is
        // delivered with start id 2 to the same service instance, not a new one.
        Intent setup = started(KeyService.class);
        assertEquals(HeadsetReceiver.REASON_SETUP_MIKEY, setup.getIntExtra(HeadsetReceiver.EXTRA_REASON, -1));
        keyService.withIntent(setup).startCommand(0, 2);

        // mMediaSession is read by reflection; the setup intent must have activated it.
        MediaSession session = ReflectionHelpers.getField(keyService.get(), "mMediaSession");
        assertTrue(session.isActive());
        // A down followed by an up makes one press.
        systemSendsKey(session, KeyEvent.ACTION_DOWN);
        systemSendsKey(session, KeyEvent.ACTION_UP);
        // The bound action fires only once the delayTime window has passed, so the check follows
        // this wait.
        waitMs(KeyCutApplication.getPrefs().delayTime());
        // The check is for the broadcast FLASHLIGHT_TOGGLE, not for the bound tag
        // TOGGLE_FLASHLIGHT.
        assertTrue(broadcastSent("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE"));

        // unplugged: the session is given up
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        // The unplug's KeyService start is delivered with start id 3; afterwards the session must
        // be inactive.
        keyService.withIntent(started(KeyService.class)).startCommand(0, 3);
        assertFalse(session.isActive());
    }

    @Test
    public void notificationRestartsOrStopsTheService() throws Exception {
        KeyCutApplication.restartService(false);
        Intent start = started(KeyService.class);
        // A start from restartService carries EXTRA_NOTIFY true, and with it the service shows a
        // foreground notification read below.
        assertTrue(start.getBooleanExtra(KeyService.EXTRA_NOTIFY, false));
        KeyService service = Robolectric.buildService(KeyService.class, start).create().startCommand(0, 1).get();
        // Consumes the HeadsetReceiverService start queued by KeyService, so later started calls
        // look only at newer starts.
        Robolectric.buildService(HeadsetReceiverService.class, started(HeadsetReceiverService.class)).create();

        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertNotNull(shown);
        shown.actions[1].actionIntent.send(); // Restart
        shadowOf(Looper.getMainLooper()).idle();
        // Restart shows as a stop of KeyService followed by a fresh start.
        assertEquals(KeyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNotNull(started(KeyService.class));

        shown.actions[0].actionIntent.send(); // Stop
        shadowOf(Looper.getMainLooper()).idle();
        // Stop also clears the enableService preference, and started finding no KeyService start
        // confirms nothing restarts it.
        assertFalse(KeyCutApplication.getPrefs().enableService());
        assertEquals(KeyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(started(KeyService.class));
    }

    @Test
    public void preOreoReceiverAsksAboutTheHeadsetAndRemembersTheAnswers() {
        // Overlay permission is granted, so the receiver asks with dialogs instead of assuming the
        // key as in the plugged-headset test.
        ShadowSettings.setCanDrawOverlays(true);
        Intent plug = new Intent(HeadsetReceiver.ACTION_HEADSET_PLUG).putExtra(HeadsetReceiver.EXTRA_MICROPHONE, 1);
        // Called on a new HeadsetReceiver directly, since setUp removed the registered one.
        new HeadsetReceiver().onReceive(app, plug);

        AlertDialog mikey = ShadowAlertDialog.getLatestAlertDialog();
        // The first dialog asks whether the key is a mikey switch.
        assertEquals(app.getString(R.string.enable_mikey_receivers_title), shadowOf(mikey).getTitle().toString());
        ((CheckBox) mikey.findViewById(R.id.rememberChoiceCheckbox)).setChecked(true);
        mikey.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // not a key switch: is it a headset?
        // The headset question appears only after the looper runs, hence the idle before reading
        // the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog headset = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.enable_mikey_receivers_headset_title), shadowOf(headset).getTitle().toString());
        ((CheckBox) headset.findViewById(R.id.rememberChoiceCheckbox)).setChecked(true);
        // Positive means headset, giving a KeyService start with REASON_SETUP_HEADSET.
        headset.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(HeadsetReceiver.REASON_SETUP_HEADSET, started(KeyService.class).getIntExtra(HeadsetReceiver.EXTRA_REASON, -1));

        // remembered: the next plug asks nothing
        new HeadsetReceiver().onReceive(app, plug);
        // With both choices remembered, the second plug shows no dialog, gives the same reason and
        // shows the assume_headset_toast text instead.
        assertEquals(HeadsetReceiver.REASON_SETUP_HEADSET, started(KeyService.class).getIntExtra(HeadsetReceiver.EXTRA_REASON, -1));
        assertTrue(ShadowToast.showedCustomToast(app.getString(R.string.assume_headset_toast), android.R.id.message));
        // unplugged: the key is given up
        new HeadsetReceiver().onReceive(app, new Intent(HeadsetReceiver.ACTION_HEADSET_UNPLUG));
        // The unplug intent carries no extras and still yields REASON_SHUTDOWN_MIKEY.
        assertEquals(HeadsetReceiver.REASON_SHUTDOWN_MIKEY, started(KeyService.class).getIntExtra(HeadsetReceiver.EXTRA_REASON, -1));
    }
}
