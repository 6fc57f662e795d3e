/*
 * Drives KeyCutActivity and FeatureActivity under Robolectric to check the main screen. It covers
 * the drawer rows for each switch category, the intents for the help and buy pages, the Bluetooth
 * rows when no key is stored, and the first-run disclosure, email alert and SOS reminder dialogs.
 * setUp turns the random SOS reminder off in the app's preferences file before each test, so only
 * the test that wants the reminder turns it back on. Every test builds a fresh activity. Most
 * tests then tap drawer rows through open, which uses SosJobTest's drawer helpers and returns
 * whatever fragment fills the frame container, so most checks are type checks on that result.
 * Dialogs are posted to the main looper, so idle runs that queue before a dialog is looked up by
 * its tag.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.fragments.ScanBLEFragmentThreeStatus;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.fragments.AdvancedSettingsFragment;
import com.cynebex.keycut.fragments.BTShortPressFragment;
import com.cynebex.keycut.fragments.EmailAlertFragment;
import com.cynebex.keycut.fragments.KidsShortPressFragment;
import com.cynebex.keycut.fragments.LongPressFragment;
import com.cynebex.keycut.fragments.SOSAlertFragment;
import com.cynebex.keycut.fragments.SOS_fragment;
import com.cynebex.keycut.fragments.SettingsFragment;
import com.cynebex.keycut.fragments.WalkWithMeContact_fragment;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The main screen: the drawer's items per switch category, each opening its screen or flow; the first-run prompts. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenJobTest {
    /**
     * The drawer titles expected while the M switch category is active, in display order.
     * assertEquals on two lists also compares order, so a reordered drawer fails too.
     */
    private static final List<String> M_SWITCH = Arrays.asList("Long press", "SOS", "Walk with me", "My cards", "Settings",
            "Advanced", "Sign in", "Help & FAQ", "Buy a switch", "Unlock");
    /**
     * The tests expect these titles for both the BT category and the kids category, so the same
     * list is checked after each of those two taps.
     */
    private static final List<String> BT_SWITCH = Arrays.asList("Short press", "SOS", "Walk with me", "My cards", "Settings",
            "BT switch", "Track my switch", "Misplaced switches", "Sign in", "Help & FAQ", "Buy a switch", "Unlock");
    private Application app;
    /**
     * The app's own preferences file, read back after taps to see what the screens stored, such as
     * activeCategory and the first-run flags.
     */
    private SharedPreferences prefs;

    @BeforeClass
    public static void server() {
        // TestServer.get() runs once for the whole class, before any activity in these tests is
        // built.
        TestServer.get();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Gives every MediaPlayer data source a media info of 1000 ms length and no preparation
        // delay, so the shadow player has an entry for any sound the screens load.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The same file name is used by every test here, so a value written in setUp is what the
        // activity reads when it starts.
        prefs = app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        // the SOS reminder comes up at random on one start in five; this user said "don't remind"
        prefs.edit().putBoolean("sos_alert_option", false).commit();
    }

    @Test
    public void categorySwitchChangesTheDrawerAndEachItemOpensItsScreen() {
        // setup() takes the activity through create, start and resume, so the drawer is built.
        // With no activeCategory stored, it opens on the M list.
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        assertEquals(M_SWITCH, SosJobTest.drawer(main));
        assertTrue(open(main, "Long press") instanceof LongPressFragment);
        assertTrue(open(main, "SOS") instanceof SOS_fragment);
        assertTrue(open(main, "Walk with me") instanceof WalkWithMeContact_fragment);
        assertTrue(open(main, "Settings") instanceof SettingsFragment);
        assertTrue(open(main, "Advanced") instanceof AdvancedSettingsFragment);

        // Tapping the BT category text rebuilds the drawer and stores the category's value under
        // activeCategory, which a later start reads (btRowsWithoutKeys presets that value).
        main.findViewById(R.id.txtv_btmSwitchtext).performClick();
        assertEquals(BT_SWITCH, SosJobTest.drawer(main));
        assertEquals(BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), prefs.getInt("activeCategory", -1));
        assertTrue(open(main, "Short press") instanceof BTShortPressFragment);

        // The kids category shows the same titles as BT, so a title alone does not tell which
        // fragment a row opens.
        main.findViewById(R.id.txtv_kidsmSwitchtext).performClick();
        assertEquals(BT_SWITCH, SosJobTest.drawer(main));
        // the same first row again, now for the kids' switch
        assertTrue(open(main, "Short press") instanceof KidsShortPressFragment);

        // Going back to M shows the shorter list again, so the drawer is replaced on each switch,
        // not appended to.
        main.findViewById(R.id.txtv_mswitchtext).performClick();
        assertEquals(M_SWITCH, SosJobTest.drawer(main));
    }

    @Test
    public void helpAndBuyOpenTheirPagesWithZoneAndOsType() {
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        // getNextStartedActivity pops the oldest queued start. Popping this one first lets the
        // next two pops return the help and buy intents.
        shadowOf(main).getNextStartedActivity(); // the permission request of the first start
        // no location fix here: only the time zone goes with the page
        String query = "?zone=" + TimeZone.getDefault().getID() + "&ostype=1";

        open(main, "Help & FAQ");
        // The page is opened as an ACTION_VIEW intent whose data string is the page address with
        // the query appended.
        Intent help = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("https://vendor.example/app/help.php" + query, help.getDataString());
        open(main, "Buy a switch");
        assertEquals("https://vendor.example/app/buy.php" + query, shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Track and Misplaced with no key stored only say so; the BT switch row opens the scan screen. */
    @Test
    public void btRowsWithoutKeys() {
        // Set before the activity is built, so anything the screen reads while starting already
        // sees Bluetooth LE as present.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // Presetting the category makes the activity open on the BT drawer with no tap on the
        // category text.
        prefs.edit().putInt("activeCategory", BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()).commit();
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        // The fragment on screen before the keyless rows are tapped.
        Object shown = open(main, "Short press");

        // Fragments compare by identity here, so equality means the tap replaced nothing in the
        // frame container and only raised the toast.
        assertEquals(shown, open(main, "Track my switch"));
        assertEquals("No switch is connected", ShadowToast.getTextOfLatestToast());
        assertEquals(shown, open(main, "Misplaced switches"));
        assertEquals("No switch is misplaced", ShadowToast.getTextOfLatestToast());
        assertTrue(open(main, "BT switch") instanceof ScanBLEFragmentThreeStatus);
    }

    /** FeatureActivity keeps the disclosure up until its box is ticked; Next goes on to the main screen. */
    @Test
    public void featureScreenHoldsTheDisclosureUntilAccepted() {
        FeatureActivity feature = Robolectric.buildActivity(FeatureActivity.class).setup().get();
        idle();
        // The disclosure is looked up through the support fragment manager by its tag, after idle
        // has run the posted show.
        DialogFragment disclosure = (DialogFragment) feature.getSupportFragmentManager().findFragmentByTag("DisclosureFragment");
        View box = disclosure.getView();

        // With the box unticked, Continue only shows the privacy_not_read toast and the dialog
        // stays up.
        box.findViewById(R.id.btn_continue).performClick();
        assertEquals(app.getString(R.string.privacy_not_read), ShadowToast.getTextOfLatestToast());
        assertTrue(disclosure.getDialog().isShowing());
        ((CheckBox) box.findViewById(R.id.cheboxAccept)).setChecked(true);
        box.findViewById(R.id.btn_continue).performClick();
        // Acceptance is stored under disclosure_t_and_c, and the dialog closes only on this second
        // Continue.
        assertTrue(prefs.getBoolean("disclosure_t_and_c", false));
        assertFalse(disclosure.getDialog().isShowing());

        // Next starts KeyCutActivity, finishes this activity and stores
        // is_feature_activity_viewed.
        feature.findViewById(R.id.nextButton).performClick();
        assertEquals(KeyCutActivity.class.getName(), shadowOf(feature).getNextStartedActivity().getComponent().getClassName());
        assertTrue(feature.isFinishing());
        assertTrue(prefs.getBoolean("is_feature_activity_viewed", false));

        // A second start, after both flags are stored, shows no disclosure.
        FeatureActivity again = Robolectric.buildActivity(FeatureActivity.class).setup().get();
        idle();
        assertNull(again.getSupportFragmentManager().findFragmentByTag("DisclosureFragment"));
    }

    /** First start with the permissions granted: the email alert asks for the terms, then registration runs. */
    @Test
    public void emailAlertOnTheFirstStartNeedsTheTermsThenRegisters() throws Exception {
        // With these three permissions granted and overlays allowed, the first start goes on to
        // the email alert instead of stopping at requests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
                Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowSettings.setCanDrawOverlays(true);
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        idle();
        // The email alert is in the framework fragment manager, not the support one.
        EmailAlertFragment alert = (EmailAlertFragment) main.getFragmentManager().findFragmentByTag("EmailAlertFragment");
        // The count reads 1 after this first show; the default of -1 shows the key was unset
        // before.
        assertEquals(1, prefs.getInt("email_alert_show_count", -1));
        View box = alert.getView();
        ((EditText) box.findViewById(R.id.edtEmail)).setText("ann@example.org");

        // Submitting before the terms box is ticked shows the accept_terms_condition toast and
        // leaves the dialog open.
        box.findViewById(R.id.submit).performClick();
        assertEquals(app.getString(R.string.accept_terms_condition), ShadowToast.getTextOfLatestToast());
        assertTrue(alert.getDialog().isShowing());
        ((CheckBox) box.findViewById(R.id.cheboxAccept)).setChecked(true);
        box.findViewById(R.id.submit).performClick();
        // idle runs the dismissal and the broadcast it sends before the checks below.
        idle();

        assertTrue(prefs.getBoolean("is_user_accept_terms_and_conditions", false));
        assertFalse(alert.isAdded());
        // its dismissal broadcast reaches the main screen, which sends the silent registration
        for (int i = 0; i < 100 && !prefs.getBoolean("skip_success", false); i++) Thread.sleep(50);
        assertTrue(prefs.getBoolean("skip_success", false));

        // A later start, with the terms accepted and the alert shown once, shows no email alert.
        KeyCutActivity next = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        idle();
        assertNull(next.getFragmentManager().findFragmentByTag("EmailAlertFragment"));
    }

    /** The SOS reminder: "skip" only closes it, "don't remind" turns it off for good. */
    @Test
    public void sosReminderDontRemindTurnsItOff() {
        // The activity is built while the option is still false, so no random reminder opens
        // during setup. The option is then turned on so the skip case can show that it stays on.
        KeyCutActivity main = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        prefs.edit().putBoolean("sos_alert_option", true).commit();

        SOSAlertFragment skip = showSosAlert(main);
        skip.getView().findViewById(R.id.rb_skip).performClick();
        skip.getView().findViewById(R.id.submit).performClick();
        idle();
        assertFalse(skip.isAdded());
        // The default passed here is false, so reading true proves the stored value is still on
        // after skip.
        assertTrue(prefs.getBoolean("sos_alert_option", false));

        SOSAlertFragment dontRemind = showSosAlert(main);
        dontRemind.getView().findViewById(R.id.rb_dont_remind).performClick();
        dontRemind.getView().findViewById(R.id.submit).performClick();
        // The default here is true, so reading false can only come from the stored value written
        // by "don't remind".
        assertFalse(prefs.getBoolean("sos_alert_option", true));
    }

    /** As KeyCutActivity.showSOSAlert shows it on its one-in-five pick. */
    private static SOSAlertFragment showSosAlert(KeyCutActivity main) {
        SOSAlertFragment alert = new SOSAlertFragment();
        // The dialog goes into the framework fragment manager under the same tag that the
        // activity's lookups use.
        alert.show(main.getFragmentManager(), "SOSAlertFragment");
        // idle runs the show so getView() is no longer null when the caller looks up the buttons.
        idle();
        return alert;
    }

    private static void idle() {
        // Runs every task queued on the main looper without moving its clock forward, so delayed
        // tasks stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the drawer row with this title (list row 0 is the header); what fills the screen then. */
    private static Object open(KeyCutActivity main, String title) {
        // Fails with the title as the message when the row is missing, instead of clicking the
        // wrong row.
        assertTrue(title, SosJobTest.drawer(main).contains(title));
        SosJobTest.clickDrawer(main, title);
        // The frame container may hold either a support fragment or a framework one:
        // BTShortPressFragment, for example, is found through getFragmentManager elsewhere. The
        // support manager is tried first, then the framework one. The method returns null if
        // neither holds a fragment.
        Object frag = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        return frag != null ? frag : main.getFragmentManager().findFragmentById(R.id.frame_container);
    }
}
