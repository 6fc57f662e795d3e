/*
 * Each test sends one action string through ActionLauncher.checkSetting and checks its effect on
 * Robolectric shadows: started and stopped services, the camera's flash mode, the recorder's
 * output path, spoken text, the ringer mode, broadcasts, reboot reasons and system settings. setUp
 * makes every media source report a 1000 ms duration, so waits written as SOUND_MS + 100 get past
 * a tone. Services do not run on their own here: the test builds each one from the intent that
 * nextStarted finds and calls startCommand itself. The helpers unlock, nextStarted and broadcasts
 * all work on the application from setUp.
 */
package com.cynebex.launchers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;

import com.cynebex.actions.HotwordsActivity;
import com.cynebex.actions.RebootDialog;
import com.cynebex.actions.ToolboxActivity;
import com.cynebex.flashlight.FlashlightDevice;
import com.cynebex.flashlight.FlashlightService;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.R;
import com.cynebex.soundrecorder.RecorderService;
import com.cynebex.utils.PlayStoreUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSpeechRecognizer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** ActionLauncher's actions, each from checkSetting to its effect on the device's shadows. */
@RunWith(RobolectricTestRunner.class)
public class ActionEffectsJobTest {
    private static final String PREFIX = "com.cynebex.actions.keycut.";
    /**
     * Must equal the duration given to MediaInfo in setUp, because the waits below are derived
     * from it (1100 ms past a tone, 2000 ms for a tone plus the action).
     */
    private static final int SOUND_MS = 1000;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // every raw tone lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(SOUND_MS, 0));
    }

    private void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The test's own unlock: the unlocker app is installed. */
    private void unlock() {
        // A PackageInfo carrying only the package name is enough to count as installed.
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(unlocker);
    }

    /**
     * Idles for 0 ms so that service starts posted to the looper happen first. Each intent read
     * here leaves the shadow's queue, so intents for other services are thrown away, and a later
     * call sees only what was started after this one. Returns null once the queue runs dry.
     */
    private Intent nextStarted(Class<?> service) {
        idle(0);
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Unlike the started-service queue, the broadcast list is not used up by reading it, so each
     * call counts every matching broadcast sent so far in the test.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> sent = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                sent.add(i);
            }
        }
        return sent;
    }

    @Test
    public void flashlightLightsTheTorchUntilToggledAgain() {
        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_FLASHLIGHT");
        // startCommand(0, 1) passes no flags and start id 1; later starts of the same service use
        // ids 2 and 3.
        ServiceController<FlashlightService> torch =
                Robolectric.buildService(FlashlightService.class, nextStarted(FlashlightService.class)).create().startCommand(0, 1);
        // The camera is read from the private mCamera field of the FlashlightDevice singleton,
        // which the service shares.
        Camera camera = ReflectionHelpers.getField(FlashlightDevice.instance(app), "mCamera");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        assertNotNull(shadowOf(torch.get()).getLastForegroundNotification());

        // the system now lists the running service, so the next toggle stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, FlashlightService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_FLASHLIGHT");
        idle(0);
        // Only the stop request is checked here; destroy is then called by hand so that the camera
        // release can be observed.
        assertEquals(FlashlightService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        torch.destroy();
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void voiceMemoRecordsIntoRecordingsUntilPressedAgain() {
        unlock();
        // Reporting external storage as mounted lets the recorder write under the external storage
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActionLauncher.checkSetting(app, PREFIX + "VOICE_RECORD");
        ServiceController<RecorderService> service =
                Robolectric.buildService(RecorderService.class, nextStarted(RecorderService.class)).create().startCommand(0, 1);
        SoundPool tones = ReflectionHelpers.getField(service.get(), "mSoundPool");
        // Reports the start tone as loaded so that it plays; the recording itself waits for the
        // tone to end.
        shadowOf(tones).notifyResourceLoaded(R.raw.record_start, true);
        idle(SOUND_MS + 100); // recording starts once the start tone has played

        assertTrue(RecorderService.isRecording());
        // The recorder is a static field, so its state is shared by every start of the service.
        MediaRecorder recorder = ReflectionHelpers.getStaticField(RecorderService.class, "mRecorder");
        String path = shadowOf(recorder).getOutputPath();
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Recordings/"));
        assertTrue(path, path.endsWith(".m4a"));
        // The Recordings directory has to exist as a real directory once recording has started.
        assertTrue(new File(path).getParentFile().isDirectory());

        ActionLauncher.checkSetting(app, PREFIX + "VOICE_RECORD");
        // withIntent reuses the same service instance, so the stop and the later restart reach the
        // state of the first start.
        service.withIntent(nextStarted(RecorderService.class)).startCommand(0, 2);
        assertFalse(RecorderService.isRecording());
        // the "saved" notification plays the file
        Notification saved = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        // The notification's content intent carries the recorded file's Uri as its data.
        assertEquals(Uri.fromFile(new File(path)), shadowOf(saved.contentIntent).getSavedIntent().getData());

        // pressed again at once: the new memo records on, the stopped one's shutdown doesn't end it
        ActionLauncher.checkSetting(app, PREFIX + "VOICE_RECORD");
        service.withIntent(nextStarted(RecorderService.class)).startCommand(0, 3);
        idle(SOUND_MS + 100);
        assertTrue(RecorderService.isRecording());
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void timeAndBatteryAreSpoken() {
        unlock();
        // Without this the shadow engine reports the default locale as unavailable.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        ActionLauncher.checkSetting(app, PREFIX + "SAY_THE_TIME");
        TextToSpeech time = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never finishes starting by itself, so its init listener is invoked
        // with SUCCESS by hand before anything is spoken.
        shadowOf(time).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Accepts an hour of one or two digits and any text after the minutes, for example "It is
        // 9:05" or "It is 14:30 PM".
        assertTrue(shadowOf(time).getLastSpokenText(), shadowOf(time).getLastSpokenText().matches("It is \\d{1,2}:\\d\\d.*"));

        // Level 21 on a scale of 50 is 42 percent, and a charging status adds ", charging", which
        // gives the exact sentence asserted below.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 21)
                .putExtra(BatteryManager.EXTRA_SCALE, 50).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        ActionLauncher.checkSetting(app, PREFIX + "SPEAK_BATTERY");
        TextToSpeech battery = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(battery).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Battery at 42 percent, charging", shadowOf(battery).getLastSpokenText());
        // The first engine has been shut down by the time the second one has spoken.
        assertTrue(shadowOf(time).isShutdown());
    }

    @Test
    public void toolboxSlotRunsItsActionAndStaysOpen() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Slot 2 of the toolbox, the view R.id.toolbox2, is bound to the ringer-mode toggle under
        // the title "Ringer".
        KeyCutApplication.getPrefs().setPreference("pref_toolbox_2_press", "Ringer", PREFIX + "TOGGLE_RINGMODE", true);
        ToolboxActivity toolbox = Robolectric.buildActivity(ToolboxActivity.class).setup().get();

        toolbox.findViewById(R.id.toolbox2).performClick();
        idle(0);

        // A single toggle takes the ringer from normal to silent.
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertFalse(toolbox.isFinishing());
    }

    @Test
    public void spokenHotwordRunsItsAction() {
        // A hotword is stored as a name in the entries set plus keys formed as "hotword__",
        // "action__" and "broadcast__" followed by that name.
        SharedPreferences hotwords = app.getSharedPreferences("prefs_hotwords", 0);
        hotwords.edit().putStringSet("prefs_hotwords_entries", Collections.singleton("Lights on"))
                .putString("hotword__Lights on", "Lights on").putString("action__Lights on", PREFIX + "TOGGLE_FLASHLIGHT")
                .putBoolean("broadcast__Lights on", true).commit();
        ActivityController<HotwordsActivity> dialog = Robolectric.buildActivity(HotwordsActivity.class).setup();
        SoundPool tones = ReflectionHelpers.getField(dialog.get(), "mSoundPool");
        shadowOf(tones).notifyResourceLoaded(R.raw.start, true);
        idle(SOUND_MS + 100); // listening starts after the start tone

        Bundle heard = new Bundle();
        // The words heard differ from the stored hotword in case and have a trailing space, yet
        // the single broadcast below shows that they still match.
        heard.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of("lights ON ")));
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnPartialResults(heard);
        // the final results repeat the words: the action still runs once
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(heard);
        idle(2 * SOUND_MS); // the success tone plays, then the action runs

        // The stored action is TOGGLE_FLASHLIGHT, but what gets broadcast is FLASHLIGHT_TOGGLE,
        // and it is sent exactly once even though both partial and final results matched.
        assertEquals(1, broadcasts(PREFIX + "FLASHLIGHT_TOGGLE").size());
        assertTrue(dialog.get().isFinishing());
    }

    @Test
    public void rebootMenuRebootsIntoThePickedMode() {
        unlock();
        // installed as a system app
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        ActionLauncher.checkSetting(app, PREFIX + "REBOOT");
        // Only onCreate runs; the idle that follows lets the launcher's posted start of the menu
        // take place.
        ActionLauncher launcher = Robolectric.buildActivity(ActionLauncher.class, shadowOf(app).getNextStartedActivity()).create().get();
        idle(0);
        Intent menu = shadowOf(launcher).getNextStartedActivity();
        assertEquals(RebootDialog.class.getName(), menu.getComponent().getClassName());

        Robolectric.buildActivity(RebootDialog.class, menu).setup();
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choices).clickOnItem(1); // recovery
        // Picking an item only selects it; the positive button confirms the choice and triggers
        // the reboot.
        choices.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);

        // Exactly one reboot is recorded, with "recovery" as its reason.
        assertEquals(List.of("recovery"), shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).getRebootReasons());
    }

    @Test
    public void togglesFlipWifiBluetoothRotationAndBrightness() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Each setting starts in the opposite state to the one asserted at the end, so every
        // toggle has to flip its own setting.
        wifi.setWifiEnabled(false);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(false);
        Settings.System.putInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);

        // No idle happens between or after the toggles, so each effect must already be in place
        // when checkSetting returns.
        for (String toggle : new String[]{"TOGGLE_WIFI", "TOGGLE_BLUETOOTH", "ROTATE", "TOGGLE_BRIGHTNESS"}) {
            ActionLauncher.checkSetting(app, PREFIX + toggle);
        }

        assertTrue(wifi.isWifiEnabled());
        assertTrue(bluetooth.isEnabled());
        // The -1 default keeps a missing setting from passing as 0 or 1.
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void playPauseGoesToTheChosenMediaApp() {
        ComponentName player = new ComponentName("org.example.player", "org.example.player.MediaButtons");
        // The media app is stored as the URI form of an ACTION_MEDIA_BUTTON intent aimed at the
        // player's component.
        KeyCutApplication.getPrefs().setMediaApp(new Intent(Intent.ACTION_MEDIA_BUTTON).setComponent(player).toUri(0), "Player");

        ActionLauncher.checkSetting(app, PREFIX + "TOGGLE_PLAYPAUSE");

        List<Intent> keys = broadcasts(Intent.ACTION_MEDIA_BUTTON);
        assertEquals(2, keys.size()); // down, then up
        // Each key event goes straight to the chosen component and carries the play/pause key
        // code.
        for (Intent key : keys) {
            assertEquals(player, key.getComponent());
            KeyEvent event = key.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            assertEquals(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, event.getKeyCode());
        }
    }
}
