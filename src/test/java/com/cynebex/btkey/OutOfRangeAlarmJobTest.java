/*
 * Drives the out-of-range alarm from start to finish on Robolectric. Each test stores a key row in
 * a fresh database and fakes the connect or disconnect broadcast that the GATT receiver handles.
 * It then runs whichever service the app asked to start, and checks the sound, the drawer stop
 * button, the preference flag or the spoken text. Every MediaPlayer that gets created is recorded
 * in players, so a test can pick up the one a service just made. started and stopped drain the
 * shadow application's service queues, so each call consumes everything queued before it. The
 * database singleton is cleared around every test, and setUp seeds the default and multi-category
 * asset sounds that the sound list is built on.
 */
package com.cynebex.btkey;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.AlarmSettingRelatedDBOperations;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.AlarmSoundSettings;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.services.KidsTextToSpeechService;
import com.cynebex.btkey.services.PlayBTSwitchWarningSoundServices;
import com.cynebex.btkey.services.PlayTextToSpeechService;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;

import org.junit.Before;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The out-of-range alarm: it rings, the drawer stops it, its sound is chosen, and the spoken announcements. */
@RunWith(RobolectricTestRunner.class)
public class OutOfRangeAlarmJobTest {
    /**
     * Used both for the stored key row and for getRemoteDevice, so the device carried in a
     * broadcast matches a row the app can look up.
     */
    private static final String ADDRESS = "00:11:22:33:44:88";
    /**
     * The document URI that the picker returns in these tests; resolvable must register a cursor
     * for it before the app can read it.
     */
    private static final Uri CHOSEN = Uri.parse("content://com.android.providers.media.documents/document/audio%3A7");
    private Application app;
    /**
     * Every player created during a test, in creation order; the last entry is the one the most
     * recent service start or click produced.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @BeforeClass
    public static void server() {
        // Runs once, before any test in the class.
        TestServer.get();
    }

    @Before
    public void setUp() {
        // The app keeps one database for its process; here each test is a new process
        DBReference.appDatabase = null;
        app = RuntimeEnvironment.getApplication();
        // Every source reports a 1000 ms duration and zero preparation delay, so prepare and start
        // finish at once and isPlaying can be asserted straight away.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Records each new player so a test can reach players that the app creates internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // These two seeded rows are what the sound list and the default-sound fallback are built
        // on.
        new AlarmSettingRelatedDBOperations(app).insertDefaultCategoryAssetSound();
        new AlarmSettingRelatedDBOperations(app).insertMultiCategoryAssetSound();
    }

    @After
    public void dropDatabase() {
        DBReference.appDatabase = null;
    }

    /**
     * Stores the key with the given switch category and connection state, then returns the
     * adapter's device for the same address to put in broadcasts.
     */
    private BluetoothDevice saveKey(int category, int status) {
        BLEDevice key = new BLEDevice();
        key.setBtAddress(ADDRESS);
        key.setBtName("Keys");
        key.setConnectedStatus(status);
        key.setSwitchCategory(category);
        DBReference.getDBReference(app).btOperationDAO().insertBLEDevices(key);
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        return adapter.getRemoteDevice(ADDRESS);
    }

    /** What BluetoothLeService reports for a key: connected, or gone out of range. */
    private void report(String action, BluetoothDevice key, int category) {
        // A connected report carries establish type -1 and any other action carries the
        // normal-disconnect value; switchCategory tells the receiver which switch kind it is
        // handling.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).putExtra("operatedBLEDevice", key)
                .putExtra("connectionEstablishType", action.equals(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED) ? -1
                        : BLEConstantUtils.ConnectionEstablishType.NORMAL_DISCONNECT.getVal())
                .putExtra("switchCategory", category));
        // Idling the main looper delivers the broadcast and runs whatever it posted before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Drains the whole started-service queue and returns the last intent aimed at the given class,
     * or null if there is none; intents for other classes are thrown away, and a later call sees
     * only newer starts.
     */
    private Intent started(Class<?> service) {
        Intent last = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (service.getName().equals(i.getComponent().getClassName())) last = i;
        }
        return last;
    }

    /**
     * Drains the stopped-service queue the same way and reports whether any entry named the class.
     */
    private boolean stopped(Class<?> service) {
        boolean found = false;
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            found |= service.getName().equals(i.getComponent().getClassName());
        }
        return found;
    }

    /**
     * BT switch: a disconnect shows the stop button and the warning service rings; a click on the
     * button stops the service, hides the button and clears the flag.
     */
    @Test
    public void keyOutOfRangeRingsUntilStoppedFromTheDrawer() {
        int bt = BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal();
        BluetoothDevice key = saveKey(bt, BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        View stop = activity.findViewById(R.id.imgv_btmSwitch_stop_alerm);
        assertEquals(View.INVISIBLE, stop.getVisibility());

        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, key, bt);
        // Services are not run on their own here, so this one is built from the exact intent the
        // app started, and create and startCommand drive its lifecycle by hand.
        ServiceController<PlayBTSwitchWarningSoundServices> alarm =
                Robolectric.buildService(PlayBTSwitchWarningSoundServices.class, started(PlayBTSwitchWarningSoundServices.class)).create().startCommand(0, 1);
        MediaPlayer ringing = players.get(players.size() - 1);
        assertTrue(ringing.isPlaying());
        assertEquals(View.VISIBLE, stop.getVisibility());

        // The click only requests the stop; the player reaches END once destroy runs, as the
        // system would do after stopService.
        stop.performClick();
        assertTrue(stopped(PlayBTSwitchWarningSoundServices.class));
        alarm.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing).getState());
        assertEquals(View.INVISIBLE, stop.getVisibility());
        // The default is true, so assertFalse proves the flag was written as false and was not
        // just missing.
        assertFalse(app.getSharedPreferences("com.cynebex.keycut", 0).getBoolean("btswitchDisconnectedAlermNeedToShow", true));
    }

    /** With pref_passcode on, the alarm stops only once the screen lock is confirmed. */
    @Test
    public void alarmStopWaitsForTheScreenLock() {
        int kids = BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal();
        BluetoothDevice key = saveKey(kids, BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        // Both the passcode preference and a secure keyguard are set, so the app takes the
        // confirm-credentials path.
        app.getSharedPreferences("keycut_preferences", 0).edit().putBoolean("pref_passcode", true).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, key, kids);
        View stop = activity.findViewById(R.id.imgv_kidsmSwitch_stop_alerm);
        assertEquals(View.VISIBLE, stop.getVisibility());

        stop.performClick();
        // Instead of stopping, the click starts an activity for a result; the button and the flag
        // stay as they were until that result arrives.
        Intent unlock = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(View.VISIBLE, stop.getVisibility());
        // The default is false here, so assertTrue shows the flag really is still set.
        assertTrue(app.getSharedPreferences("com.cynebex.keycut", 0).getBoolean("kidsswitchDisconnectedAlermNeedToShow", false));

        // Sending RESULT_OK back for the same intent is what finally hides the button and clears
        // the flag.
        shadowOf(activity).receiveResult(unlock, Activity.RESULT_OK, null);
        assertEquals(View.INVISIBLE, stop.getVisibility());
        assertFalse(app.getSharedPreferences("com.cynebex.keycut", 0).getBoolean("kidsswitchDisconnectedAlermNeedToShow", true));
    }

    /**
     * Registers a one-row cursor with a _display_name column for the URI, so a query finds a name;
     * registering an empty cursor later makes the URI unresolvable again.
     */
    private void resolvable(Uri uri) {
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_display_name"));
        cursor.setResults(new Object[][]{{"alarm.mp3"}});
        shadowOf(app.getContentResolver()).setCursor(uri, cursor);
    }

    /**
     * A RecyclerView creates child views only after measure and layout; 1600 px of height fits all
     * seven rows, and it is laid out again before each getChildAt so the children show the
     * adapter's latest data.
     */
    private static void layOut(RecyclerView list) {
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
    }

    /** Drawer settings → "Alarm sounds": a sound picked for the BT switch, previewed, deleted; the defaults restored. */
    @Test
    public void alarmSoundIsChosenPreviewedDeletedAndRestored() {
        KeyCutActivity home = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        for (int i = 0; i < home.getNavDrawerAdapter().getCount(); i++) {
            // The drawer list position is the adapter index plus one, so entry id 2 is clicked at
            // i + 1.
            if (home.getNavDrawerAdapter().getId(i) == 2) home.getDrawerList().performItemClick(null, i + 1, 2);
        }
        // Idling lets the fragment transaction for the settings screen commit before
        // findFragmentById runs.
        shadowOf(Looper.getMainLooper()).idle();
        android.preference.PreferenceFragment settings = (android.preference.PreferenceFragment) home.getFragmentManager().findFragmentById(R.id.frame_container);
        // The alarm-sound screen is opened with the preference's own intent, so the route from
        // settings is exercised too.
        Intent open = settings.findPreference("btkey_alarm_settings").getIntent();
        AlarmSettingsActivity activity = Robolectric.buildActivity(AlarmSettingsActivity.class, open).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_sound_list);
        layOut(list);
        assertEquals(7, list.getAdapter().getItemCount());
        // Fixed positions in the seven-row list: the BT switch row, the default-category row and
        // the restore row.
        int btRow = 1, defaultRow = 4, restoreRow = 6;
        AlarmSettingRelatedDBOperations sounds = new AlarmSettingRelatedDBOperations(app);
        int bt = BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal();

        resolvable(CHOSEN);
        // The add button must launch an ACTION_OPEN_DOCUMENT picker for a result.
        list.getChildAt(btRow).findViewById(R.id.imgv_add_sound).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        // The chosen URI is stored as the BT category's path, and a persistable read permission is
        // taken on it.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(CHOSEN));
        assertEquals(CHOSEN.toString(), sounds.getAlarmSoundOnCategory(bt).getSoundPath());
        assertEquals(CHOSEN, app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        layOut(list);
        // The first click on play starts a preview; the second click on the same row releases that
        // player, which leaves it in END.
        list.getChildAt(btRow).findViewById(R.id.imgv_play_sound).performClick();
        MediaPlayer preview = players.get(players.size() - 1);
        assertTrue(preview.isPlaying());
        layOut(list);
        list.getChildAt(btRow).findViewById(R.id.imgv_play_sound).performClick();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(preview).getState());

        layOut(list);
        // Deleting removes the BT category row entirely rather than blanking it, so the lookup
        // returns null.
        list.getChildAt(btRow).findViewById(R.id.imgv_delete_sound).performClick();
        assertNull(sounds.getAlarmSoundOnCategory(bt));

        int def = BLEConstantUtils.AlarmSettings.DEFAULT.getVal();
        layOut(list);
        // A picked sound on the default row turns off its local-asset flag; the restore row then
        // resets it to an empty path with the local asset back on.
        list.getChildAt(defaultRow).findViewById(R.id.imgv_add_sound).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(CHOSEN));
        assertFalse(sounds.getAlarmSoundOnCategory(def).isIs_localasset());
        layOut(list);
        list.getChildAt(restoreRow).performClick();
        AlarmSoundSettings restored = sounds.getAlarmSoundOnCategory(def);
        assertEquals("", restored.getSoundPath());
        assertTrue(restored.isIs_localasset());
    }

    /**
     * Starts a fresh warning service with no intent and returns the player it created.
     */
    private MediaPlayer ringBtAlarm() {
        Robolectric.buildService(PlayBTSwitchWarningSoundServices.class).create().startCommand(0, 1);
        return players.get(players.size() - 1);
    }

    /** The BT alarm rings its own chosen sound; once that is gone, the default category's chosen sound. */
    @Test
    public void btAlarmRingsTheChosenSoundElseTheDefaultOne() {
        Uri defaultSound = Uri.parse("content://com.android.providers.media.documents/document/audio%3A9");
        AlarmSettingRelatedDBOperations sounds = new AlarmSettingRelatedDBOperations(app);
        // The BT category gets its own row with CHOSEN, while the seeded default row is pointed at
        // a second URI.
        sounds.insertNewCategoryWithSound(BLEConstantUtils.AlarmSettings.BLUETOOTH_MSWITCH.getVal(), CHOSEN.toString());
        sounds.updateAlarmSound(BLEConstantUtils.AlarmSettings.DEFAULT.getVal(), defaultSound.toString());
        resolvable(CHOSEN);
        resolvable(defaultSound);
        // Both sides go through DataSource.toDataSource so they compare the same way the shadow
        // stores them.
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(app, CHOSEN), shadowOf(ringBtAlarm()).getDataSource());

        // With an empty cursor CHOSEN no longer resolves, so the service falls back to the default
        // category's sound.
        shadowOf(app.getContentResolver()).setCursor(CHOSEN, new RoboCursor());
        assertEquals(org.robolectric.shadows.util.DataSource.toDataSource(app, defaultSound), shadowOf(ringBtAlarm()).getDataSource());
    }

    /**
     * The shadow TextToSpeech never initialises by itself, so onInit(SUCCESS) is fired by hand to
     * let the service speak; the last spoken text is returned.
     */
    private String spoken(Intent start, Class<? extends android.app.Service> service) {
        Robolectric.buildService(service, start).create().startCommand(0, 1);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void kidsKeyIsAnnouncedGoneAndBack() {
        // Marks the default locale as available, so the services' language check passes.
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        int kids = BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal();
        BluetoothDevice key = saveKey(kids, BLEConstantUtils.ConnectionState.CONNECTED.getVal());
        // Going out of range speaks the far text, and reconnecting speaks the near text.
        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, key, kids);
        assertEquals(app.getString(R.string.kids_far), spoken(started(KidsTextToSpeechService.class), KidsTextToSpeechService.class));
        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED, key, kids);
        assertEquals(app.getString(R.string.kids_near), spoken(started(KidsTextToSpeechService.class), KidsTextToSpeechService.class));
        // a sticky restart brings no intent
        Robolectric.buildService(KidsTextToSpeechService.class, (Intent) null).create().startCommand(0, 2);
    }

    @Test
    public void btKeyIsAnnouncedFoundOnlyWhenInALostList() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());
        int bt = BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal();
        // The key is stored as saved and has no lost flag, so connecting starts no speech service.
        BluetoothDevice key = saveKey(bt, BLEConstantUtils.ConnectionState.SAVED.getVal());
        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED, key, bt);
        assertNull(started(PlayTextToSpeechService.class));

        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_DISCONNECTED, key, bt);
        // Marking the key globally lost between the disconnect and the reconnect is what makes the
        // second connect announce it by name.
        DBReference.getDBReference(app).btOperationDAO().changeGlobalLostType(BLEConstantUtils.LostStatus.ADDED_TO_GLOBAL_LOST.getVal(), ADDRESS);
        report(BroadcastReceiver_BLE_GATT.ACTION_GATT_CONNECTED, key, bt);
        assertEquals("Keys M switch is found", spoken(started(PlayTextToSpeechService.class), PlayTextToSpeechService.class));
    }
}
