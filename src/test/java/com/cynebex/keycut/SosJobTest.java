package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.ListView;

import com.cynebex.common.SendSMS;
import com.cynebex.common.TestServer;
import com.cynebex.server.KeyCutServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** SOS and walk with me started by a press, and stopped from the drawer, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class SosJobTest {
    static final String CONTACTS = "[{\"name\":\"Ravi\",\"phno\":\"5550001\"},{\"name\":\"Mina\",\"phno\":\"5550002\"}]";
    private static KeyCutServer server;
    private KeyCutApplication app;
    private SharedPreferences prefs;
    private int before;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        before = server.records().size();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(12.5);
        here.setLongitude(77.25);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Runs the main looper until the workers' replies have done what is awaited (10 s at most). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        boolean ok = done.getAsBoolean();
        for (int i = 0; i < 200 && !ok; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            ok = done.getAsBoolean();
        }
        assertTrue(ok);
    }

    /** What the server acted on since the count given. */
    static List<String> newRecords(int before) {
        List<String> all = TestServer.get().records();
        return all.subList(before, all.size());
    }

    /** The titles of the drawer's rows. */
    public static List<String> drawer(KeyCutActivity activity) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < activity.getNavDrawerAdapter().size(); i++) {
            titles.add(activity.getNavDrawerAdapter().getTitle(i));
        }
        return titles;
    }

    /** Taps the drawer row with this title. */
    public static void clickDrawer(KeyCutActivity activity, String title) {
        ListView list = activity.getDrawerList();
        list.performItemClick(null, drawer(activity).indexOf(title) + 1, 0); // row 0 is the header
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(String action) {
        KeyCutApplication.getPrefs().setPreference("pref_1_press", "label", action, true);
        KeyCutApplication.checkSetting("1"); // where MediaButtonReceiver hands a single press
    }

    /** The saved services: one SOS-type service, "Ambulance", with these contacts. */
    private static String ambulance(String contacts) {
        return "[{\"msserviceid\":1,\"name\":\"Ambulance\",\"detaildesc\":\"SEND AN AMBULANCE\","
                + "\"msservicetypeid\":1,\"sosContactList\":" + contacts + "}]";
    }

    private String trackUrl() {
        return "http://127.0.0.1:" + server.port() + "/track/" + prefs.getString("track_key", null);
    }

    /** A press bound to SOS starts an SOS (/temp/sos) whose message reaches each contact; the drawer then offers "Stop SOS". */
    @Test
    public void sosPressStartsTrackingAndTheDrawerOffersStop() throws Exception {
        prefs.edit().putString("sos_contact", CONTACTS).putString("sos_message", "HELP ME")
                .putString("sos_own_name", "Asha").putString("sos_own_mobile_number", "9876500000").commit();
        press("com.cynebex.actions.keycut.SOS");
        waitFor(() -> prefs.contains("track_key"));
        assertTrue(prefs.getBoolean("isSOS", false));
        String text = "HELP ME Track me live: " + trackUrl() + " -from Asha (9876500000)";
        assertTrue(newRecords(before).contains("SMS to 5550001: " + text));
        assertTrue(newRecords(before).contains("SMS to 5550002: " + text));

        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        assertTrue(drawer(activity).contains("Stop SOS"));
        assertFalse(drawer(activity).contains("SOS"));
    }

    /** Without saved contacts an SOS press sends nothing and says so. */
    @Test
    public void sosWithoutContactsAsksForThem() throws Exception {
        press("com.cynebex.actions.keycut.SOS");
        assertEquals(app.getString(R.string.sos_save_alert), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertFalse(prefs.contains("track_key"));
        assertFalse(prefs.getBoolean("isSOS", false));
    }

    /** A service SOS on a phone with no mobile network sends nothing and says why. */
    @Test
    public void serviceSosWithoutAMobileNetworkSaysSo() throws Exception {
        prefs.edit().putString("total_service_pref", ambulance("[{\"name\":\"Desk\",\"phno\":\"5550101\"}]")).commit();
        press("com.cynebex.actions.keycut.SERVICE.1.1");
        assertEquals("No mobile network found, so the SOS can't be sent by SMS", ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        assertTrue(sentSms() == null);
    }

    /**
     * A press bound to an SOS-type service (SERVICE.1.&lt;id&gt;) texts that service's contacts, through
     * SendSMS, the SOS message with the track link; with no track link (a reply other than "200") the text
     * falls back to the service's description and a map link.
     */
    @Test
    public void serviceSosTextsItsContactsTheTrackLink() throws Exception {
        prefs.edit().putString("total_service_pref", ambulance("[{\"name\":\"Desk\",\"phno\":\"5550101\"},{\"name\":\"Ravi\",\"phno\":\"5550001\"}]")).commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Airtel");
        press("com.cynebex.actions.keycut.SERVICE.1.1");
        waitFor(() -> sentSms() != null);
        Intent sms = sentSms();
        assertEquals("I AM IN DANGER!!\nTrack me live: " + trackUrl(), sms.getStringExtra("sms_message"));

        Robolectric.buildIntentService(SendSMS.class, sms).create().handleIntent();
        ShadowSmsManager.TextSmsParams last = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5550001", last.getDestinationAddress()); // the second contact is texted last
        assertEquals(sms.getStringExtra("sms_message"), last.getText());

        shadowOf(app).clearStartedServices();
        Message reply = new Message();
        Bundle b = new Bundle();
        b.putString("sosResponse", "{\"code\":\"500\",\"msg\":\"down\"}");
        b.putInt("sosResponseIdentifier", KeyCutApplication.SOS_MSG_RESPONSE);
        reply.setData(b);
        KeyCutApplication.getSOSMSGHandler.sendMessage(reply);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("SEND AN AMBULANCE\nTrack me live: http://maps.google.com/?q=12.5,77.25", sentSms().getStringExtra("sms_message"));
    }

    /** An SOS pressed before a service SOS has its reply leaves that reply to the service SOS, which still texts its contacts. */
    @Test
    public void serviceSosKeepsItsReplyWhenAnSosFollowsAtOnce() throws Exception {
        prefs.edit().putString("total_service_pref", ambulance("[{\"name\":\"Desk\",\"phno\":\"5550101\"}]")).putString("sos_contact", CONTACTS).commit();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Airtel");
        press("com.cynebex.actions.keycut.SERVICE.1.1");
        press("com.cynebex.actions.keycut.SOS");
        waitFor(() -> sentSms() != null && prefs.getBoolean("isSOS", false));
        assertEquals("[{\"name\":\"Desk\",\"phno\":\"5550101\"}]", sentSms().getStringExtra("sender_info"));
    }

    private Intent sentSms() {
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(SendSMS.class.getName())) {
                return i;
            }
        }
        return null;
    }

    /** Walk with me starts tracking (/temp/trackme) and tells its contacts; the drawer then offers to stop it. */
    @Test
    public void walkWithMeStartsTracking() throws Exception {
        prefs.edit().putString("walkwithme_contact", CONTACTS).putString("own_name", "Asha").putString("own_mobile_number", "98765").commit();
        press("com.cynebex.actions.keycut.WALK_W_ME");
        waitFor(() -> prefs.contains("track_key"));
        assertTrue(prefs.getBoolean("isWalkWithMe", false));
        assertTrue(newRecords(before).contains("SMS to 5550002: Track me live Follow my walk live: " + trackUrl() + " -from Asha (98765)"));

        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        assertTrue(drawer(activity).contains("Stop walk with me"));
    }

    /** Walk with me on a device whose GPS has no fix stops at a toast, sending nothing. */
    @Test
    public void walkWithMeNeedsAFix() throws Exception {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        prefs.edit().putString("walkwithme_contact", CONTACTS).commit();
        press("com.cynebex.actions.keycut.WALK_W_ME");
        assertEquals(app.getString(R.string.gps_not_enabled), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("isWalkWithMe", false));
    }

    /** With pref_passcode on, "Stop SOS" asks for the screen lock first; once unlocked, /temp/sosstop runs and the drawer shows "SOS" again. */
    @Test
    public void stopSosAfterTheScreenLock() throws Exception {
        prefs.edit().putBoolean("isSOS", true).putString("sos_contact", CONTACTS)
                .putString("sos_own_name", "Asha").putString("sos_own_mobile_number", "9876500000").commit();
        app.getSharedPreferences("keycut_preferences", Context.MODE_PRIVATE).edit().putBoolean("pref_passcode", true).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        shadowOf(activity).clearNextStartedActivities();

        clickDrawer(activity, "Stop SOS");
        ShadowActivity.IntentForResult lock = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, lock.requestCode);
        Thread.sleep(300);
        assertTrue(prefs.getBoolean("isSOS", false)); // nothing sent before the unlock

        shadowOf(activity).receiveResult(lock.intent, Activity.RESULT_OK, null);
        waitFor(() -> !prefs.getBoolean("isSOS", true));
        assertTrue(newRecords(before).contains("SMS to 5550002: I am safe now, SOS stopped. -from Asha (9876500000)"));
        Intent reload = shadowOf(app).getNextStartedActivity();
        KeyCutActivity again = Robolectric.buildActivity(KeyCutActivity.class, reload).setup().get();
        assertTrue(drawer(again).contains("SOS"));
    }

    /** "Stop walk with me" (no passcode) sends /temp/trackmestop and the drawer offers "Walk with me" again; a cancelled unlock stops nothing. */
    @Test
    public void stopWalkWithMeAndACancelledUnlock() throws Exception {
        prefs.edit().putBoolean("isWalkWithMe", true).putBoolean("isSOS", true).commit();
        KeyCutActivity activity = Robolectric.buildActivity(KeyCutActivity.class).setup().get();
        clickDrawer(activity, "Stop walk with me");
        waitFor(() -> !prefs.getBoolean("isWalkWithMe", true));
        KeyCutActivity again = Robolectric.buildActivity(KeyCutActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(drawer(again).contains("Walk with me"));

        app.getSharedPreferences("keycut_preferences", Context.MODE_PRIVATE).edit().putBoolean("pref_passcode", true).commit();
        shadowOf((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        shadowOf(again).clearNextStartedActivities();
        clickDrawer(again, "Stop SOS");
        ShadowActivity.IntentForResult lock = shadowOf(again).getNextStartedActivityForResult();
        shadowOf(again).receiveResult(lock.intent, Activity.RESULT_CANCELED, null);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.getBoolean("isSOS", false));
    }
}
