/*
 * Binds actions to presses the way a user does. A press row on a preference screen starts
 * ActionPickerTabs for a result, the test taps an entry in the picker's grid, and returnResult
 * hands the picker's result intent back to KeyCutActivity. The test then checks what
 * KeyCutSettingsProvider stored and what the row shows. Other tests build a picker directly from
 * an intent carrying CORE_KEY, the preference key being bound, and check its result intent,
 * dialogs and permission requests without a press screen. findEntry and tapEntry look an entry up
 * by its label across the first five tabs of the picker's ViewPager. tapPress checks the request
 * code and target class of the picker start.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cynebex.actions.ActionPicker;
import com.cynebex.actions.ActionPickerTabs;
import com.cynebex.actions.ActivityPicker;
import com.cynebex.actions.AddActionAdapter;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.fragments.BTShortPressFragment;
import com.cynebex.keycut.fragments.LongPressFragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Binding an action to a press: press screen → ActionPickerTabs → label, action and flag saved and shown. */
@RunWith(RobolectricTestRunner.class)
public class PressBindingJobTest {
    /**
     * The extra that names the preference key the picker binds, such as btpref_2_press or
     * pref_long1_press.
     */
    private static final String CORE_KEY = "com.cynebex.actions.keycut.extra.CORE_KEY";
    private Application app;

    @BeforeClass
    public static void server() {
        // the picker's partner-services tab, built beside the system tab, asks the server
        TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the SOS reminder comes up at random on one start in five; this user said "don't remind"
        app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE).edit()
                .putBoolean("sos_alert_option", false).commit();
    }

    @Test
    public void flashlightPickedForShortPress2IsSavedAndShown() {
        // With the flash feature present and CAMERA already granted, the flashlight entry binds at
        // once; flashlightWaitsForTheCameraGrant covers the case where the grant is missing.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();

        // From Android O the wired switch has no short presses: the BT switch's are bound here.
        main.findViewById(R.id.txtv_btmSwitchtext).performClick();
        // Position 1 is the first item below the drawer header, Short press in the BT list.
        shadowOf(main.getDrawerList()).performItemClick(1);
        idle();
        // The BT press screen is in the framework fragment manager, so it is looked up there.
        BTShortPressFragment screen = (BTShortPressFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
        ShadowActivity.IntentForResult pick = tapPress(main, screen, "btpref_2_press");
        assertEquals("btpref_2_press", pick.intent.getStringExtra(CORE_KEY));

        ActionPickerTabs picker = picker(pick.intent);
        tapEntry(picker, "Flashlight");
        // The picker's result goes back to the main screen, which stores the binding and refreshes
        // the row.
        returnResult(main, pick, picker);

        KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();
        // BT bindings are read with the press number alone, through the BT getters. The flashlight
        // is stored as a broadcast action.
        assertEquals("com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", prefs.getBTAction("2"));
        assertTrue(prefs.isBTBroadcast("2"));
        assertEquals("Flashlight", prefs.getBTLabel("2"));
        assertEquals("Flashlight", screen.findPreference("btpref_2_press").getTitle().toString());
        // Binding also writes an icon into the files directory, named after the preference key.
        assertTrue(new File(app.getFilesDir(), "btpref_2_press.png").exists());
    }

    /** A long press gets an app's direct-dial shortcut: the picker waits for CALL_PHONE, and it is saved as a plain CALL intent. */
    @Test
    public void directDialShortcutForALongPressWaitsForTheCallPermission() {
        // The package manager gets an activity that answers ACTION_CREATE_SHORTCUT, so the
        // Shortcut entry's app chooser has a shortcut maker to list.
        ComponentName dialer = new ComponentName("org.example.contacts", "org.example.contacts.DirectDial");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(dialer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(dialer, new IntentFilter(Intent.ACTION_CREATE_SHORTCUT));
        // the drawer opens on the wired switch's long presses
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        idle();
        // No category tap is made, because the first screen of the default category is the
        // long-press screen.
        LongPressFragment screen = (LongPressFragment) main.getFragmentManager().findFragmentById(R.id.frame_container);
        ShadowActivity.IntentForResult pick = tapPress(main, screen, "pref_long1_press");

        ActionPickerTabs picker = picker(pick.intent);
        // This entry is offered only when the key being bound is a long press.
        assertTrue(entryShown(picker, "Restart KeyCut")); // long presses only
        tapEntry(picker, "Shortcut");
        // The Shortcut entry starts an app chooser for a result, and the chooser is then built as
        // its own activity.
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        ActivityPicker apps = Robolectric.buildActivity(ActivityPicker.class, chooser.intent).setup().get();
        // Row 0 is taken to be the registered shortcut maker; the component check below proves it
        // was.
        shadowOf(apps.getListView()).performItemClick(0);
        shadowOf(picker).receiveResult(chooser.intent, Activity.RESULT_OK, shadowOf(apps).getResultIntent());

        // Once the chooser returns, the picker starts the chosen activity with
        // ACTION_CREATE_SHORTCUT to get the shortcut itself.
        ShadowActivity.IntentForResult create = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(dialer, create.intent.getComponent());
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
        // The shortcut's intent uses CALL_PRIVILEGED with a tel: number, which is what makes the
        // picker ask for CALL_PHONE before finishing.
        Intent call = new Intent("android.intent.action.CALL_PRIVILEGED", Uri.parse("tel:5551234"));
        shadowOf(picker).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, call).putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum"));

        // The picker stays open while the permission request is pending.
        assertFalse(picker.isFinishing());
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        // Robolectric does not answer permission requests by itself, so the grant result is
        // delivered by hand.
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        returnResult(main, pick, picker);

        KeyCutSettingsProvider prefs = KeyCutApplication.getPrefs();
        // The stored intent URI has its action changed to plain CALL, and the shortcut name is
        // stored as a label extra.
        assertEquals("tel:5551234#Intent;action=android.intent.action.CALL;S.com.cynebex.actions.keycut.extra.SHORTCUT_LABEL=Mum;end",
                prefs.getAction("long1"));
        assertFalse(prefs.isBroadcast("long1"));
        assertEquals("Mum", screen.findPreference("pref_long1_press").getTitle().toString());
    }

    /** Locked, root-only and system-permission entries explain themselves in a dialog and bind nothing. */
    @Test
    public void entriesThatCannotRunHereSayWhyAndBindNothing() {
        // The picker is built directly, with no press screen behind it.
        ActionPickerTabs picker = picker(new Intent(app, ActionPickerTabs.class).putExtra(CORE_KEY, "pref_3_press"));

        // Each tap shows a dialog with the reason. dialogTitle dismisses it, so the next check
        // needs a newly shown dialog.
        tapEntry(picker, "Switch key mode");
        assertEquals("Unlocker needed", dialogTitle());
        tapEntry(picker, "Screenshot");
        assertEquals("Root needed", dialogTitle());
        tapEntry(picker, "Reboot");
        assertEquals("Permission missing", dialogTitle());

        assertFalse(picker.isFinishing());
        // No result intent is set, so nothing would be bound on return.
        assertNull(shadowOf(picker).getResultIntent());
    }

    /** SOS and walk with me are bound and open their contact screens; "None" unbinds. */
    @Test
    public void sosAndWalkWithMeOpenTheirSetupAndNoneClears() {
        ActionPickerTabs sos = picker(new Intent(app, ActionPickerTabs.class).putExtra(CORE_KEY, "pref_4_press"));
        tapEntry(sos, "SOS");
        // The SOS entry starts BlankContainner for the contact setup and also sets a result
        // carrying the SOS action.
        assertEquals(BlankContainner.class.getName(), shadowOf(sos).getNextStartedActivity().getComponent().getClassName());
        assertEquals("com.cynebex.actions.keycut.SOS",
                shadowOf(sos).getResultIntent().getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));

        // A fresh picker is built for each entry, each with the same key.
        ActionPickerTabs walk = picker(new Intent(app, ActionPickerTabs.class).putExtra(CORE_KEY, "pref_4_press"));
        tapEntry(walk, "Walk with me");
        assertEquals(BlankContainnerWalkWithMe.class.getName(), shadowOf(walk).getNextStartedActivity().getComponent().getClassName());

        ActionPickerTabs none = picker(new Intent(app, ActionPickerTabs.class).putExtra(CORE_KEY, "pref_4_press"));
        tapEntry(none, "None");
        Intent cleared = shadowOf(none).getResultIntent();
        // None returns empty strings for both the action and the label, which clears the binding.
        assertEquals("", cleared.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));
        assertEquals("", cleared.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL"));
    }

    /** Flashlight without the camera grant asks for it and binds once it is granted. */
    @Test
    public void flashlightWaitsForTheCameraGrant() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // CAMERA is not granted here, unlike in the first test, so the tap triggers a request.
        ActionPickerTabs picker = picker(new Intent(app, ActionPickerTabs.class).putExtra(CORE_KEY, "pref_5_press"));
        tapEntry(picker, "Flashlight");

        assertFalse(picker.isFinishing());
        ShadowActivity.PermissionsRequest ask = shadowOf(picker).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        picker.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});

        // Once the grant arrives, the picker sets RESULT_OK with the Flashlight label.
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Flashlight", shadowOf(picker).getResultIntent().getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL"));
    }

    /** The older picker stays open behind the app chooser its "Application" entry starts, then returns the app. */
    @Test
    public void olderPickerWaitsForTheAppChooser() {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        // A MAIN/LAUNCHER filter makes the added activity a launchable app that the chooser lists.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, launcher);
        // The older ActionPicker, started with ACTION_LIST, shows its entries in an AlertDialog,
        // not in tabs.
        ActionPicker picker = Robolectric.buildActivity(ActionPicker.class,
                new Intent("com.cynebex.actions.keycut.ACTION_LIST")).setup().get();
        // None, then Application
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idle();

        assertFalse(picker.isFinishing());
        ShadowActivity.IntentForResult chooser = shadowOf(picker).getNextStartedActivityForResult();
        // The older picker starts the chooser with request code 414.
        assertEquals(414, chooser.requestCode);
        ActivityPicker apps = Robolectric.buildActivity(ActivityPicker.class, chooser.intent).setup().get();
        int row = 0;
        while (!((PackageItemInfo) apps.getListAdapter().getItem(row)).packageName.equals("org.example.maps")) row++;
        shadowOf(apps.getListView()).performItemClick(row);
        // callOnActivityResult delivers the chooser's result straight to the picker's
        // onActivityResult.
        shadowOf(picker).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, shadowOf(apps).getResultIntent());

        assertTrue(picker.isFinishing());
        // The result intent returned carries the chosen app's component.
        assertEquals(maps, shadowOf(picker).getResultIntent().getComponent());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the press row with this key on the press screen; the picker it starts. */
    private static ShadowActivity.IntentForResult tapPress(KeyCutActivity main, PreferenceFragment screen, String key) {
        // A PreferenceFragment shows its rows in a ListView with the id android.R.id.list.
        ListView rows = (ListView) screen.getView().findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The adapter's items are Preference objects, matched here by key.
            if (key.equals(((Preference) adapter.getItem(i)).getKey())) {
                shadowOf(rows).performItemClick(i);
                ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
                // The press screen starts the picker with request code 691.
                assertEquals(691, pick.requestCode);
                assertEquals(ActionPickerTabs.class.getName(), pick.intent.getComponent().getClassName());
                return pick;
            }
        }
        // Reached only when no row has this key.
        throw new AssertionError("no press row " + key);
    }

    private static ActionPickerTabs picker(Intent intent) {
        ActionPickerTabs picker = Robolectric.buildActivity(ActionPickerTabs.class, intent).setup().get();
        // idle lets the pager's tab fragments attach before the picker is used.
        idle();
        return picker;
    }

    private static void returnResult(KeyCutActivity main, ShadowActivity.IntentForResult pick, ActionPickerTabs picker) {
        // The result is forwarded only after checking that the picker finished with RESULT_OK.
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        String title = shadowOf(dialog).getTitle().toString();
        // Dismissing the dialog means the isShowing check in the next call passes only if a new
        // dialog was shown.
        dialog.dismiss();
        return title;
    }

    private static boolean entryShown(ActionPickerTabs picker, String label) {
        return findEntry(picker, label) != null;
    }

    /** Taps the picker entry with this label, on whichever tab holds it. */
    private static void tapEntry(ActionPickerTabs picker, String label) {
        Object[] at = findEntry(picker, label);
        if (at == null) throw new AssertionError("no picker entry " + label);
        ((GridView) at[0]).performItemClick(null, (Integer) at[1], (Integer) at[1]);
        idle();
    }

    private static Object[] findEntry(ActionPickerTabs picker, String label) {
        ViewPager pager = (ViewPager) picker.findViewById(R.id.pager);
        // tab 5 (partner services) loads from the network; the built-in entries are on tabs 0-4
        for (int page = 0; page < 5; page++) {
            // Switches tabs without animation, then idle lets that page's fragment build its grid.
            pager.setCurrentItem(page, false);
            idle();
            // Loops over every fragment in the support manager, not only the current page's, so an
            // entry may be found on a neighbouring page that is already built. Fragments without a
            // view are skipped.
            for (Fragment f : picker.getSupportFragmentManager().getFragments()) {
                if (f.getView() == null) continue;
                GridView grid = (GridView) f.getView().findViewById(com.cynebex.utils.R.id.gridView);
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    AddActionAdapter.ListItem item = (AddActionAdapter.ListItem) grid.getAdapter().getItem(i);
                    // contentEquals compares the label against the item's CharSequence text. The
                    // first match returns the grid and the position.
                    if (item.text != null && label.contentEquals(item.text)) return new Object[] {grid, i};
                }
            }
        }
        // Returned when no grid on tabs 0 to 4 has the label.
        return null;
    }
}
