/*
 * Robolectric tests for service presses, one-click payment, the find-phone alarm and location
 * updates, all run against the shared test server from TestServer.get(). Each test fakes a press
 * by binding an action to press slot "1" and running it. It then checks what the press left
 * behind: preferences, notifications, started activities or services, toasts, and the server's
 * records. Server replies arrive on worker threads, so the tests poll with SosJobTest.waitFor,
 * which idles the main looper between checks. setUp stores the server's record count in before, so
 * SosJobTest.newRecords(before) returns only what this test caused.
 */
package com.cynebex.keycut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListAdapter;

import com.cynebex.actions.ActionPickerTabs;
import com.cynebex.actions.AddActionAdapter;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.bean.VerifyBean;
import com.cynebex.btkey.services.PlayFindSoundServices;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.TestServer;
import com.cynebex.keycut.receiver.UserLocationUpdateServiceStateReceiver;
import com.cynebex.keycut.services.UserLocationUpdateService;
import com.cynebex.server.KeyCutServer;
import com.cynebex.utils.widgets.AwesomeGridView;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Partner services, one-click payment, the find-phone alarm and location updates. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {
    /**
     * Fetched once per class. Its records build up across tests, which is why each test counts
     * from before and never from zero.
     */
    private static KeyCutServer server;
    private KeyCutApplication app;
    private SharedPreferences prefs;
    /**
     * Size of the server's record list when the test starts. For example, with 7 earlier records,
     * newRecords(7) returns only entries 7 onwards.
     */
    private int before;

    @BeforeClass
    public static void startServer() {
        server = TestServer.get();
    }

    @Before
    public void setUp() {
        app = (KeyCutApplication) RuntimeEnvironment.getApplication();
        // The preferences file the press handlers and these assertions share: total_service_pref,
        // token, xref_code, the running flags and track_key.
        prefs = app.getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        before = server.records().size();
    }

    /**
     * Binds the action to slot "1" through the settings provider, then runs slot "1" as a single
     * press would.
     */
    private void press(String action) {
        KeyCutApplication.getPrefs().setPreference("pref_1_press", "label", action, true);
        KeyCutApplication.checkSetting("1");
    }

    private Notification notification() {
        // Notification id 0, or null when none is posted. The tests use the null both to poll and
        // to assert that nothing was shown.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
    }

    /** The picker's sixth tab lists the server's services (/getservices); picking the SOS-type one opens its contact form. */
    @Test
    public void pickerListsTheServicesAndPicksOne() throws Exception {
        // CORE_KEY "1" tells the picker which press slot it binds.
        Intent start = new Intent(app, ActionPickerTabs.class).putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", "1");
        ActionPickerTabs tabs = Robolectric.buildActivity(ActionPickerTabs.class, start).setup().get();
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals(app.getString(R.string.services_category), pager.getAdapter().getPageTitle(5));
        // The services tab is the last of the six, index 5. Idling afterwards lets the pager
        // create that page's fragment.
        pager.setCurrentItem(5, false);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment page = null;
        // The fragment manager holds several pages, so the services page is found by its "index"
        // argument rather than by position.
        for (Fragment f : tabs.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("index") == 5) {
                page = f;
            }
        }
        AwesomeGridView grid = page.getView().findViewById(com.cynebex.utils.R.id.gridView);
        ListAdapter services = grid.getAdapter();
        // The grid is filled only after /getservices answers, so the test polls until all three
        // services are listed.
        SosJobTest.waitFor(() -> services.getCount() == 3);
        AddActionAdapter.ListItem ambulance = (AddActionAdapter.ListItem) services.getItem(0);
        assertEquals("Call an ambulance", ambulance.text.toString());
        // The tag ends in the service type and then the service id, so the ambulance is type 1, id
        // 1. The SERVICE.3.2 press below is recorded as service 2.
        assertEquals("com.cynebex.actions.keycut.SERVICE.1.1", ambulance.actionTag);
        assertEquals("com.cynebex.actions.keycut.SERVICE.4.3", ((AddActionAdapter.ListItem) services.getItem(2)).actionTag);
        // The fetched list is also saved as JSON, with each service's sosContactList, under
        // total_service_pref. Presses on SOS-type services read their contacts from there.
        JSONArray saved = new JSONArray(prefs.getString("total_service_pref", "[]"));
        assertEquals(3, saved.length());
        assertEquals("5550101", saved.getJSONObject(0).getJSONArray("sosContactList").getJSONObject(0).getString("phno"));

        // Picking the ambulance does two things: it starts the contact form with serviceID "1" and
        // sets the picker's result to the same action tag.
        grid.performItemClick(null, 0, 0);
        Intent form = shadowOf(tabs).getNextStartedActivity();
        assertEquals(BlankContainner.class.getName(), form.getComponent().getClassName());
        assertEquals("1", form.getStringExtra("serviceID"));
        assertEquals(ambulance.actionTag, shadowOf(tabs).getResultIntent().getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT"));
    }

    /** /serviceclicked answers type 1 with a picture notification and type 2 with a page to open; an unknown service does neither. */
    @Test
    public void serviceClickGivesANotificationOrAPage() throws Exception {
        press("com.cynebex.actions.keycut.SERVICE.3.2");
        // The notification is posted only after /serviceclicked answers, so the test polls for it.
        SosJobTest.waitFor(() -> notification() != null);
        assertEquals("Coffee corner", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertTrue(notification().extras.containsKey(Notification.EXTRA_PICTURE));
        assertTrue(SosJobTest.newRecords(before).contains("service 2 clicked by guest"));

        press("com.cynebex.actions.keycut.SERVICE.4.3");
        // A one-element array lets the lambda hand out the intent it found, because a lambda can
        // only capture effectively final locals. opened() removes each intent it reads, so the
        // found one must be kept.
        Intent[] page = new Intent[1];
        SosJobTest.waitFor(() -> (page[0] = opened()) != null);
        assertEquals("https://www.example.com/cab", page[0].getDataString());

        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        // Notifications are cancelled first so a leftover one cannot make this check pass. There
        // is no reply to wait for, so the test sleeps and idles to give any handling of the 404 a
        // chance to show up.
        press("com.cynebex.actions.keycut.SERVICE.3.99"); // the server answers 404
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notification());
        assertNull(opened());
    }

    /** The page a service opened, and takes it off the list of started activities. */
    private Intent opened() {
        // Drains the application's queue of started activities. Every intent that is not
        // ACTION_VIEW is thrown away, so callers cannot read those intents afterwards.
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            if (Intent.ACTION_VIEW.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** With its flag set, a payment press pays the pushed xref_code as the signed-in user (/user/oneclickpay) and shows the answer, once. */
    @Test
    public void oneClickPaymentOnceWhenItsFlagIsSet() throws Exception {
        // Signs up and verifies a real user on the test server, because the payment request needs
        // a valid token, user id and login id.
        JSONObject session = signedIn("9000000008");
        prefs.edit().putString("token", session.getString("token")).putString("user_id", session.getString("userid"))
                .putString("loginid", session.getString("loginid")).putString("xref_code", "PAY42")
                .putBoolean("isOneClickPaymentActive", true).commit();
        press("com.cynebex.actions.keycut.ONE_CLICK_PAYMENT");
        // The flag is already false right after the press, before the server answers. That is why
        // the second press below does nothing.
        assertFalse(prefs.getBoolean("isOneClickPaymentActive", true));
        SosJobTest.waitFor(() -> "Payment PAY42 done".equals(ShadowToast.getTextOfLatestToast()));

        // Toasts are reset so a null latest toast proves the second press showed no answer.
        ShadowToast.reset();
        press("com.cynebex.actions.keycut.ONE_CLICK_PAYMENT");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /** A user signed up and verified on the server, as SignupActivity and VerificationFragment do it; returns the session. */
    private JSONObject signedIn(String mobile) throws Exception {
        // Signs up and verifies as the app does, using the one-time code the test server issued
        // for this number. The verification reply's "data" object holds token, userid and loginid.
        Register register = new Register();
        register.setPswd("secret");
        UserProfile profile = new UserProfile();
        profile.setFullName("Asha");
        profile.setMobile(mobile);
        register.setUserProfile(profile);
        NetworkUtilities.signup(new Gson().toJson(register));
        VerifyBean verify = new VerifyBean();
        verify.setMobile(mobile);
        verify.setOtp(server.otpFor(mobile));
        return new JSONObject(NetworkUtilities.mobileVerify(new Gson().toJson(verify))).getJSONObject("data");
    }

    /** A CLICK_WARNING press starts the looping find-phone alarm; the next press stops it. */
    @Test
    public void findPhoneAlarmTogglesOnEachPress() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every media source reports 1000 ms and no preparation delay, so any MediaPlayer the
        // service creates can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Keeps each player as it is created, so the one made by the alarm service can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        press("com.cynebex.actions.keycut.CLICK_WARNING");
        assertTrue(prefs.getBoolean("is_find_service_running", false));
        // The press may start other services as well, so the queue is read until
        // PlayFindSoundServices appears.
        Intent alarm = shadowOf(app).getNextStartedService();
        while (!alarm.getComponent().getClassName().equals(PlayFindSoundServices.class.getName())) {
            alarm = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services, so the service is built and driven with the
        // captured intent.
        Robolectric.buildService(PlayFindSoundServices.class, alarm).create().startCommand(0, 1);
        MediaPlayer player = players.get(players.size() - 1);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        press("com.cynebex.actions.keycut.CLICK_WARNING");
        // The second press clears the running flag and stops the service again, so each press
        // toggles the alarm.
        assertFalse(prefs.getBoolean("is_find_service_running", true));
        assertEquals(PlayFindSoundServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * From the second launch the main screen starts UserLocationUpdateService and an alarm whose
     * receiver restarts it; while an SOS runs, each new position goes to the SOS's track (/temp/updatelocation).
     */
    @Test
    public void locationUpdatesFollowARunningSos() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A counter of 1 makes this launch count as the second, which is when the main screen
        // starts location updates.
        prefs.edit().putInt("home_page_open_counter", 1).commit();
        Robolectric.buildActivity(KeyCutActivity.class).setup();
        List<String> started = new ArrayList<>();
        for (Intent i : shadowOf(app).getAllStartedServices()) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(UserLocationUpdateService.class.getName()));
        ShadowAlarmManager.ScheduledAlarm check = null;
        // Picks the scheduled alarm whose operation is a broadcast. If several match, the last one
        // wins.
        for (ShadowAlarmManager.ScheduledAlarm a : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            if (a.operation != null && a.operation.isBroadcast()) {
                check = a;
            }
        }
        // The repeating check fires every 1000 ms.
        assertEquals(1000, check.interval);
        assertEquals(UserLocationUpdateServiceStateReceiver.class.getName(), shadowOf(check.operation).getSavedIntent().getComponent().getClassName());
        // Clears the started services so the next one read is the restart that the alarm's
        // receiver caused.
        shadowOf(app).clearStartedServices();
        check.operation.send(); // the alarm goes off
        shadowOf(Looper.getMainLooper()).idle();
        Intent restarted = shadowOf(app).getNextStartedService();
        assertEquals(UserLocationUpdateService.class.getName(), restarted.getComponent().getClassName());

        // Starts an SOS on the server to get a real track_key. Marking the SOS as running with
        // that key makes location updates go to its track.
        String trackKey = new JSONObject(NetworkUtilities.getSOSURL("{}")).getJSONObject("data").getString("track_key");
        prefs.edit().putBoolean("isSOS", true).putString("track_key", trackKey).commit();
        Robolectric.buildService(UserLocationUpdateService.class, restarted).create().startCommand(0, 1);
        Location moved = new Location(LocationManager.GPS_PROVIDER);
        moved.setLatitude(12.75);
        moved.setLongitude(77.5);
        // Delivers the new fix to the service's location listeners. The server records each
        // position as "position of <key>: lat,lng at <time>".
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(moved);
        shadowOf(Looper.getMainLooper()).idle();
        SosJobTest.waitFor(() -> SosJobTest.newRecords(before).stream().anyMatch(r -> r.startsWith("position of " + trackKey + ": 12.75,77.5 at ")));
    }
}
