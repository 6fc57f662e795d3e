/*
 * Robolectric tests for the drawer's Settings and Advanced screens and the two older settings
 * activities. They open a screen, tap preference rows by key, and check where values are stored,
 * which rows are enabled, their summaries, the dialog shown and the activity started. open()
 * reaches a drawer screen and tap() finds a row by its key; both idle the main looper so the
 * click's work finishes. dialogTitle() reads the latest dialog and dismisses it. installUnlocker()
 * registers the unlocker package, and the tests then pause and resume the screen so it checks
 * again.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageItemInfo;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynebex.actions.ActionPicker;
import com.cynebex.actions.ActivityPicker;
import com.cynebex.keycut.fragments.AdvancedSettingsFragment;
import com.cynebex.keycut.fragments.SettingsFragment;
import com.cynebex.utils.PlayStoreUtils;
import com.cynebex.utils.activities.AwesomeDrawerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

/** The settings screens: the drawer's Settings and Advanced, KeyCutSettings and KeyCutExperimentalSettings. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every media source reports 1000 ms, so any MediaPlayer created while these screens run
        // can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // sos_alert_option is set to false in the app's main preferences before each test.
        app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE).edit()
                .putBoolean("sos_alert_option", false).commit();
    }

    @Test
    public void drawerSettingsAreStoredWhereTheKeyHandlerReadsThem() {
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        SettingsFragment settings = (SettingsFragment) open(main, "Settings");
        // The current value is read first, so the check holds whichever way vibration started.
        boolean vibrate = KeyCutApplication.getPrefs().vibrate();

        tap(list(settings), "pref_enable_vibrate");
        // The tap must land in keycut_preferences and also show through the provider that presses
        // read.
        assertEquals(!vibrate, app.getSharedPreferences("keycut_preferences", Context.MODE_PRIVATE)
                .getBoolean("pref_enable_vibrate", vibrate));
        assertEquals(!vibrate, KeyCutApplication.getPrefs().vibrate());

        // turning the screen on and keeping it on exclude each other
        tap(list(settings), "pref_turn_screen_on");
        assertTrue(KeyCutApplication.getPrefs().turnScreenOn());
        // Turning the screen on disables the keep-screen-on row.
        assertFalse(settings.findPreference("pref_disable_screen_off").isEnabled());
    }

    /** Advanced: locked, both options are off and any tap offers the unlocker; unlocked, force global still needs a system app, whose entry opens the store page. */
    @Test
    public void advancedNeedsTheUnlockerThenASystemApp() {
        ActivityController<KeyCutActivity> controller = Robolectric.buildActivity(KeyCutActivity.class).setup();
        AdvancedSettingsFragment advanced = (AdvancedSettingsFragment) open(controller.get(), "Advanced");
        Preference forceGlobal = advanced.findPreference("pref_force_global");
        Preference ignorePresses = advanced.findPreference("pref_ignore_presses");
        assertFalse(forceGlobal.isEnabled());
        assertFalse(ignorePresses.isEnabled());
        assertEquals("Requires the unlocker", ignorePresses.getSummary().toString());
        // While the unlocker is missing, tapping the system-app row shows the unlocker dialog.
        tap(list(advanced), "pref_system_app");
        assertEquals("Unlocker needed", dialogTitle());

        installUnlocker();
        // Pausing and resuming makes the fragment check again for the newly installed unlocker.
        controller.pause().resume();
        assertTrue(ignorePresses.isEnabled());
        assertFalse(forceGlobal.isEnabled());
        assertEquals("Requires the app installed as a system app", forceGlobal.getSummary().toString());
        tap(list(advanced), "pref_system_app");
        // With the unlocker present, the system-app row opens the store page as an ACTION_VIEW
        // intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
    }

    /** The older settings screen binds a press through the older picker (ACTION_LIST), and opens the root options. */
    @Test
    public void olderSettingsBindAPressThroughTheOlderPicker() {
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        tap(settings.getListView(), "pref_2_press");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The older screen starts its picker with request code 691.
        assertEquals(691, pick.requestCode);
        assertEquals(ActionPicker.class.getName(),
                app.getPackageManager().resolveActivity(pick.intent, 0).activityInfo.name);

        ActionPicker picker = Robolectric.buildActivity(ActionPicker.class, pick.intent).setup().get();
        // the apps page comes first: None, Application, Activity, Shortcut, Search
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        idle();
        // Robolectric does not pass results between activities built separately, so the picker's
        // result is handed back by hand.
        settings.onActivityResult(pick.requestCode, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();
        // Choosing Search stores three things for slot 2: the action, the broadcast flag and the
        // label. The row's title then shows the label.
        assertEquals("com.cynebex.actions.keycut.SEARCH", prefs.getAction("2"));
        assertTrue(prefs.isBroadcast("2"));
        assertEquals("Search", prefs.getLabel("2"));
        assertEquals("Search", settings.findPreference("pref_2_press").getTitle().toString());

        // a locked entry answers with its own code, and the settings offer the unlocker
        settings.onActivityResult(691, 83351337, null);
        assertEquals("Unlocker needed", dialogTitle());

        tap(settings.getListView(), "experimental_prefs");
        assertEquals(KeyCutExperimentalSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    /** The media app is picked among the media-button receivers and stored where the play/pause actions read it. */
    @Test
    public void mediaAppIsPickedAmongTheMediaButtonReceivers() throws Exception {
        // Registers a receiver with an ACTION_MEDIA_BUTTON filter, so the media-app picker lists
        // it among the media-button receivers.
        ComponentName player = new ComponentName("org.example.player", "org.example.player.MediaButtons");
        shadowOf(app.getPackageManager()).addReceiverIfNotPresent(player);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(player, new IntentFilter(Intent.ACTION_MEDIA_BUTTON));
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        tap(settings.getListView(), "pref_media_app");
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        // The media-app picker uses request code 2831.
        assertEquals(2831, pick.requestCode);

        ActivityPicker receivers = Robolectric.buildActivity(ActivityPicker.class, pick.intent).setup().get();
        int row = 0;
        while (!((PackageItemInfo) receivers.getListAdapter().getItem(row)).packageName.equals("org.example.player")) row++;
        shadowOf(receivers.getListView()).performItemClick(row);
        settings.onActivityResult(pick.requestCode, shadowOf(receivers).getResultCode(), shadowOf(receivers).getResultIntent());

        // The choice is stored as an intent URI, and parsing it gives back the media-button action
        // and the chosen component.
        Intent stored = Intent.parseUri(KeyCutApplication.getPrefs().getMediaApp(), 0);
        assertEquals(Intent.ACTION_MEDIA_BUTTON, stored.getAction());
        assertEquals(player, stored.getComponent());
        assertEquals(KeyCutApplication.getPrefs().getMediaAppLabel(), settings.findPreference("pref_media_app").getSummary().toString());
    }

    @Test
    public void uninstallAsksTheSystemToRemoveTheApp() {
        KeyCutSettings settings = Robolectric.buildActivity(KeyCutSettings.class).setup().get();
        tap(settings.getListView(), "pref_uninstall");
        // Runs main-looper tasks for up to a second, because the uninstall request may be posted
        // with a delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        Intent delete = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, delete.getAction());
        // The delete intent names the app's own package as a package: URI.
        assertEquals("package:com.cynebex.keycut", delete.getDataString());
    }

    /** Root options: locked they offer only the unlocker; unlocked without su nothing can be made a system app. */
    @Test
    public void experimentalSettingsNeedTheUnlockerThenRoot() {
        ActivityController<KeyCutExperimentalSettings> controller = Robolectric.buildActivity(KeyCutExperimentalSettings.class).setup();
        KeyCutExperimentalSettings settings = controller.get();
        Preference root = settings.findPreference("pref_root_system");
        Preference delete = settings.findPreference("pref_delete_system");
        CheckBoxPreference forceGlobal = (CheckBoxPreference) settings.findPreference("pref_force_global");
        assertFalse(delete.isEnabled());
        assertFalse(forceGlobal.isEnabled());
        assertEquals("Requires the unlocker", forceGlobal.getSummary().toString());
        tap(settings.getListView(), "pref_root_system");
        assertEquals("Unlocker needed", dialogTitle());

        installUnlocker();
        controller.pause().resume();
        // Even with the unlocker installed, without su the root row is disabled and says why.
        // Delete and force global stay off as well.
        assertFalse(root.isEnabled());
        assertEquals("Needs root: su was not found", root.getSummary().toString());
        assertFalse(delete.isEnabled());
        assertFalse(forceGlobal.isEnabled());
    }

    /**
     * Installs a package named PlayStoreUtils.UNLOCKER_PACKAGE in the shadow package manager.
     * Screens see it only after they check again, for example on resume.
     */
    private void installUnlocker() {
        PackageInfo unlocker = new PackageInfo();
        unlocker.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        unlocker.applicationInfo = new ApplicationInfo();
        unlocker.applicationInfo.packageName = PlayStoreUtils.UNLOCKER_PACKAGE;
        shadowOf(app.getPackageManager()).installPackage(unlocker);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless the latest dialog is showing, then reads its title and dismisses it.
     */
    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String title = shadowOf(dialog).getTitle().toString();
        dialog.dismiss();
        return title;
    }

    /**
     * PreferenceFragment lists its rows in the view with id android.R.id.list.
     */
    private static ListView list(PreferenceFragment screen) {
        return (ListView) screen.getView().findViewById(android.R.id.list);
    }

    /** Taps the preference row with this key. */
    private static void tap(ListView rows, String key) {
        // Each adapter item is a Preference, so the row is matched by its key. If no row has the
        // key, the test fails with that key named.
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(rows).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    private static Object open(KeyCutActivity main, String title) {
        // Counts only the drawer's items, but clicks position i + 1, because the drawer list has a
        // header row in front of them. The screen is then read from frame_container through the
        // framework fragment manager.
        for (int i = 0; i < main.getNavDrawerAdapter().getCount(); i++) {
            if (title.equals(((AwesomeDrawerActivity.Item) main.getNavDrawerAdapter().getItem(i)).getTitle())) {
                shadowOf(main.getDrawerList()).performItemClick(i + 1);
                idle();
                return main.getFragmentManager().findFragmentById(R.id.frame_container);
            }
        }
        throw new AssertionError("no drawer row " + title);
    }
}
