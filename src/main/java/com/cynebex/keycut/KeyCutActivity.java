/*
 * Runs the drawer home screen and the background work it starts. preCreate counts launches, starts
 * the location update service and its alarm, leads through runtime permissions or the email prompt
 * to device registration, and schedules a periodic job when a connected switch is stored.
 * setupItems builds drawer entries from preference values, and displayView turns a tapped entry's
 * id into a fragment, activity, web page or stop request. Registration and SOS or walk-with-me
 * stops run on worker threads; a stop answered with "200" returns through a static Handler that
 * clears the flag and relaunches the activity. Most shared state sits in mSharedPreferences.
 */
package com.cynebex.keycut;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.authentication.EnterActivity;
import com.cynebex.bean.Device;
import com.cynebex.bean.Extra;
import com.cynebex.bean.Register;
import com.cynebex.bean.SOSContact;
import com.cynebex.bean.ServiceResponse;
import com.cynebex.bean.UserProfile;
import com.cynebex.btkey.TrackMyMswitchActivity;
import com.cynebex.btkey.broadcasts.BroadcastReceiver_BLE_GATT;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.common.PinSecurity;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.fragments.MisplacedBTSwitchFragment;
import com.cynebex.btkey.fragments.ScanBLEFragmentThreeStatus;
import com.cynebex.btkey.fragments.TrackMyMswitchFragment;
import com.cynebex.btkey.listner.PasscodeSettingsListner;
import com.cynebex.btkey.scheduler.MJobScheduler;
import com.cynebex.common.AlertDialogManager;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.GetGCM;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.common.WarningDialog;
import com.cynebex.keycut.fragments.AdvancedSettingsFragment;
import com.cynebex.keycut.fragments.BTShortPressFragment;
import com.cynebex.keycut.fragments.EmailAlertFragment;
import com.cynebex.keycut.fragments.KidsShortPressFragment;
import com.cynebex.keycut.fragments.LongPressFragment;
import com.cynebex.keycut.fragments.MyCardFragmentDynamic;
import com.cynebex.keycut.fragments.SOSAlertFragment;
import com.cynebex.keycut.fragments.SOS_fragment;
import com.cynebex.keycut.fragments.SettingsFragment;
import com.cynebex.keycut.fragments.ShortPressFragment;
import com.cynebex.keycut.fragments.WalkWithMeContact_fragment;
import com.cynebex.keycut.receiver.UserLocationUpdateServiceStateReceiver;
import com.cynebex.keycut.services.UserLocationUpdateService;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.activities.AwesomeDrawerActivity;
import com.cynebex.utils.helpers.BuildConfigHelper;
import com.cynebex.utils.interfaces.AdMobBannerInterface;
import com.cynebex.utils.interfaces.AdMobInterface;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public final class KeyCutActivity extends AwesomeDrawerActivity implements AdMobBannerInterface, AdMobInterface {

    private static final String TAG = "KeyCutActivity";
    /**
     * Drawer entry ids, not list positions: setupItems stores one in each Item and displayView
     * reads it back through getNavDrawerAdapter().getId(position) before switching on it. The
     * values only need to be distinct; 17 and 18 sit beside 0 because they are the BT and kids
     * variants of the short-press entry, and setupItems adds at most one of the three for a given
     * category.
     */
    private static final int DRAWER_LIST_SHORT = 0;
    private static final int DRAWER_LIST_BTSHORT = 17;
    private static final int DRAWER_LIST_KIDSSHORT = 18;

    private static final int DRAWER_LIST_LONG = 1;
    private static final int DRAWER_LIST_SETTINGS = 2;
    private static final int DRAWER_LIST_ADVANCED = 3;
    private static final int DRAWER_LIST_SOS = 4;
    private static final int DRAWER_LIST_MY_CARD = 5;
    private static final int DRAWER_WALK_WITH_ME = 6;
    private static final int DRAWER_LOGOUT = 7;
    private static final int DRAWER_LIST_BT_SWITCH = 8;
    private static final int DRAWER_LIST_BT_SWITCH_CONNECTED = 9;
    private static final int DRAWER_LOGIN = 10;
    private static final int DRAWER_LIST_SOS_STOP = 11;
    private static final int DRAWER_LIST_FAQ_HELP = 12;
    private static final int DRAWER_LIST_BUY_MSWITCH = 13;

    private static final int DRAWER_LIST_TRACK_MSWITCH = 14;

    private static final int DRAWER_LIST_MISPLACED = 15;

    private static final int DRAWER_WALK_WITH_ME_STOP = 16;

    /**
     * Base pages for the help and buy entries; openUrl appends location, zone and ostype query
     * parameters before handing the result to a VIEW intent.
     */
    private static final String HELP_URL = "https://vendor.example/app/help.php";
    private static final String BUY_URL = "https://vendor.example/app/buy.php";
    /**
     * Filled in on getData's worker thread from DetectNFC and copied into the Device sent with
     * registration; it is a plain field written off the main thread.
     */
    boolean nfc_supported = false;
    /**
     * Sent as the ostype query parameter by openUrl. SOSTYPE shares the value 1 but is a separate
     * code: it selects the SOS stop request, the isSOS flag and the SOS recipient list, while
     * WALKWITHMETYPE (2) selects the walk-with-me versions.
     */
    private static final int OSTYPE = 1;
    private static final int SOSTYPE = 1;
    private static final int WALKWITHMETYPE = 2;
    /**
     * Message.what used by GetLocationLink when a stop succeeds; the handler installed by
     * installStopResponseHandler ignores any other what.
     */
    private static final int WALK_WITH_ME_OR_SOS_STOP_RESPONSE = 1002;

    /**
     * Last known coordinates. skipRegister and getGPSLocationandStopWalkWithmeorSOS overwrite them
     * when GPS gives a reading; registration and stop requests include a location only when both
     * differ from ConstantUtil.DEFAULT_DOUBLE, and openUrl treats the string "-1.0,-1.0" as no
     * location.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;
    /**
     * Recreated on every registration attempt and every stop attempt; only its latest reading is
     * kept, in latitude and longitude.
     */
    GPSTracker gps;

    /**
     * Assigned in preCreate to the private preferences file; GetLocationLink.run later replaces it
     * with a multi-process handle to the same file, so every read after that goes through the new
     * handle.
     */
    private SharedPreferences mSharedPreferences;

    /**
     * The single pending callback for onActivityResult. Each passcode prompt sets a new listener,
     * replacing the previous one, and this class does not clear it after it fires, so a later
     * result for the same request code reaches the same listener.
     */
    private PasscodeSettingsListner passcodeSettingsListner;

    /**
     * Rebuilt from scratch by each setupItems call; the same list object is returned to the caller
     * and handed to the adapter.
     */
    ArrayList<Item> navDrawerItems;

    /**
     * Created by GetLocationLink.run on its worker thread and checked there for connectivity
     * before a stop request is built.
     */
    private ConnectionDetector cd;

    /**
     * Static, so there is one per process and a newer activity instance replaces an older
     * instance's handler; it stays null until a stop flow has called installStopResponseHandler.
     */
    private static Handler stopResponseHandler;

    /**
     * Null until getData or getGPSLocationandStopWalkWithmeorSOS sets it to the application
     * context. reloadActivity does nothing while it is null, so a GATT broadcast arriving before
     * either of those leaves the screen as it is.
     */
    Context context;
    /**
     * GCM registration id cached for this activity instance: getData asks GetGCM only while it is
     * empty, and uses it as the push key when no gcm_device_id is stored.
     */
    String regId;
    /**
     * Request codes for the permission chain. READ_OVERLAY_PERMISSIONS_REQUEST is also the
     * startActivityForResult code of the overlay settings screen, whose result arrives in
     * onActivityResult.
     */
    private final static int READ_LOCATION_PERMISSIONS_REQUEST = 1;
    private final static int READ_CONTACTS_PERMISSIONS_REQUEST = 2;
    private final static int READ_PHONE_STATE_PERMISSIONS_REQUEST = 3;
    private final static int READ_OVERLAY_PERMISSIONS_REQUEST = 4;
    /**
     * Set by displayView to the fragment to show; it stays null for entries that open an activity,
     * dialog, web page or stop request, and gotoBTSettingsPage uses a local variable of the same
     * name instead.
     */
    Object newFragment =null;
    /**
     * Refreshes the BT and kids status views in the drawer when a connection status change is
     * broadcast; it is registered only between onResume and onPause.
     */
    private BroadcastReceiver connectionStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.mswitch.btkey.ACTION_CONNECTION_STATUS_CHANGE"))
            {
                updateConnectionDisconnectionUI();
            }
        }
    };
    /**
     * Connected and disconnected GATT broadcasts are handled the same way: the flag makes the next
     * displayView rebuild even the entry already on screen, and reloadActivity starts the activity
     * again so setupItems can reflect the new connection state.
     */
    private BroadcastReceiver gattStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(intent.getAction().equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED"))
            {
                isSameFragmentNeedToLoad = true;
                reloadActivity();
            }
            if(intent.getAction().equalsIgnoreCase("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED"))
            {
                isSameFragmentNeedToLoad = true;
                reloadActivity();
            }
        }
    };
    /**
     * Receives the broadcast of that name and runs registration through skipRegister; this is how
     * registration proceeds after a first-time email prompt.
     */
    private BroadcastReceiver emailAlertDismissReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.cynebex.email_alert_dismis")) {
                skipRegister();
            }
        }
    };

    /**
     * Set when a category change or GATT event needs the current entry rebuilt; displayView clears
     * it as soon as it gets past the "already showing" check, so each setting forces one rebuild.
     */
    private boolean isSameFragmentNeedToLoad;

    @Override
    protected void preCreate(Bundle savedInstanceState) {
        // The preferences key and drawer title are set first, and mSharedPreferences must be
        // assigned before any step below, since each of them reads it.
        super.preCreate(savedInstanceState);
        setDrawerTitle(R.string.app_name);
        setPreferencesKey("keycut_preferences");
        mSharedPreferences = getApplicationContext().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        // Launch counter used as a first-run flag: this method only ever writes 1. The first
        // launch stores that and skips the location service; from the second launch on, the
        // service and its repeating alarm start each time.
        int count = mSharedPreferences.getInt("home_page_open_counter", 0);
        if (count > 0) {
            startService(new Intent(this, UserLocationUpdateService.class));
            checkUserLocationUpdateServiceisOn();
        } else {
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("home_page_open_counter", 1);
            editor.commit();
        }
        // Below API 23 permissions come with installation, so the email prompt or registration
        // runs directly; email_alert_show_count reads -1 when absent, meaning the prompt was not
        // shown yet. On API 23 and up getPermissionState runs the permission chain, which reaches
        // the same prompt and registration decisions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
            if (emailAlertShowCount == -1) {
                showEmailAlert();
            } else {
                skipRegister();
            }
        } else {
            getPermissionState();
        }

        // The SOS prompt is considered only when no short-press action is SOS and sos_alert_option
        // is still true; showSOSAlert then shows it on about one launch in five.
        if (!checkSOSSetorNot()) {

            boolean isshowballon = mSharedPreferences.getBoolean("sos_alert_option", true);
            if (isshowballon) {
                showSOSAlert();
            }
        }
        // Devices in the CONNECTED state from the local database, across all categories.
        // JobScheduler exists from API 21, hence the version check; with no connected device
        // nothing is scheduled or cancelled here.
        List<BLEDevice> connectedDevices=DBReference.getDBReference(KeyCutActivity.this).btOperationDAO().getAllDevicesBasedOnConnectionStatus(BLEConstantUtils.ConnectionState.CONNECTED.getVal());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectedDevices!=null && connectedDevices.size()>0) {
            scheduleJob();
        }
    }

    private static final int JOB_ID=101;
    private JobScheduler jobScheduler;
    private JobInfo jobInfo;
    /**
     * Five minutes: 300000 ms / 1000 = 300 s = 5 min between periodic runs of MJobScheduler.
     */
    private static final long TIME_INTERVAL_IN_MILISECOND=300000;
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void scheduleJob() {

            // The job targets MJobScheduler by component name and is persisted, which per JobInfo
            // lets it survive a device reboot. Cancelling JOB_ID before scheduling means each call
            // leaves one pending job with id 101.
            ComponentName mservice = new ComponentName(getPackageName(), MJobScheduler.class.getName());
            JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, mservice);
            builder.setPeriodic(TIME_INTERVAL_IN_MILISECOND);
            builder.setPersisted(true);
            jobInfo = builder.build();
            jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(JOB_ID);
            jobScheduler.schedule(jobInfo);

    }



    /**
     * Called from preCreate, getPermissionState and onRequestPermissionsResult; the tag check
     * keeps a second dialog from stacking on one already shown by an earlier path.
     */
    private void showEmailAlert() {
        // Create DialogFragment.
        FragmentManager fm = getFragmentManager();
        if (fm.findFragmentByTag("EmailAlertFragment") != null) {
            return;
        }
        EmailAlertFragment emailAlertFragment = new EmailAlertFragment();
        emailAlertFragment.show(fm, "EmailAlertFragment");
    }

    private void showSOSAlert() {
        // Show the dialog only for one of five random picks.
        int[] picks = {1, 2, 3, 4, 5};
        Random random = new Random();
        // nextInt(5) gives an index from 0 to 4. Index 2 picks 3 and shows the dialog; indexes 0,
        // 1, 3 and 4 pick 1, 2, 4 or 5 and show nothing, a chance of 1 in 5.
        int randomNumber = picks[random.nextInt(picks.length)];
        LOG.log(TAG, "randomNumber " + randomNumber);

        if (randomNumber == 3) {
            FragmentManager fm = getFragmentManager();
            // Skips when a previous SOS dialog is still attached under this tag.
            if (fm.findFragmentByTag("SOSAlertFragment") != null) {
                return;
            }
            SOSAlertFragment sosAlertFragment = new SOSAlertFragment();
            sosAlertFragment.show(fm, "SOSAlertFragment");
        }
    }

    /**
     * The fragment is built only to call findAction and is not added to any FragmentManager; the
     * method returns whatever findAction reports for "SOS".
     */
    private boolean checkSOSSetorNot() {
        ShortPressFragment mShortPressFragment = new ShortPressFragment();
        return mShortPressFragment.findAction("SOS");

    }

    /**
     * The PendingIntent uses request code 0 and no flags, so each call matches the same broadcast
     * and setRepeating replaces the earlier alarm rather than adding another. RTC_WAKEUP fires
     * from now and every 1000 ms after, waking the device; the platform may deliver repeating
     * alarms inexactly, so the interval is a request.
     */
    private void checkUserLocationUpdateServiceisOn() {
        Intent mIntent = new Intent(getApplicationContext(), UserLocationUpdateServiceStateReceiver.class);
        PendingIntent mPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, mIntent, 0);
        AlarmManager mAlarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 1000, mPendingIntent);
    }


    /***
     * Assign Navigation Drawer items.
     *
     * @return the custom navigation drawer list
     */
    @Override
    protected ArrayList<Item> setupItems() {
        // Entry order here is what positions mean elsewhere. Example for BT_SWITCH with isSOS and
        // isWalkWithMe false, is_connected 2 and a stored user id: short (17), SOS (4), walk with
        // me (6), cards (5), settings (2), BT switch (9), track (14), misplaced (15), logout (7),
        // help (12), buy (13), at positions 0 to 10. activeCategory defaults to M_SWITCH when
        // absent.
        int activeCategory=mSharedPreferences.getInt("activeCategory", BLEConstantUtils.SwitchCategory.M_SWITCH.getVal());
        navDrawerItems = new ArrayList<>();

        // With M_SWITCH when isO() is true, or with a category outside the three, no short-press
        // entry is added and every later position moves up by one.
        if(!BuildConfigHelper.isO() && activeCategory==BLEConstantUtils.SwitchCategory.M_SWITCH.getVal())
                navDrawerItems.add(new Item(getString(R.string.short_press_category_shortcuts), R.drawable.ic_drawer_short, DRAWER_LIST_SHORT));
        else if(activeCategory==BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal())
                navDrawerItems.add(new Item(getString(R.string.short_press_category_shortcuts), R.drawable.ic_drawer_short, DRAWER_LIST_BTSHORT));
        else if(activeCategory==BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal())
                navDrawerItems.add(new Item(getString(R.string.short_press_category_shortcuts), R.drawable.ic_drawer_short, DRAWER_LIST_KIDSSHORT));

        // Long press and, further down, advanced settings are added only for M_SWITCH.
        if(activeCategory==BLEConstantUtils.SwitchCategory.M_SWITCH.getVal())
            navDrawerItems.add(new Item(getString(R.string.long_press_category_shortcuts), R.drawable.ic_drawer_long, DRAWER_LIST_LONG));

       // isSOS picks the stop entry, whose id leads displayView to the stop request instead of the
       // SOS fragment; the walk-with-me entry switches the same way on isWalkWithMe.
       if(mSharedPreferences.getBoolean("isSOS", false))
       {
           navDrawerItems.add(new Item(getString(R.string.stop_sos_title), R.drawable.ic_drawer_sos, DRAWER_LIST_SOS_STOP));
       }
       else {
           navDrawerItems.add(new Item(getString(R.string.sos_title), R.drawable.ic_drawer_sos, DRAWER_LIST_SOS));
       }
       if(mSharedPreferences.getBoolean("isWalkWithMe", false))
       {
           navDrawerItems.add(new Item(getString(R.string.walkwithme_title), R.drawable.is_drawer_share_my_location, DRAWER_WALK_WITH_ME_STOP));

       }
       else {
           navDrawerItems.add(new Item(getString(R.string.walkwithme_start_title), R.drawable.is_drawer_share_my_location, DRAWER_WALK_WITH_ME));

       }
       navDrawerItems.add(new Item(getString(R.string.my_cards_title), R.drawable.ic_drawer_cards, DRAWER_LIST_MY_CARD));
       navDrawerItems.add(new Item(getString(R.string.settings_title), R.drawable.ic_drawer_settings, DRAWER_LIST_SETTINGS));
       if(activeCategory==BLEConstantUtils.SwitchCategory.M_SWITCH.getVal())
       navDrawerItems.add(new Item(getString(R.string.pref_experimental_title), R.drawable.ic_drawer_advanced, DRAWER_LIST_ADVANCED));
       if(activeCategory==BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()||activeCategory==BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()) {
           // is_connected equal to 2 chooses the connected id; displayView opens
           // ScanBLEFragmentThreeStatus for either id, so the difference is the id stored in the
           // entry.
           if (mSharedPreferences.getInt("is_connected", -1)==2)
               navDrawerItems.add(new Item(getString(R.string.bt_switch_title), R.drawable.ic_drawer_btkey, DRAWER_LIST_BT_SWITCH_CONNECTED));
           else
               navDrawerItems.add(new Item(getString(R.string.bt_switch_title), R.drawable.ic_drawer_btkey, DRAWER_LIST_BT_SWITCH));

       }
        if(activeCategory==BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()||activeCategory==BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal())
        navDrawerItems.add(new Item(getString(R.string.track_mswitch_title), R.drawable.ic_drawer_track_my_switch, DRAWER_LIST_TRACK_MSWITCH));
        if(activeCategory==BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()||activeCategory==BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal())
        navDrawerItems.add(new Item(getString(R.string.misplaced_title), R.drawable.ic_drawer_lost_mswitch, DRAWER_LIST_MISPLACED));
        // A user_id of "NA", the default when absent, counts as signed out and shows the sign-in
        // entry.
        if (!mSharedPreferences.getString("user_id", "NA").equals("NA"))
            navDrawerItems.add(new Item(getString(R.string.dialog_pobttnlogout), R.drawable.ic_launcher, DRAWER_LOGOUT));
        else
            navDrawerItems.add(new Item(getString(R.string.signin), R.drawable.ic_launcher, DRAWER_LOGIN));
        navDrawerItems.add(new Item(getString(R.string.help_faq_category_shortcuts), R.drawable.ic_drawer_help_faq, DRAWER_LIST_FAQ_HELP));
        navDrawerItems.add(new Item(getString(R.string.buy_mswitch_category_shortcuts), R.drawable.ic_buy, DRAWER_LIST_BUY_MSWITCH));
        return navDrawerItems;
    }

    /**
     * force bypasses the shortcut that just re-titles and closes the drawer when the tapped
     * position is already shown; isSameFragmentNeedToLoad bypasses it once as well.
     */
    @Override
    protected void displayView(final int position, boolean force) {
        Log.debug("Force: " + force + ", position: " + position);
        if (isFinishing()) {
            Log.debug("Do not change view when finishing");
            return;
        }

        if (!force && getDrawerPosition() == position && getCurrentFragment() != null && !isSameFragmentNeedToLoad) {
            Log.debug("Already showing" + getCurrentFragment().getClass().getSimpleName());
            setTitle(getNavDrawerAdapter().getTitle(position));
            closeDrawer();
            return;
        }
        isSameFragmentNeedToLoad = false;
        // Positions depend on the active category, so the switch below works on the entry id; in
        // the BT example from setupItems, position 5 gives id 9.
        final int positionId = getNavDrawerAdapter().getId(position);
        Log.debug("PositionId: " + positionId);

        // A fragment already held for this id is reused as is, so its arguments are not rebuilt;
        // the switch runs only when none exists.
        Object existingFragment= findFragmentByPosition(positionId);
        newFragment = null;



        if (existingFragment == null) {
            Log.debug("Creating new fragment");
            switch (positionId) {
                case DRAWER_LIST_SHORT:

                     newFragment = new ShortPressFragment();
                    break;


                case DRAWER_LIST_BTSHORT:

                     newFragment = new BTShortPressFragment();
                    break;

                case DRAWER_LIST_KIDSSHORT:

                    newFragment = new KidsShortPressFragment();
                    break;


                case DRAWER_LIST_LONG:

                     newFragment = new LongPressFragment();
                    break;


                case DRAWER_LIST_MY_CARD:

                     newFragment = new MyCardFragmentDynamic();
                    break;


                case DRAWER_LIST_SOS:

                     newFragment = new SOS_fragment();
                    break;



                case DRAWER_WALK_WITH_ME:

                     newFragment = new WalkWithMeContact_fragment();
                    break;


                case DRAWER_LIST_SETTINGS:

                     newFragment = new SettingsFragment();
                    break;

                case DRAWER_LIST_ADVANCED:

                     newFragment = new AdvancedSettingsFragment();
                    break;

                // Sign-in leaves this screen: EnterActivity starts and this activity finishes,
                // with newFragment still null.
                case DRAWER_LOGIN:
                    startActivity(new Intent(this, EnterActivity.class));
                    finish();
                    break;

                case DRAWER_LOGOUT:
                    // Only asks for confirmation; nothing in this method signs the user out. The
                    // final argument 4 is passed to WarningDialog as is.
                    WarningDialog.showDialog(KeyCutActivity.this, KeyCutActivity.this.getResources().getString(R.string.app_name),
                            "Do you want to Log out?",
                            getResources().getString(R.string.dialog_pobttnlogout),
                            getResources().getString(R.string.dialog_ngtbtn), R.drawable.ic_launcher,
                            4);
                    break;

                case DRAWER_LIST_BUY_MSWITCH:
                    closeDrawer();
                    // Coordinates are joined as "latitude,longitude"; with no reading they stay at
                    // ConstantUtil.DEFAULT_DOUBLE, and openUrl leaves the location out only when
                    // that string equals "-1.0,-1.0".
                    openUrl(BUY_URL, latitude + "," + longitude, DevInfo.getTimeZone(), OSTYPE);
                    break;


                case DRAWER_LIST_BT_SWITCH:
                    newFragment = new ScanBLEFragmentThreeStatus();
                    break;

                case DRAWER_LIST_BT_SWITCH_CONNECTED:
                    newFragment = new ScanBLEFragmentThreeStatus();
                    break;

                case DRAWER_LIST_TRACK_MSWITCH:
                    // Connected devices of the active category decide the outcome: none shows a
                    // toast; exactly one opens TrackMyMswitchActivity with that device as the
                    // operatedBLEDevice extra and no fragment; two or more show
                    // TrackMyMswitchFragment with the category as its switchCategory argument. The
                    // empty ArrayList is replaced by the query result before use.
                    int activeCategory=mSharedPreferences.getInt("activeCategory", BLEConstantUtils.SwitchCategory.M_SWITCH.getVal());
                    List<BLEDevice> deviceList=new ArrayList<>();
                    deviceList=getConnectedDeviceList(activeCategory);
                    if(deviceList.size()==0)
                    {
                        LOG.toast(KeyCutActivity.this, getResources().getString(R.string.no_device_connected));
                    }
                    else if(deviceList.size()==1)
                    {
                              Intent intent=new Intent(KeyCutActivity.this, TrackMyMswitchActivity.class);
                              intent.putExtra("operatedBLEDevice",deviceList.get(0));
                              startActivity(intent);

                    }
                    else
                    {
                        Bundle b = new Bundle();
                        b.putInt("switchCategory", activeCategory);
                        newFragment = new TrackMyMswitchFragment();
                        ((Fragment) newFragment).setArguments(b);
                    }

                    break;

                case DRAWER_LIST_MISPLACED:
                    // Misplaced devices are those stored in the SAVED state for the active
                    // category; an empty result only toasts, otherwise MisplacedBTSwitchFragment
                    // gets the category as switchCategory.
                    int activeCategory1=mSharedPreferences.getInt("activeCategory", BLEConstantUtils.SwitchCategory.M_SWITCH.getVal());
                    List<BLEDevice> deviceList1=new ArrayList<>();
                    deviceList1=getMisplacedDeviceList(activeCategory1);
                    if(deviceList1.size()==0)
                    {
                        LOG.toast(KeyCutActivity.this, getResources().getString(R.string.no_device_misplaced));
                    }
                    else
                    {
                        Bundle b = new Bundle();
                        b.putInt("switchCategory", activeCategory1);
                        newFragment = new MisplacedBTSwitchFragment();
                        ((Fragment) newFragment).setArguments(b);
                    }

                    break;

                case DRAWER_LIST_FAQ_HELP:
                    closeDrawer();
                    openUrl(HELP_URL, latitude + "," + longitude, DevInfo.getTimeZone(), OSTYPE);
                    break;


                case DRAWER_LIST_SOS_STOP:
                    // With pref_passcode on, stopping SOS waits for the device credential:
                    // requestPin starts the prompt, the listener is stored for onActivityResult,
                    // and stopSOS runs only on UNLOCK_SUCCESS. Setting the listener after
                    // requestPin works because the result comes back later through
                    // onActivityResult. The early return skips the code below, where newFragment
                    // is null anyway.
                    SharedPreferences preferences = AwesomeApplication.get().getSharedPreferences("keycut_preferences",
                            Context.MODE_MULTI_PROCESS);
                    if(preferences.getBoolean("pref_passcode", false)){
                        new PinSecurity(KeyCutActivity.this).requestPin();
                        setPasscodeSettingsListner(new PasscodeSettingsListner() {
                            @Override
                            public void setPasscodeOption(int response) {
                                if(response==BLEConstantUtils.PasscodeSettings.UNLOCK_SUCCESS.getVal()){
                                    stopSOS();

                                }
                            }
                        });
                        return;
                    }else{
                        stopSOS();
                    }


                    break;

                case DRAWER_WALK_WITH_ME_STOP:
                    // Same passcode gate as the SOS stop, ending in stopWalkWithme;
                    // MODE_MULTI_PROCESS rereads the file for values another process wrote.
                    SharedPreferences preferences1 = AwesomeApplication.get().getSharedPreferences("keycut_preferences",
                            Context.MODE_MULTI_PROCESS);
                    if(preferences1.getBoolean("pref_passcode", false)){
                        new PinSecurity(KeyCutActivity.this).requestPin();
                        setPasscodeSettingsListner(new PasscodeSettingsListner() {
                            @Override
                            public void setPasscodeOption(int response) {
                                if(response==BLEConstantUtils.PasscodeSettings.UNLOCK_SUCCESS.getVal()){
                                    stopWalkWithme();
                                }
                            }
                        });
                        return;
                    }else{
                        stopWalkWithme();
                    }


                    break;



                default:

                    break;
            }
        } else {
            Log.debug("Already exists for " + existingFragment.getClass().getSimpleName());
            newFragment = existingFragment;
        }


        // The list row checked is position + 1, one past the adapter position used for the title
        // and for replaceFragment.
        if (newFragment != null) {

            // update selected item, title, then close the drawer
            getDrawerList().setItemChecked(position + 1, true);
            setTitle(getNavDrawerAdapter().getTitle(position));
            replaceFragment(newFragment, position, positionId);

        } else {
            // error in creating fragment
            Log.debug("Error in creating fragment");
        }
    }

    private void stopSOS() {
        // The handler is installed before the request thread starts. It is only used once the
        // server answers, and on that answer it clears isSOS and rebuilds the activity. Any reply
        // code other than "200", a null response or no network leaves isSOS true.
        installStopResponseHandler();
        getGPSLocationandStopWalkWithmeorSOS(SOSTYPE);
    }

    /**
     * A walk-with-me stop is sent only when GPS gives a reading; without one the handler is
     * installed, no request goes out and isWalkWithMe stays true.
     */
    private void stopWalkWithme() {
        installStopResponseHandler();
        getGPSLocationandStopWalkWithmeorSOS(WALKWITHMETYPE);
    }

    /**
     * The stop reply carries its type in arg1, so the flag cleared is the one of the request that
     * was answered, whichever stop installed the handler last.
     */
    private void installStopResponseHandler() {
        // Built without a Looper argument, the handler binds to the calling thread's looper. The
        // stop flows call this from displayView or from the passcode listener run by
        // onActivityResult, both on the main thread, so handleMessage commits and relaunches there
        // even though GetLocationLink sends from a worker thread.
        stopResponseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == WALK_WITH_ME_OR_SOS_STOP_RESPONSE) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean(msg.arg1 == SOSTYPE ? "isSOS" : "isWalkWithMe", false);
                    editor.commit();
                    reloadActivity();
                }
            }
        };
    }

    /**
     * Receives the result of the device credential confirmation and of the passcode settings.
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A LOCK_REQUEST_CODE result reports UNLOCK_SUCCESS only for RESULT_OK; cancelling or
        // failing the prompt reports UNLOCK_FAIL, which the stop listeners ignore. The security
        // settings result is judged by whether the device is secure afterwards, not by resultCode.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case PinSecurity.LOCK_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {
                    if (passcodeSettingsListner != null)
                        passcodeSettingsListner.setPasscodeOption(BLEConstantUtils.PasscodeSettings.UNLOCK_SUCCESS.getVal());
                } else {
                    if (passcodeSettingsListner != null) passcodeSettingsListner.setPasscodeOption(BLEConstantUtils.PasscodeSettings.UNLOCK_FAIL.getVal());
                }
                break;
            case PinSecurity.SECURITY_SETTING_REQUEST_CODE:
                if(new PinSecurity(KeyCutActivity.this).isDeviceSecure()){
                    if(passcodeSettingsListner!=null)
                        passcodeSettingsListner.setPasscodeOption(BLEConstantUtils.PasscodeSettings.PASSCODE_ENABLE.getVal());

                }else{
                    if(passcodeSettingsListner!=null){
                        passcodeSettingsListner.setPasscodeOption(BLEConstantUtils.PasscodeSettings.PASSCODE_DISABLE.getVal());
                    }
                }

                break;
            // Returning from the overlay settings screen ends the permission chain: registration
            // runs here when the email alert was shown before.
            case READ_OVERLAY_PERMISSIONS_REQUEST:
                if (mSharedPreferences.getInt("email_alert_show_count", -1) != -1) {
                    skipRegister();
                }
                break;
        }
    }


    public void setPasscodeSettingsListner(PasscodeSettingsListner passcodeSettingsListner) {
        this.passcodeSettingsListner = passcodeSettingsListner;
    }


    /**
     * Connected devices of one category, read by the track entry to choose between toast, activity
     * and list.
     */
    private List<BLEDevice> getConnectedDeviceList(int activeCategory)
    {
        return DBReference.getDBReference(KeyCutActivity.this).btOperationDAO().getAllConnectedDevices(BLEConstantUtils.ConnectionState.CONNECTED.getVal(),activeCategory);
    }


    private List<BLEDevice> getMisplacedDeviceList(int activeCategory)
    {
        return DBReference.getDBReference(KeyCutActivity.this).btOperationDAO().getMisplacedBLEDeviceList(BLEConstantUtils.ConnectionState.SAVED.getVal(),activeCategory);
    }

    /**
     * The OSTYPE parameter shadows the constant of the same name; callers pass the constant.
     * Example: location "12.5,77.6" with zone "UTC" gives
     * url?location=12.5,77.6&zone=UTC&ostype=1. When the location is "-1.0,-1.0" and zone is null,
     * no branch matches and the bare URL is opened.
     */
    private void openUrl(String url, String location, String zone,
                         int OSTYPE) {

        // "-1.0,-1.0" means no location is known
        if (!location.equals("-1.0,-1.0") && zone == null) {
            url += "?location=" + location + "&ostype=" + OSTYPE;
        } else if (location.equals("-1.0,-1.0") && zone != null) {
            url += "?zone=" + zone + "&ostype=" + OSTYPE;
        } else if (!location.equals("-1.0,-1.0") && zone != null) {
            url += "?location=" + location + "&zone=" + zone + "&ostype=" + OSTYPE;

        }

        // With no app to handle the VIEW intent, the exception is printed and nothing else
        // happens.
        try {

            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

        }
    }

    @Override
    protected void clickExpandedViewItem(View parent, int groupPosition, int childPosition) {
        // Groups 1, 2 and 3 are the M_SWITCH, BT_SWITCH and KIDS_SWITCH headers. Child 1 selects
        // the category: dim the others, store it, rebuild the drawer from setupItems and set the
        // reload flag so the next displayView rebuilds the entry. Child 2 opens the switch scan
        // screen; child 3 stops the disconnect alarm, behind the passcode when enabled.
        LOG.log(TAG, groupPosition + " " + childPosition);
        switch (groupPosition) {
            case 1:
                switch (childPosition) {
                    case 1:
                         changeIconandTextColor(1);
                        // setActiveCategory must run before setupItems, which reads the category
                        // back from preferences to choose the entries.
                        setActiveCategory(BLEConstantUtils.SwitchCategory.M_SWITCH.getVal());
                        mNavDrawerAdapter.setNavDrawerItems(setupItems());
                        mNavDrawerAdapter.notifyDataSetChanged();
                        finaliseNavDrawerItems();
                        isSameFragmentNeedToLoad= true;
                        break;

                    default:
                        break;
                }

                break;

            case 2:
                switch (childPosition) {
                    case 1:
                        changeIconandTextColor(2);
                        setActiveCategory(BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal());
                        mNavDrawerAdapter.setNavDrawerItems(setupItems());
                        mNavDrawerAdapter.notifyDataSetChanged();
                        finaliseNavDrawerItems();
                        isSameFragmentNeedToLoad= true;
                        break;
                    case 2:
                        gotoBTSettingsPage();

                        break;
                    case 3:
                        // Same passcode gate as the stop entries in displayView; stopBTSwitchAlarm
                        // runs only on UNLOCK_SUCCESS.
                        SharedPreferences preferences = AwesomeApplication.get().getSharedPreferences("keycut_preferences",
                                Context.MODE_MULTI_PROCESS);
                        if(preferences.getBoolean("pref_passcode", false)){
                            new PinSecurity(KeyCutActivity.this).requestPin();
                            setPasscodeSettingsListner(new PasscodeSettingsListner() {
                                @Override
                                public void setPasscodeOption(int response) {
                                    if(response==BLEConstantUtils.PasscodeSettings.UNLOCK_SUCCESS.getVal()){
                                        stopBTSwitchAlarm();
                                    }
                                }
                            });
                        }else{
                            stopBTSwitchAlarm();
                        }

                        break;

                    default:
                        break;
                }

                break;

            case 3:
                switch (childPosition) {
                    case 1:
                        changeIconandTextColor(3);
                        setActiveCategory(BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal());
                        mNavDrawerAdapter.setNavDrawerItems(setupItems());
                        mNavDrawerAdapter.notifyDataSetChanged();
                        finaliseNavDrawerItems();
                        isSameFragmentNeedToLoad= true;
                        break;
                    case 2:
                        gotoBTSettingsPage();

                        break;
                    case 3:
                        SharedPreferences preferences = AwesomeApplication.get().getSharedPreferences("keycut_preferences",
                                Context.MODE_MULTI_PROCESS);
                        if(preferences.getBoolean("pref_passcode", false)){
                            new PinSecurity(KeyCutActivity.this).requestPin();
                            setPasscodeSettingsListner(new PasscodeSettingsListner() {
                                @Override
                                public void setPasscodeOption(int response) {
                                    if(response==BLEConstantUtils.PasscodeSettings.UNLOCK_SUCCESS.getVal()){
                                        stopKidsSwitchAlarm();
                                    }
                                }
                            });
                        }else{
                            stopKidsSwitchAlarm();
                        }

                        break;

                    default:
                        break;
                }

                break;

            default:
                break;
        }

    }

    /**
     * Hides the drawer's stop button at once, then hands BT_SWITCH to categoryConnectionStateSave
     * with both flags false.
     */
    private void stopBTSwitchAlarm() {
        btmSwitch_stop_alerm.setVisibility(View.INVISIBLE);
        BroadcastReceiver_BLE_GATT ble_gatt=new BroadcastReceiver_BLE_GATT(KeyCutActivity.this);
        ble_gatt.categoryConnectionStateSave(KeyCutActivity.this, BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal(), false, false);
    }

    private void stopKidsSwitchAlarm() {
        kidsmSwitch_stop_alerm.setVisibility(View.INVISIBLE);
        BroadcastReceiver_BLE_GATT ble_gatt=new BroadcastReceiver_BLE_GATT(KeyCutActivity.this);
        ble_gatt.categoryConnectionStateSave(KeyCutActivity.this, BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal(), false, false);
    }


    /**
     * Alpha 85 of 255 is about one third, in line with the 0.3 text alpha; all three are dimmed
     * first and the selected one is restored to 255 and 1.0. A value outside 1 to 3 leaves all
     * three dimmed.
     */
    void changeIconandTextColor(int selected) {
        mSwitchicon.setImageAlpha(85);
        mswitchtext.setAlpha((float)0.3);

        btmSwitchicon.setImageAlpha(85);
        btmSwitchtext.setAlpha((float)0.3);

        kidsmSwitchicon.setImageAlpha(85);
        kidsmSwitchtext.setAlpha((float)0.3);

        switch (selected)
        {
            case 1:
                mSwitchicon.setImageAlpha(255);
                mswitchtext.setAlpha((float)1.0);
                break;

            case 2:
                btmSwitchicon.setImageAlpha(255);
                btmSwitchtext.setAlpha((float)1.0);
                break;

            case 3:
                kidsmSwitchicon.setImageAlpha(255);
                kidsmSwitchtext.setAlpha((float)1.0);
                break;

            default:
                break;

        }
    }

    /**
     * commit writes synchronously; clickExpandedViewItem calls setupItems right after, which reads
     * this key, and resetCategory removes it on exit.
     */
    private void setActiveCategory(int switchCategory)
    {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("activeCategory", switchCategory);
        editor.commit();
    }

    private void gotoBTSettingsPage() {
        // A new scan fragment is created even if one is already shown; findFragmentByPosition is
        // not consulted here.
        Object newFragment = new ScanBLEFragmentThreeStatus();

        // update selected item, title, then close the drawer
        getDrawerList().setItemChecked(6, true);
        setTitle(getNavDrawerAdapter().getTitle(5));
        // Positions 5 and 6 and id 8 assume the BT_SWITCH or KIDS_SWITCH drawer order built by
        // setupItems: short press (0), SOS (1), walk with me (2), my cards (3), settings (4),
        // BT switch (5).
        // Adding, removing or reordering items before the BT switch entry in setupItems makes this
        // open the wrong title and row. The id passed is always 8, even when setupItems gave that
        // row id 9 for a connected switch.
        replaceFragment(newFragment, 5, DRAWER_LIST_BT_SWITCH);

    }

    @Override
    protected void drawerStateListner(int currentState) {
        // Opening the drawer refreshes the status dots and stop buttons from preferences, since
        // those values can change while it is closed.
        if(currentState==DrawerState.DRAWER_OPEN.getVal())
        {
            updateConnectionDisconnectionUI();
        }



    }

    /**
     * Each of the four flags defaults to false when absent, which shows the disconnected
     * background and hides the stop button. The views are set from stored values only, so whatever
     * triggers this must have written the flags first.
     */
    private void updateConnectionDisconnectionUI() {
        boolean btConnectedStatusNeedtoShow=mSharedPreferences.getBoolean("btswitchConnectedStatusNeedToShow", false);
        boolean btDisconnectedAlarmNeedtoShow=mSharedPreferences.getBoolean("btswitchDisconnectedAlermNeedToShow", false);

        boolean kidsConnectedStatusNeedtoShow=mSharedPreferences.getBoolean("kidsswitchConnectedStatusNeedToShow", false);
        boolean kidsDisconnectedAlarmNeedtoShow=mSharedPreferences.getBoolean("kidsswitchDisconnectedAlermNeedToShow", false);

        if(btConnectedStatusNeedtoShow)
        {
            btmSwitch_connection_status.setBackgroundResource(R.drawable.connect_status_view);
        }
        else
        {
            btmSwitch_connection_status.setBackgroundResource(R.drawable.disconnect_status_view);
        }

        if(btDisconnectedAlarmNeedtoShow)
        {
            btmSwitch_stop_alerm.setVisibility(View.VISIBLE);
        }
        else
        {
            btmSwitch_stop_alerm.setVisibility(View.INVISIBLE);
        }

        if(kidsConnectedStatusNeedtoShow)
        {
            kidsmSwitch_connection_status.setBackgroundResource(R.drawable.connect_status_view);
        }
        else
        {
            kidsmSwitch_connection_status.setBackgroundResource(R.drawable.disconnect_status_view);
        }

        if(kidsDisconnectedAlarmNeedtoShow)
        {
            kidsmSwitch_stop_alerm.setVisibility(View.VISIBLE);
        }
        else
        {
            kidsmSwitch_stop_alerm.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * resume actions. Restarts the service and registers the receivers
     */
    @Override
    public void onResume() {
        // The three receivers registered here are unregistered in onPause; the two must stay
        // paired, because unregisterReceiver throws for a receiver that is not registered.
        super.onResume();

        // Passes false here; sharedPreferencesChanged passes true only when a key in
        // PREF_VISIBLE_KEYS changed.
        KeyCutApplication.restartService(false);
        IntentFilter filter = new IntentFilter("com.mswitch.btkey.ACTION_BLE_GATT_CONNECTED");
        filter.addAction("com.mswitch.btkey.ACTION_BLE_GATT_DISCONNECTED");
        this.registerReceiver(gattStateReceiver, filter);

        IntentFilter filter2 = new IntentFilter("com.cynebex.email_alert_dismis");
        this.registerReceiver(emailAlertDismissReceiver, filter2);

        IntentFilter filter3 = new IntentFilter("com.mswitch.btkey.ACTION_CONNECTION_STATUS_CHANGE");
        this.registerReceiver(connectionStatusReceiver, filter3);
    }

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {
        super.sharedPreferencesChanged(sharedPreferences, key);
        // Every preference change reloads the app's preferences and then restarts the service;
        // needReload becomes true only when the changed key is one of PREF_VISIBLE_KEYS.
        boolean needReload = false;
        for (String visibleKey : KeyCutSettingsProvider.PREF_VISIBLE_KEYS) {
            if (key.equals(visibleKey)) {
                needReload = true;
                break;
            }
        }

        KeyCutApplication.reloadPrefs();
        KeyCutApplication.restartService(needReload);
    }

    /**
     * Registration runs when it has not succeeded yet, the primary email differs from the stored
     * one, or the app version differs from app_version. Example: skip_success true, same email,
     * stored app_version 12, current 13: isAppVersionChanged is true and getData runs. A null
     * current email counts as unchanged and keeps the stored one.
     */
    private void skipRegister() {

        boolean skip_success = mSharedPreferences.getBoolean("skip_success", false);
        String old_email = mSharedPreferences.getString("primary_email", "NA");
        String current_email = PrimaryEmailFetch.getEmail(getApplicationContext());
        boolean isPrimAryEmaiChanged = false;
        if (current_email != null) {
            // The new email is stored before registration, so getData reads and sends it.
            if (!current_email.equals(old_email)) {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putString("primary_email", current_email);
                editor.commit();
                isPrimAryEmaiChanged = true;
            }
        }
        int old_app_version = mSharedPreferences.getInt("app_version", Integer.MIN_VALUE);
        int current_app_version = GetGCM.getAppVersion(getApplicationContext());
        boolean isAppVersionChanged = false;
        if (old_app_version != current_app_version) {
            LOG.log(TAG, "App version changed.");
            isAppVersionChanged = true;
        }

        // Reads GPS before the worker thread starts; without GPS support or a reading, the
        // previous latitude and longitude stay, and registration omits a location still at the
        // default.
        gps = new GPSTracker(KeyCutActivity.this);
        if (gps.isGetGPSSupported()) {
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                LOG.log(TAG, "" + latitude);
                LOG.log(TAG, "" + longitude);


            }

        }
        if (!skip_success || isPrimAryEmaiChanged || isAppVersionChanged) {
            getData();
        }
    }


    /**
     * Runs registration on a new thread for each call. Codes "000" or "114" store skip_success, so
     * later launches skip this until the email or app version changes; any other code or a null
     * response leaves it false and the next skipRegister tries again.
     */
    private void getData() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                Register register = new Register();
                register.setApppin("APP_PIN_PLACEHOLDER");
                register.setCheckBit("CHECK_BIT_PLACEHOLDER");

                // SOS and walk-with-me flags are set on the request only when true; otherwise
                // Register's own default is sent.
                boolean isWalkWithme = mSharedPreferences.getBoolean("isWalkWithMe", false);
                if (isWalkWithme) {
                    register.setWalkWithMe(isWalkWithme);
                }
                boolean isSOS = mSharedPreferences.getBoolean("isSOS", false);
                if (isSOS) {
                    register.setSOS(isSOS);
                }
                if (latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE) {
                    register.setLocation(latitude + "," + longitude);
                }
                // context is assigned here on the worker thread, which is what lets reloadActivity
                // act later.
                context = getApplicationContext();
                GetGCM gcm = new GetGCM(context);
                // GCM registration is requested only while regId is empty, and on this worker
                // thread rather than the main one.
                if (TextUtils.isEmpty(regId)) {
                    regId = gcm.registerGCM();
                    LOG.log(TAG, "GCM RegId: " + regId);
                } else {
                    LOG.log(TAG, "Already Registered with GCM Server!");
                }

                UserProfile profile = new UserProfile();

                String primaryEmail = mSharedPreferences.getString("primary_email", "NA");
                profile.setEmail(primaryEmail);
                // The shared flag is reset to false before being copied, so this request reports
                // no social login.
                ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = false;
                profile.setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);
                register.setUserProfile(profile);

                Device device = new Device();
                // The device id is left unset when DevInfo gives no IMEI.
                String imei = DevInfo.mobileIMEI(context);
                if (imei != null) {
                    device.setDevUid(imei);
                }
                try {
                    // The two-second pause comes before gcm_device_id is read, so a push id stored
                    // during that window is used.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // A stored gcm_device_id takes precedence over regId; with neither, no push key is
                // sent.
                String device_id = mSharedPreferences.getString("gcm_device_id", "");
                if (device_id != null && !device_id.equals("")) {
                    device.setPushKey(device_id);
                } else if (regId != null) {
                    device.setPushKey(regId);
                }

                // Any NFC state other than NFC_NOT_SUPPORTED counts as supported.
                if (DetectNFC.returnNFCState(context) == ConstantUtil.NFC_NOT_SUPPORTED) {
                    nfc_supported = false;
                } else {
                    nfc_supported = true;
                }
                device.setNfcexist(nfc_supported);
                device.setOsid(ConstantUtil.MYSWITCH_OSID);
                String version = DevInfo.androidVersion();
                if (version != null) {
                    device.setOsver(version);
                }
                String osversionname = DevInfo.androidversionName();

                // A version name of "NA" is treated like null and left out.
                if (osversionname != null && !osversionname.equals("NA")) {
                    device.setOsvername(osversionname);
                }
                String operator = DevInfo.operatorMob(context);
                if (operator != null && !TextUtils.isEmpty(operator)) {
                    device.setMobOperator(operator);
                }
                String version_app = DevInfo.appVersion(context);
                if (version_app != null) {
                    device.setAppVer(version_app);
                }

                String manufacturer = DevInfo.phoneManufacture();
                if (manufacturer != null) {
                    device.setManufacturer(manufacturer);
                }
                String model = DevInfo.phoneModel();
                if (model != null) {
                    device.setModel(model);
                }
                String timezone = DevInfo.getTimeZone();
                if (timezone != null) {
                    device.setZone(timezone);
                }

                register.setDevice(device);

                Gson gSon = new Gson();
                // By default Gson leaves null fields out of the JSON, so values not set above are
                // absent from the request.
                String request = gSon.toJson(register);

                String response = NetworkUtilities.skip(request);

                if (response != null) {
                    String msg = "";
                    try {
                        // The reply is parsed with JSONObject first, so malformed JSON fails as
                        // JSONException and is caught before Gson maps it to ServiceResponse.
                        JSONObject object = new JSONObject(response);
                        String result = object.toString();

                        ServiceResponse serviceResponse = gSon.fromJson(result,
                                ServiceResponse.class);
                        // "000" and "114" both count as success here; both store skip_success.
                        if (serviceResponse.getCode().equals("000") || serviceResponse.getCode().equals("114")) {

                            msg = serviceResponse.getMsg();

                            LOG.log(TAG, msg);
                            SharedPreferences.Editor editor = mSharedPreferences.edit();
                            editor.putBoolean("skip_success", true);
                            editor.commit();
                        } else {

                            msg = serviceResponse.getMsg();
                            LOG.log(TAG, msg);

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {

                    LOG.log(TAG, "response null");

                }

            }
        }).start();
    }

    /**
     * Pause actions. Also unregisters receiver
     */
    @Override
    public void onPause() {
        // Receivers come off here, so broadcasts sent while the screen is paused are missed; the
        // drawer status catches up through drawerStateListner when it is opened.
        super.onPause();
        unregisterReceiver(gattStateReceiver);
        unregisterReceiver(emailAlertDismissReceiver);

        unregisterReceiver(connectionStatusReceiver);

    }
    private void reloadActivity()
    {
        // Relaunches this activity from the application context, which needs
        // FLAG_ACTIVITY_NEW_TASK; before getData or a stop has set context, nothing happens.
        if (context != null) {

            Intent mainIntent = new Intent(context, KeyCutActivity.class);

            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(mainIntent);

        }
    }

    /**
     * Back twice within two seconds exits. Example: a press at 0 s shows the toast and sets the
     * flag; a press at 1.5 s exits, while a press at 2.5 s finds the flag cleared by the delayed
     * runnable and shows the toast again.
     */
    boolean doubleBackToExitPressedOnce = false;

    @Override
    public void onBackPressed() {
        if (doubleBackToExitPressedOnce) {
           // The category is removed before leaving, so the next launch starts on the M_SWITCH
           // default in setupItems.
           resetCategory();
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        LOG.toast(this, getResources().getString(R.string.back_msg));
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    private void resetCategory() {
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.remove("activeCategory");
        editor.commit();
    }

    /**
     * Created at construction on the main thread, so GetLocationLink can post its no-network toast
     * through it from a worker thread.
     */
    Handler uiHandler = new Handler();
    AlertDialogManager alert = new AlertDialogManager();

    /**
     * Outcome by GPS state: with a reading, either stop is sent with fresh coordinates; with GPS
     * supported but no reading, SOS is still sent with the last stored coordinates while walk with
     * me only toasts; without GPS support nothing is sent for either. In the unsent cases the flag
     * stays set.
     */
    private void getGPSLocationandStopWalkWithmeorSOS(int type) {
        if (context == null) {
            context = getApplicationContext();
        }
        gps = new GPSTracker(KeyCutActivity.this);
        if (gps.isGetGPSSupported()) {
            if (gps.canGetLocation()) {

                latitude = gps.getLatitude();
                longitude = gps.getLongitude();

                LOG.log("KeyCutApplication", "" + latitude);
                LOG.log("KeyCutApplication", "" + longitude);

                // Coordinates are copied into the runnable at construction, so later updates to
                // the activity's fields do not change this request.
                GetLocationLink stopRequest = new GetLocationLink(context, latitude, longitude, type);
                Thread stopThread = new Thread(stopRequest);
                stopThread.start();
            } else {
                if (type == SOSTYPE) {
                    GetLocationLink stopRequest = new GetLocationLink(context, latitude, longitude, type);
                    Thread stopThread = new Thread(stopRequest);
                    stopThread.start();
                } else if (type == WALKWITHMETYPE) {

                    LOG.toast(context, context.getResources().getString(R.string.gps_not_enabled));
                }
            }
        }
    }

    /**
     * Non-static inner class: it runs on its own thread but reads and writes the activity's fields
     * (mSharedPreferences, cd, uiHandler) and the static stopResponseHandler. Its own latitude and
     * longitude shadow the activity's, and type is -1 until the constructor sets it.
     */
    class GetLocationLink implements Runnable {


        private static final String TAG = "GetLocationLink";
        private double latitude = ConstantUtil.DEFAULT_DOUBLE;
        private double longitude = ConstantUtil.DEFAULT_DOUBLE;
        private int type = -1;
        private Context context;


        public GetLocationLink(Context cntx, double latitude, double longitude, int type) {
            context = cntx;
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
        }

        @Override
        public void run() {
            // This replaces the activity's own preferences field with a MODE_MULTI_PROCESS handle
            // to the same "com.cynebex.keycut" file. From here on getReciepentInfo and the stop
            // handlers use that handle, so values written by another process are read again.
            mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut",
                    Context.MODE_MULTI_PROCESS);

            cd = new ConnectionDetector(context);
            // Both stop types send a Register with their flag set to false and an Extra naming who
            // receives the stop message; a type other than SOSTYPE or WALKWITHMETYPE sets neither
            // and sends no request.
            if (cd.isConnectingToInternet()) {
                Register register = new Register();
                register.setApppin("APP_PIN_PLACEHOLDER");
                register.setCheckBit("CHECK_BIT_PLACEHOLDER");

                if (type == WALKWITHMETYPE) {
                    register.setWalkWithMe(false);
                    register.setExtra(getReciepentInfo(WALKWITHMETYPE));
                } else if (type == SOSTYPE) {
                    register.setSOS(false);
                    register.setExtra(getReciepentInfo(SOSTYPE));
                }
                if (latitude != ConstantUtil.DEFAULT_DOUBLE && longitude != ConstantUtil.DEFAULT_DOUBLE) {
                    register.setLocation(latitude + "," + longitude);
                }

                UserProfile userProfile = new UserProfile();
                // user_id comes from the multi-process handle assigned above; "NA" means signed
                // out and leaves the id unset.
                String user_id = mSharedPreferences.getString("user_id", "NA");
                if (!user_id.equals("NA")) {
                    userProfile.setUserId(user_id);
                }
                String email = PrimaryEmailFetch.getEmail(context);
                if (email != null) {
                    userProfile.setEmail(email);
                }

                register.setUserProfile(userProfile);

                // Unlike getData, the device block comes straight from DevInfo.getAllDeviceInfo.
                Device device = DevInfo.getAllDeviceInfo(context);
                register.setDevice(device);

                Gson gSon = new Gson();
                String request = gSon.toJson(register);
                LOG.log(TAG, "Request " + request);

                // The endpoint follows type; response stays null for any other type and nothing
                // further happens.
                String response = null;
                if (type == SOSTYPE) {
                    response = NetworkUtilities.stopSOS(request);
                } else if (type == WALKWITHMETYPE) {
                    response = NetworkUtilities.stopWalkWithMe(request);
                }

                if (response != null) {
                    LOG.log(TAG, "SOSMSGResponse " + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.has("code")) {
                            String code = object.getString("code");
                            // Only code "200" counts as stopped here, unlike the "000" and "114"
                            // accepted by getData; any other code leaves the flag set and the
                            // drawer unchanged.
                            if (code.equalsIgnoreCase("200")) {
                                if (type == SOSTYPE || type == WALKWITHMETYPE) {
                                    // The handler is read from the static field when the "200"
                                    // reply arrives, so it is whichever handler stopSOS or
                                    // stopWalkWithme installed last. The type in arg1 decides
                                    // which flag it clears.
                                    stopResponseHandler.obtainMessage(
                                            WALK_WITH_ME_OR_SOS_STOP_RESPONSE, type, 0).sendToTarget();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                }
            } else if (!cd.isConnectingToInternet()) {

                // The toast goes through uiHandler because this branch runs on the worker thread.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        LOG.toast(context, context.getResources().getString(R.string.internet_error_heading));
                    }
                });

            }
        }
    }

    /**
     * Builds the Extra from stored values for the given type. Example: name "N", number "123",
     * message "Stopped" and a stored list of two contacts give "Stopped -from N (123)" and a list
     * of their two numbers. If the name or number is "NA" or the list is empty, the Extra is
     * returned empty.
     */
    private Extra getReciepentInfo(int type) {
        Extra extra = new Extra();
        if (type == SOSTYPE) {
            String sos_name = mSharedPreferences.getString("sos_own_name", "NA");
            String sos_mobile_number = mSharedPreferences.getString("sos_own_mobile_number", "NA");
            String sos_msg = AwesomeApplication.get().getResources().getString(R.string.sos_stop_msg);
            ArrayList<SOSContact> sos_contact_list = new ArrayList<SOSContact>();
            if (!mSharedPreferences.getString("sos_contact", "NA").equals("NA")) {
                Type listType = new TypeToken<ArrayList<SOSContact>>() {
                }.getType();
                // Contacts are stored as a JSON array; the TypeToken carries the element type so
                // Gson returns SOSContact objects rather than maps.
                sos_contact_list = new Gson().fromJson(mSharedPreferences.getString("sos_contact", "NA"), listType);
            }
            if (!sos_name.equalsIgnoreCase("NA") && !sos_mobile_number.equalsIgnoreCase("NA")
                    && sos_contact_list != null && sos_contact_list.size() > 0) {
                extra.setMessage(generateReciepentMsg(sos_msg, sos_name, sos_mobile_number));
                extra.setReciepentlist(generateReciepentList(sos_contact_list));

            }

        } else if (type == WALKWITHMETYPE) {
            String own_name = mSharedPreferences.getString("own_name", "NA");
            String own_number = mSharedPreferences.getString("own_mobile_number", "NA");
            String own_walkwithme_msg = AwesomeApplication.get().getResources().getString(R.string.walk_with_me_msg);
            ArrayList<SOSContact> walkwithme_contact_list = new ArrayList<SOSContact>();
            if (!mSharedPreferences.getString("walkwithme_contact", "NA").equals("NA")) {
                Type listType = new TypeToken<ArrayList<SOSContact>>() {
                }.getType();
                walkwithme_contact_list = new Gson().fromJson(mSharedPreferences.getString("walkwithme_contact", "NA"), listType);
            }
            if (!own_name.equalsIgnoreCase("NA") && !own_number.equalsIgnoreCase("NA")
                    && walkwithme_contact_list != null && walkwithme_contact_list.size() > 0) {
                extra.setMessage(generateReciepentMsg(own_walkwithme_msg, own_name, own_number));
                extra.setReciepentlist(generateReciepentList(walkwithme_contact_list));

            }
        }

        return extra;
    }

    private String generateReciepentMsg(String msg, String name, String number) {
        return msg + " -from " + name + " " + "(" + number + ")";
    }

    private ArrayList<String> generateReciepentList(ArrayList<SOSContact> reciepentlist) {
        ArrayList<String> recipentNumberList = new ArrayList<>();
        // A null or empty list gives an empty result; numbers keep the list's order and duplicates
        // are kept.
        if (reciepentlist != null && reciepentlist.size() > 0) {
            for (SOSContact receipent : reciepentlist) {
                recipentNumberList.add(receipent.getPhno());
            }
        }
        return recipentNumberList;
    }

    /**
     * No option item is handled here; every position returns false.
     */
    @Override
    protected boolean optionsItemSelected(int position) {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissionState() {
        int permissionCheckReadPhoneState = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE);
        if (permissionCheckReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE);
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, READ_PHONE_STATE_PERMISSIONS_REQUEST);
        } else {
            int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
            if (emailAlertShowCount == -1) {
                showEmailAlert();
            }
            getPermissionToReadUserContacts();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissionToReadUserContacts() {
        int permissionCheckReadContacts = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS);
        if (permissionCheckReadContacts != PackageManager.PERMISSION_GRANTED) {
            shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_PERMISSIONS_REQUEST);
        } else {
            getPermissionTogetLocation();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void getPermissionTogetLocation() {
        int permissionCheckFineLocation = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        // The request is made only when both fine and coarse location are missing; holding either
        // skips straight to the overlay check.
        if (permissionCheckFineLocation != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(
                    Manifest.permission.ACCESS_FINE_LOCATION)) {
                shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            requestPermissions(new String[]{

                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION},
                    READ_LOCATION_PERMISSIONS_REQUEST);
        } else {
            checkdrawPermission();

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void checkdrawPermission()
    {
        // Without overlay rights the system settings screen opens for this package; its result
        // returns through onActivityResult under READ_OVERLAY_PERMISSIONS_REQUEST.
        if (!Settings.canDrawOverlays(this)) {
            try {
                Intent intent = new  Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, READ_OVERLAY_PERMISSIONS_REQUEST);
            }catch (ActivityNotFoundException exception) {
                exception.printStackTrace();
                // Registration runs here only if the email alert was shown before. Otherwise it
                // runs when the alert's dismiss broadcast reaches emailAlertDismissReceiver.
                int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
                if (emailAlertShowCount != -1) {
                    skipRegister();
                }

            }
        }
        else
        {
            // Overlay already allowed: the chain ends the same way as in the catch above.
            int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
            if (emailAlertShowCount != -1) {
                skipRegister();
            }
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Phone state and contacts results continue the chain the same way whether granted or not.
        if (requestCode == READ_PHONE_STATE_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionToReadUserContacts();

            } else {
                getPermissionToReadUserContacts();
            }
        } else if (requestCode == READ_CONTACTS_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPermissionTogetLocation();

            } else {
                getPermissionTogetLocation();

            }
        }else if (requestCode == READ_LOCATION_PERMISSIONS_REQUEST) {
            if (grantResults.length == 1
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Location results reset skip_success to false, so the next skipRegister registers
                // again; then the email prompt or registration runs and the overlay step follows.
                // Granted and denied take the same steps.
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("skip_success", false);
                editor.commit();
                int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
                if (emailAlertShowCount == -1) {
                    showEmailAlert();
                } else {
                    skipRegister();
                }
                checkdrawPermission();

            } else {
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("skip_success", false);
                editor.commit();
                int emailAlertShowCount = mSharedPreferences.getInt("email_alert_show_count", -1);
                if (emailAlertShowCount == -1) {
                    showEmailAlert();
                } else {
                    skipRegister();
                }
                checkdrawPermission();

            }
        }else if (requestCode == READ_OVERLAY_PERMISSIONS_REQUEST) {

            // The overlay grant comes back through onActivityResult, not here; this branch only
            // queries canDrawOverlays.
            Settings.canDrawOverlays(this);
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
