/*
 * Turns presses on the phone's media and headset keys, or on paired Bluetooth switches, into
 * configured actions, and starts or stops the key-listening service from saved preferences. The
 * checkSetting overloads resolve a press to a launch ID, run the app's own actions (SOS and
 * walk-with-me requests, partner-service requests, one-click payment, the find-sound toggle),
 * broadcast the click, and finally vibrate and launch the action. Network work runs on plain
 * threads built from the inner Runnable classes. Their replies come back through Handlers bound to
 * the calling thread. The static SharedPreferences handle and the saved isSOS and isWalkWithMe
 * flags carry state between these steps.
 */
package com.cynebex.keycut;

import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cynebex.ads.AdsHelper;
import com.cynebex.bean.Auth;
import com.cynebex.bean.Device;
import com.cynebex.bean.Extra;
import com.cynebex.bean.MSServiceBean;
import com.cynebex.bean.OneClickPayBean;
import com.cynebex.bean.Register;
import com.cynebex.bean.SOSContact;
import com.cynebex.bean.ServiceRequest;
import com.cynebex.bean.UserProfile;
import com.cynebex.btkey.common.BLEConstantUtils;
import com.cynebex.btkey.db.database.DBReference;
import com.cynebex.btkey.db.model.BLEDevice;
import com.cynebex.btkey.services.BluetoothLeService;
import com.cynebex.btkey.services.PlayFindSoundServices;
import com.cynebex.common.AlertDialogManager;
import com.cynebex.common.ConnectionDetector;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.common.SendSMS;
import com.cynebex.common.ServiceResponseResult;
import com.cynebex.events.MyPackageReplacedEvent;
import com.cynebex.launchers.ActionLauncher;
import com.cynebex.launchers.ActivityLauncher;
import com.cynebex.log.LOG;
import com.cynebex.preferences.BasePreferencesProvider;
import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.BuildConfigHelper;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class KeyCutApplication extends AwesomeApplication {
    private static final String TAG = "KeyCutApplication";
    GPSTracker gps;
    /**
     * Last known position; ConstantUtil.DEFAULT_DOUBLE means no fix was taken, and every request
     * builder leaves the location out while either coordinate still holds it.
     */
    private double latitude = ConstantUtil.DEFAULT_DOUBLE;
    private double longitude = ConstantUtil.DEFAULT_DOUBLE;
    /**
     * Set by each GetLocationLink constructor to a Handler on the constructing thread; the offline
     * toast is posted through it.
     */
    Handler uiHandler;
    private ConnectionDetector cd;
    /**
     * Static handle reassigned by nearly every method before use; getAPIData and the SMS reply
     * handler read whatever was last stored here.
     */
    private static SharedPreferences mSharedPreferences;
    /**
     * Marker put in every reply Bundle by GetLocationLink; the reply handlers ignore messages that
     * do not carry it.
     */
    public static final int SOS_MSG_RESPONSE = 1001;
    public static Handler getSOSMSGHandler;
    /**
     * Service description used as the SMS body; "NA" until getAPIData finds the matching service.
     */
    String detailsDesc = "NA";

    /**
     * Recipients for the service-based SOS SMS, filled by getAPIData; an empty list stops that
     * flow with a toast.
     */
    private ArrayList<SOSContact> contactList = new ArrayList<SOSContact>();


    /**
     * Request kinds passed to GetLocationLink; SOSTYPE is also compared, as text, with the type ID
     * parsed from a launch ID.
     */
    private static final int SOSTYPE = 1, WALKWITHMETYPE = 2;


    AlertDialogManager alert = new AlertDialogManager();

    @Override
    public void onCreate() {
        // Lets the base application set up first, then starts the ads helper with this package
        // name.
        super.onCreate();
        AdsHelper.init(this, getPackageName());
    }

    @Override
    public BasePreferencesProvider getSettingsProvider() {
        // A new provider on each call; getPrefs relies on the object returned here being a
        // KeyCutSettingsProvider, because it casts the base preferences to that type.
        return new KeyCutSettingsProvider();
    }

    @NonNull
    public static KeyCutApplication get() {
        // Casts the shared application instance; valid only because this class is the running
        // application.
        return (KeyCutApplication) AwesomeApplication.get();
    }

    @SuppressWarnings("ConstantConditions")
    @NonNull
    public static KeyCutSettingsProvider getPrefs() {
        // Casts the base preferences to the settings provider this class supplies, so the typed
        // getters are available.
        return (KeyCutSettingsProvider) get().getBasePrefs();
    }

    public static void stopService() {
        // Stopping is a restart with stop-first set and the service disabled, so ServiceHelper
        // only tears it down.
        restartService(true, false);
    }

    public static void restartService(boolean stopFirst) {
        // Keeps the enabled state the user saved, so this can restart or stop depending on
        // preferences.
        restartService(stopFirst, getPrefs().enableService());
    }

    /**
     * Builds the KeyService intent from current preferences, hands it to ServiceHelper, and then
     * runs the Bluetooth-side step with the same two flags.
     */
    public static void restartService(boolean stopFirst, boolean serviceEnabled) {
        Log.trace(get());
        // Service
        Intent intent = new Intent(get(), KeyService.class);
        // Each extra is read from preferences at restart time, so a preference change reaches the
        // service only through another restart.
        intent.putExtra("com.cynebex.keycut.intent.extra.FORCE_GLOBAL", getPrefs().forceGlobal());
        intent.putExtra("com.cynebex.keycut.intent.extra.MIKEY_DIALOG_ANSWER", getPrefs().getMiKeyDialogAnswer());
        intent.putExtra("com.cynebex.keycut.intent.extra.HEADSET_DIALOG_ANSWER", getPrefs().getHeadsetDialogAnswer());
        intent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY", getPrefs().enableNotification());
        intent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY_VISIBLE", getPrefs().enableNotificationVisible());

        ServiceHelper.restartService(intent, stopFirst, serviceEnabled);
        // On the platform level BuildConfigHelper.isO() checks, a short raw track is played after
        // the restart as well.
        if (BuildConfigHelper.isO()) {
            playAudio();
        }
        changeStateofBT_KeyServices(stopFirst, serviceEnabled);
    }

    /**
     * Creates a player for the raw mute_track and starts it; an exception from the player is
     * printed and not rethrown.
     */
    private static void playAudio() {
        MediaPlayer mp = null;
        mp = MediaPlayer.create(get(), R.raw.mute_track);
        try {
            if (mp.isPlaying()) {
                mp.stop();
                mp.release();
                mp = MediaPlayer.create(get(), R.raw.mute_track);
            }
            mp.start();
            LOG.log(TAG, "sound play");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void checkSetting(final String id) {
        // Uses the application as context and passes no switch category, so the launch ID comes
        // from the plain key actions.
        checkSetting(get(), id);
    }

    /**
     * Looks up the stored BLE record for the device's MAC address so that its switch category
     * picks which action table is read.
     */
    public static void checkSetting(BluetoothDevice device, final String actionLaunchId) {
        BLEDevice bleDevice = null;
        List<BLEDevice> devices = DBReference.getDBReference(get()).btOperationDAO().findBLEDevicesWithMACAddress(device.getAddress());
        // Expects at least one stored record for the address; the first match supplies the
        // category.
        bleDevice = devices.get(0);
        checkSetting(get(), actionLaunchId, bleDevice.getSwitchCategory());

    }

    /**
     * Refreshes the static preferences handle and, when the service is enabled, prepares a
     * BluetoothLeService intent that carries the saved address and name, each "NA" when nothing is
     * saved.
     */
    private static void changeStateofBT_KeyServices(boolean stopFirst,
                                                    boolean serviceEnabled) {
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                "com.cynebex.keycut", Context.MODE_PRIVATE);
        if (stopFirst) {
            Intent closeActionIntent = new Intent();
            closeActionIntent.setAction("com.mswitch.btkey.ACTION_CLOSE_CONNECTION");
        }
        if (serviceEnabled) {
            String btAddress = mSharedPreferences.getString("bt_address",
                    "NA");
            String btName = mSharedPreferences.getString("bt_name",
                    "NA");
            Intent serverServiceIntent = new Intent(get(),
                    BluetoothLeService.class);

            serverServiceIntent.putExtra("para_bt_address", btAddress);
            serverServiceIntent.putExtra("para_bt_name", btName);
        }
    }

    /**
     * Main click dispatcher: it resolves id to a launch ID, runs any built-in action that matches,
     * broadcasts the click unless it was an SOS-type action, and then passes the launch ID on to
     * the four-argument checkSetting for vibration and launching.
     */
    public static void checkSetting(Context context, final String id, int... switchCategory) {
        final boolean broadcast;

        // Starts empty; if a category is passed that is neither BT nor KIDS, it stays empty and
        // the final launch step only gives the single warning vibration.
        String launchID = "";
        // Only the first category value counts; with no category the plain key table is used.
        if (switchCategory != null && switchCategory.length > 0) {
            if (switchCategory[0] == BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()) {
                launchID = getPrefs().getBTAction(id);
            } else if (switchCategory[0] == BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()) {
                launchID = getPrefs().getKidsAction(id);
            }
        } else {
            launchID = getPrefs().getAction(id);
        }
        LOG.log(TAG, launchID + "\n" + context.getPackageCodePath() + "\n" +
                context.getPackageName() + "\n" + context.getPackageResourcePath());

        // Service launch IDs are expected as ...SERVICE.<type>.<id>; for
        // "com.cynebex.actions.keycut.SERVICE.1.42", servicetype is ".SERVICE.1.42", the type ID
        // is the text between offset 9 and the last dot, "1", and serviceID is "42".
        String msservicetypeid = "NA";
        String serviceID = null;
        if (launchID.toString().contains(".SERVICE")) {
            int index = launchID.toString().indexOf(".SERVICE");
            String servicetype = launchID.toString().substring(index);
            msservicetypeid = servicetype.substring(".SERVICE".length() + 1, servicetype.lastIndexOf("."));
            serviceID = servicetype.substring(servicetype.lastIndexOf(".") + 1);
            LOG.log("ActionPickerTabs", "msservicetypeid " + msservicetypeid);
            LOG.log("ActionPickerTabs", "serviceID " + serviceID);
        }
        // A type ID equal to SOSTYPE ("1") sends the service-specific emergency SMS. If the ID
        // also carries the "com.cynebex.actions.keycut.SERVICE" prefix, the service request below
        // runs for the same click as well.
        if (msservicetypeid.equalsIgnoreCase(String.valueOf(SOSTYPE))) {
            new KeyCutApplication().sendEmergencySMS(context, serviceID);
        }
        // Plain SOS uses the contacts saved under "sos_contact"; it is matched by equality,
        // whereas the other actions are matched by contains.
        if (launchID.equals("com.cynebex.actions.keycut.SOS")) {
            new KeyCutApplication().sendEmergencySMS(context);
        }
        // Runs SetService for the ID after the last dot; for a type-1 ID this comes on top of the
        // SMS flow above.
        if (launchID.contains("com.cynebex.actions.keycut.SERVICE")) {
            new KeyCutApplication().sendServiceRequest(context, launchID);
        }
        // One payment per activation: the flag is cleared right after the request starts, so later
        // clicks do nothing until the flag is set true again.
        if (launchID.contains("com.cynebex.actions.keycut.ONE_CLICK_PAYMENT")) {
            mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                    "com.cynebex.keycut", Context.MODE_PRIVATE);
            if (mSharedPreferences.getBoolean("isOneClickPaymentActive", false)) {
                new KeyCutApplication().generatePaymentRequest(context);
                SharedPreferences.Editor editor = mSharedPreferences.edit();
                editor.putBoolean("isOneClickPaymentActive", false);
                editor.commit();
            }
        }

        if (launchID.contains("com.cynebex.actions.keycut.CAB")) {
        }

        if (launchID.contains("com.cynebex.actions.keycut.S_DRINK")) {
        }
        // Walk-with-me sends its own tracking request using the walk-with-me contacts and message.
        if (launchID.contains("com.cynebex.actions.keycut.WALK_W_ME")) {
            new KeyCutApplication().sendEmergencySMSWalkWithMe(context);
        }


        // Toggles the find-sound service; the saved flag, not a query of the running service,
        // decides whether it is stopped or started, and the flag is flipped after each call.
        if (launchID.contains("com.cynebex.actions.keycut.CLICK_WARNING")) {
            boolean isServiceRunning;
            mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                    "com.cynebex.keycut", Context.MODE_PRIVATE);
            isServiceRunning = mSharedPreferences.getBoolean("is_find_service_running", false);

            if (isServiceRunning) {
                context.stopService(new Intent(context, PlayFindSoundServices.class));
                saveStateofFindService(false);
            } else {
                context.startService(new Intent(context, PlayFindSoundServices.class));
                saveStateofFindService(true);

            }
        }

        // SOS, walk-with-me and SOS-type service actions are not broadcast as clicks; every other
        // launch ID, empty ones included, goes out as the "action" extra.
        if (!((launchID.equals("com.cynebex.actions.keycut.SOS")) || (launchID.contains("com.cynebex.actions.keycut.WALK_W_ME"))
                || (msservicetypeid.equalsIgnoreCase(String.valueOf(SOSTYPE))))) {

            Intent intent = new Intent();
            intent.setAction("myswitch.intent.action.click");
            intent.putExtra("action", launchID);
            context.sendBroadcast(intent);
            LOG.log(TAG, "Broadcase send");

        }

        // Picks the broadcast flag from the same table as the launch ID; an unknown category gives
        // false, so the action is started as an activity.
        if (switchCategory != null && switchCategory.length > 0) {
            if (switchCategory[0] == BLEConstantUtils.SwitchCategory.BT_SWITCH.getVal()) {
                broadcast = getPrefs().isBTBroadcast(id);
            } else if (switchCategory[0] == BLEConstantUtils.SwitchCategory.KIDS_SWITCH.getVal()) {
                broadcast = getPrefs().isKidsBroadcast(id);
            } else {
                broadcast = false;
            }
        } else {
            broadcast = getPrefs().isBroadcast(id);
        }
        // Vibration is skipped for any id containing "long", and otherwise follows the global
        // vibrate preference.
        checkSetting(context, launchID, broadcast,
                (!id.contains("long")) && getPrefs().vibrate());
    }

    /**
     * Stores the find-sound flag with commit so the next click reads the new value at once.
     */
    private static void saveStateofFindService(boolean value) {
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                "com.cynebex.keycut", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = mSharedPreferences.edit();
        ed.putBoolean("is_find_service_running", value);
        ed.commit();
    }

    /**
     * Plain SOS: it only checks that a contact list is saved, takes a GPS fix if one is available,
     * and sends the request on a worker thread; the recipients are read again from preferences
     * inside GetLocationLink.
     */
    private void sendEmergencySMS(final Context context) {
        new DevInfo();
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                "com.cynebex.keycut", Context.MODE_PRIVATE);
        String savedContacts = mSharedPreferences.getString("sos_contact",
                "NA");
        LOG.log(TAG, "sender " + savedContacts);
        // Without support or a fix the coordinates keep their default and the request goes out
        // with no location.
        gps = new GPSTracker(context);
        if (gps.isGetGPSSupported()) {
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                LOG.log(TAG, "" + latitude);
                LOG.log(TAG, "" + longitude);

            }
        }

        if (!savedContacts.equals("NA")) {
            GetLocationLink getLinkRunnable = new GetLocationLink(context,
                    latitude, longitude, SOSTYPE);
            Thread getLinkThread = new Thread(getLinkRunnable);
            // getSOSMSGHandler is static, and each SOS or walk-with-me request replaces it; the
            // worker keeps the handler of its own request, so an earlier worker's reply is still
            // handled as its request asks. The no-argument Handler binds to the Looper of the
            // thread running this method, and handleMessage runs there.
            getLinkRunnable.replyHandler = getSOSMSGHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Parses the server JSON and, for code "200" with a data object, saves
                    // track_key for later use; a malformed reply is printed and dropped.
                    if (msg != null) {
                        String sosResponse = null;
                        Bundle b = msg.getData();
                        if (b.getInt("sosResponseIdentifier") == SOS_MSG_RESPONSE) {
                            if (b.getString("sosResponse") != null) {
                                sosResponse = b.getString("sosResponse");
                                LOG.log(TAG, "sosResponse " + sosResponse);
                                JSONObject jsonObject;
                                if (sosResponse != null) {
                                    try {
                                        jsonObject = new JSONObject(sosResponse);
                                        String code = jsonObject.getString("code");
                                        JSONObject data;
                                        if (code.equals("200") && jsonObject.has("data")) {
                                            data = jsonObject.getJSONObject("data");
                                            if (data.has("trackurl")) {
                                                data.getString("trackurl");
                                            }
                                            if (data.has("track_key")) {
                                                String trackkey = data.getString("track_key");
                                                saveTrackKey(trackkey);
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                }
            };
            // The thread starts only after replyHandler has been assigned, because run() sends its
            // reply through that field.
            getLinkThread.start();

        } else {
            Toast.makeText(context, R.string.sos_save_alert, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Service-based SOS: it needs a mobile operator, loads the service's description and contacts,
     * sends the tracking request, and in the reply handler starts SendSMS to the service contacts.
     */
    private void sendEmergencySMS(final Context context, String serviceID) {
        new DevInfo();

        String operator = DevInfo.operatorMob(context);
        // A null or empty operator name stops the flow with a toast before anything is sent.
        if (operator != null && !operator.isEmpty()) {

            // getAPIData and the SMS handler read the static mSharedPreferences.
            mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                    "com.cynebex.keycut", Context.MODE_PRIVATE);
            // Must run before the contact check below, since it is what fills contactList and
            // detailsDesc on this fresh instance.
            getAPIData(serviceID);
            gps = new GPSTracker(context);
            if (gps.isGetGPSSupported()) {
                if (gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                    LOG.log(TAG, "" + latitude);
                    LOG.log(TAG, "" + longitude);

                }
            }

            // Contacts come only from the service entry; the contacts saved for plain SOS are not
            // used here.
            if (contactList.size() > 0) {
                LOG.log(TAG, contactList.toString());
                GetLocationLink getLinkRunnable = new GetLocationLink(context,
                        latitude, longitude, SOSTYPE);
                Thread getLinkThread = new Thread(getLinkRunnable);
                getLinkRunnable.replyHandler = getSOSMSGHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg != null) {
                            String sosResponse = null;
                            Bundle b = msg.getData();
                            if (b.getInt("sosResponseIdentifier") == SOS_MSG_RESPONSE) {
                                String trackurl = null;
                                if (b.getString("sosResponse") != null) {
                                    sosResponse = b
                                            .getString("sosResponse");
                                    LOG.log(TAG, "sosResponse " + sosResponse);
                                    JSONObject jsonObject;
                                    if (sosResponse != null) {
                                        try {
                                            jsonObject = new JSONObject(sosResponse);
                                            String code = jsonObject
                                                    .getString("code");
                                            JSONObject data;
                                            if (code
                                                    .equals("200")
                                                    && jsonObject
                                                    .has("data")) {
                                                data = jsonObject
                                                        .getJSONObject("data");
                                                if (data
                                                        .has("trackurl")) {
                                                    trackurl = data
                                                            .getString("trackurl");
                                                }

                                                if (data
                                                        .has("track_key")) {
                                                    String trackkey = data
                                                            .getString("track_key");
                                                    saveTrackKey(trackkey);
                                                }

                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                // Body choice: a track URL from the reply gives the saved SOS
                                // message, the sos_msg2 text and the URL; otherwise a fix gives
                                // detailsDesc, sos_msg2 and a map query link ending in
                                // latitude,longitude, such as "12.5,77.6"; otherwise the bare
                                // detailsDesc.
                                String smsBody = null;
                                if (detailsDesc == null) {
                                    smsBody = null;
                                } else {
                                    if (trackurl != null) {
                                        smsBody = mSharedPreferences
                                                .getString("sos_message",
                                                        "I AM IN DANGER!!")
                                                + "\n"
                                                + AwesomeApplication.get()
                                                .getResources().getString(
                                                        R.string.sos_msg2)
                                                + " " + trackurl;
                                    } else if ((latitude != ConstantUtil.DEFAULT_DOUBLE)
                                            && (longitude != ConstantUtil.DEFAULT_DOUBLE)) {
                                        smsBody = detailsDesc + "\n"
                                                + AwesomeApplication.get()
                                                .getResources().getString(
                                                        R.string.sos_msg2)
                                                + " http://maps.google.com/?q="
                                                + latitude + "," + longitude;
                                    } else {
                                        smsBody = detailsDesc;
                                    }
                                }

                                // The SMS is started whenever the reply carries the marker, even
                                // if the server sent nothing or an error; only the body changes.
                                Intent sendSMSIntent = new Intent(Intent.ACTION_SYNC,
                                        null, AwesomeApplication.get(), SendSMS.class);
                                sendSMSIntent.putExtra("sms_type", "emergency");
                                sendSMSIntent.putExtra("sms_message", smsBody);
                                Gson gson = new Gson();
                                // Recipients go to SendSMS as the Gson JSON of the whole contact
                                // list.
                                String receipentList = gson.toJson(contactList);
                                sendSMSIntent.putExtra("sender_info", receipentList);
                                AwesomeApplication.get().startService(sendSMSIntent);
                            }
                        }
                    }
                };
                getLinkThread.start();

            } else {
                Toast.makeText(context, R.string.sos_save_alert,
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, R.string.sos_phone_no_not_found,
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Walk-with-me needs a location when GPS is supported: if no fix can be had, it shows a toast
     * and sends nothing; without GPS support it proceeds with no location.
     */
    private void sendEmergencySMSWalkWithMe(final Context context) {
        new DevInfo();
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                "com.cynebex.keycut", Context.MODE_PRIVATE);
        String savedContacts = mSharedPreferences.getString(
                "walkwithme_contact", "NA");
        LOG.log(TAG, "sender " + savedContacts);
        gps = new GPSTracker(context);
        if (gps.isGetGPSSupported()) {
            if (!gps.canGetLocation()) {
                LOG.toast(context, context.getResources().getString(
                        R.string.gps_not_enabled));
                return;
            }
            latitude = gps.getLatitude();
            longitude = gps.getLongitude();
            LOG.log(TAG, "" + latitude);
            LOG.log(TAG, "" + longitude);

        }
        // Only checks that walk-with-me contacts are saved; GetLocationLink reads them again from
        // preferences.
        if (!savedContacts.equals("NA")) {
            GetLocationLink getLinkRunnable = new GetLocationLink(context,
                    latitude, longitude, WALKWITHMETYPE);
            Thread getLinkThread = new Thread(getLinkRunnable);
            getLinkRunnable.replyHandler = getSOSMSGHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg != null) {
                        String sosResponse = null;
                        Bundle b = msg.getData();
                        if (b.getInt("sosResponseIdentifier") == SOS_MSG_RESPONSE) {
                            if (b.getString("sosResponse") != null) {
                                sosResponse = b
                                        .getString("sosResponse");
                                LOG.log(TAG, "sosResponse " + sosResponse);
                                JSONObject jsonObject;
                                if (sosResponse != null) {
                                    try {
                                        jsonObject = new JSONObject(sosResponse);
                                        String code = jsonObject
                                                .getString("code");
                                        JSONObject data;
                                        if (code
                                                .equals("200")
                                                && jsonObject
                                                .has("data")) {
                                            data = jsonObject
                                                    .getJSONObject("data");
                                            if (data.has("trackurl")) {
                                                data.getString("trackurl");
                                            }
                                            if (data.has("track_key")) {
                                                String trackkey = data
                                                        .getString("track_key");
                                                saveTrackKey(trackkey);
                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        }
                    }
                }
            };
            getLinkThread.start();

        } else {
            Toast.makeText(context, R.string.sos_save_alert,
                    Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Overwrites any earlier track key; commit writes it synchronously.
     */
    private void saveTrackKey(String trackKey) {
        SharedPreferences.Editor editor;
        mSharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_PRIVATE);
        editor = mSharedPreferences.edit();
        editor.putString("track_key", trackKey);
        editor.commit();
    }

    /**
     * Scans the cached service list saved as JSON under "total_service_pref" and keeps the
     * description and contacts of the entry whose ID equals serviceID; with several matches the
     * last one wins.
     */
    private void getAPIData(String serviceID) {
        if (!mSharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA")) {
            JSONArray jsonArr;
            try {
                jsonArr = new JSONArray(mSharedPreferences.getString("total_service_pref", "NA"));
                if (jsonArr != null && jsonArr.length() > 0) {
                    for (int i = 0; i < jsonArr.length(); i++) {
                        MSServiceBean msServiceBean = new Gson().fromJson(jsonArr.getJSONObject(i).toString(), MSServiceBean.class);
                        // serviceID must parse as an int; the bean's ID is compared through equals
                        // with the parsed value.
                        if (msServiceBean.getMsserviceid().equals(Integer.parseInt(serviceID))) {
                            detailsDesc = msServiceBean.getDetaildesc();
                            // A matching entry without a contact list leaves contactList as it
                            // was, empty on a fresh instance.
                            if (msServiceBean.getSosContactList() != null)
                                contactList = msServiceBean.getSosContactList();
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Message "Help", name "N" and number "123" give "Help -from N (123)".
     */
    private String generateReciepentMsg(String eMsg, String name, String phNo) {
        return eMsg + " -from " + name + " (" + phNo + ")";
    }

    /**
     * Collects only the phone numbers; null or empty input gives an empty list.
     */
    private ArrayList<String> generateReciepentList(ArrayList<SOSContact> contacts) {
        ArrayList<String> reciepentList = new ArrayList<String>();
        if (contacts != null && contacts.size() > 0) {
            for (SOSContact sc : contacts) {
                reciepentList.add(sc.getPhno());
            }
        }
        return reciepentList;
    }

    /**
     * Worker that builds the SOS or walk-with-me request, posts it to the matching endpoint, and
     * hands the raw reply, possibly null, to replyHandler.
     */
    class GetLocationLink implements Runnable {
        private static final String TAG = "GetLocationLink";
        private double latitude = ConstantUtil.DEFAULT_DOUBLE;
        private double longitude = ConstantUtil.DEFAULT_DOUBLE;
        private int type = -1;
        private Context context;
        /** The handler of the request that started this worker. */
        private Handler replyHandler;

        public GetLocationLink(Context context, double latitude, double longitude, int type) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
            this.type = type;
            // Constructed on the caller's thread, so the Handler created here binds to that
            // thread's Looper rather than to the worker's.
            uiHandler = new Handler();
        }

        @Override
        public void run() {
            String requestString = null;
            // Also overwrites the outer static handle, so later readers on any thread see this
            // multi-process instance.
            mSharedPreferences = AwesomeApplication.get().getSharedPreferences(
                    "com.cynebex.keycut", MODE_MULTI_PROCESS);
            cd = new ConnectionDetector(context);
            boolean isOnline = cd.isConnectingToInternet();
            // The request is built and sent only when ConnectionDetector reports a connection.
            if (isOnline) {
                Register register = new Register();
                register.setApppin("APP_PIN_PLACEHOLDER");
                register.setCheckBit("CHECK_BIT_PLACEHOLDER");
                // Both coordinates must differ from the default, giving "lat,lng" such as
                // "12.5,77.6".
                if ((latitude != ConstantUtil.DEFAULT_DOUBLE)
                        && (longitude != ConstantUtil.DEFAULT_DOUBLE)) {
                    register.setLocation(latitude + "," + longitude);
                }
                UserProfile userProfile = new UserProfile();
                String userId = mSharedPreferences.getString(
                        "user_id", "NA");
                if (!userId.equals("NA")) {
                    userProfile.setUserId(userId);
                }
                String email = PrimaryEmailFetch.getEmail(context);
                if (email != null) {
                    userProfile.setEmail(email);
                }
                register.setUserProfile(userProfile);
                Device device = DevInfo.getAllDeviceInfo(context);
                register.setDevice(device);
                // Saves isSOS true and isWalkWithMe false before reading isSOS back into the
                // request; SetService later copies these saved flags into its own request.
                if (type == SOSTYPE) {
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("isSOS", true);
                    editor.putBoolean("isWalkWithMe", false);
                    editor.commit();
                    register.setSOS(mSharedPreferences.getBoolean(
                            "isSOS", false));
                    String own_name = mSharedPreferences.getString(
                            "sos_own_name", "NA");
                    String own_mob = mSharedPreferences.getString("sos_own_mobile_number", "NA");
                    // Ends with the literal token ${url}; nothing in this class replaces it.
                    String eMsg = mSharedPreferences.getString("sos_message", "I AM IN DANGER!!")
                            + " "
                            + AwesomeApplication.get().getResources().getString(R.string.sos_msg2)
                            + " ${url}";
                    ArrayList<SOSContact> sosContacts = new ArrayList<SOSContact>();
                    if (!mSharedPreferences.getString("sos_contact", "NA").equals("NA")) {
                        // This local Type named type hides the int field only inside this block;
                        // the checks that pick the endpoint further down still read the field.
                        Type type = new TypeToken<ArrayList<SOSContact>>() {}.getType();
                        sosContacts = new Gson().fromJson(mSharedPreferences.getString(
                                "sos_contact", "NA"), type);
                    }
                    // The message and recipient list are attached only when the owner's name and
                    // number are saved and there is at least one contact; otherwise the request
                    // carries no Extra.
                    if (!own_name.equalsIgnoreCase("NA") && !own_mob.equalsIgnoreCase("NA") && sosContacts != null && sosContacts.size() > 0) {
                        Extra extra = new Extra();
                        String triggerMsg = generateReciepentMsg(eMsg,
                                own_name, own_mob);
                        extra.setMessage(triggerMsg);
                        extra.setReciepentlist(generateReciepentList(sosContacts));
                        register.setExtra(extra);

                    }

                } else if (type == WALKWITHMETYPE) {
                    // Mirror of the SOS branch, using the walk-with-me flags, owner keys, message,
                    // sos_msg3 text and contact list.
                    SharedPreferences.Editor editor = mSharedPreferences.edit();
                    editor.putBoolean("isWalkWithMe", true);
                    editor.putBoolean("isSOS", false);
                    editor.commit();
                    register.setWalkWithMe(mSharedPreferences.getBoolean("isWalkWithMe", false));
                    String own_name = mSharedPreferences.getString(
                            "own_name", "NA");
                    String own_mob = mSharedPreferences.getString(
                            "own_mobile_number", "NA");
                    String eMsg = mSharedPreferences.getString(
                            "walkwithme_message", "Track me live")
                            + " "
                            + AwesomeApplication.get().getResources()
                            .getString(R.string.sos_msg3) + " ${url}";
                    ArrayList<SOSContact> sosContacts = new ArrayList<SOSContact>();
                    if (!mSharedPreferences.getString(
                                    "walkwithme_contact", "NA")
                            .equals("NA")) {
                        Type type = new TypeToken<ArrayList<SOSContact>>() {
                        }.getType();
                        sosContacts = new Gson().fromJson(
                                mSharedPreferences.getString(
                                        "walkwithme_contact",
                                        "NA"), type);
                    }
                    if (!own_name.equalsIgnoreCase("NA")
                            && !own_mob.equalsIgnoreCase("NA")
                            && sosContacts != null && sosContacts.size() > 0) {
                        Extra extra = new Extra();
                        extra.setMessage(generateReciepentMsg(eMsg, own_name,
                                own_mob));
                        extra.setReciepentlist(generateReciepentList(sosContacts));
                        register.setExtra(extra);

                    }

                }
                // The whole Register, including device details and the optional Extra, is sent as
                // one Gson JSON string.
                Gson gson = new Gson();
                requestString = gson.toJson(register);
                LOG.log(TAG, "Request " + requestString);
                String SOSMsgResponse = null;
                // Any other type value leaves the response null, and a message is still sent.
                if (type == SOSTYPE) {
                    SOSMsgResponse = NetworkUtilities.getSOSURL(requestString);
                } else if (type == WALKWITHMETYPE) {
                    SOSMsgResponse = NetworkUtilities
                            .getWALKWITHMEURL(requestString);
                }

                LOG.log(TAG, "SOSMSGResponse " + SOSMsgResponse);
                // The reply is always wrapped with the marker, so the handlers can tell it apart
                // from other messages.
                Message msg = new Message();
                Bundle b = new Bundle();
                b.putString("sosResponse", SOSMsgResponse);
                b.putInt("sosResponseIdentifier", SOS_MSG_RESPONSE);
                msg.setData(b);
                replyHandler.sendMessage(msg);
            } else {
                // When offline, no message reaches replyHandler, so the SMS step of the
                // service-based SOS never runs. The toast goes through uiHandler, which belongs to
                // the thread that constructed this runnable.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        LOG.toast(
                                context,
                                context.getResources().getString(
                                        R.string.internet_error_heading));
                    }
                });
            }
        }

    }

    /**
     * Worker for partner-service actions: it builds a Register with the last saved SOS and
     * walk-with-me flags, the device details and the service ID, posts it, and turns a code-200
     * reply into a notification or an opened URL.
     */
    class SetService implements Runnable {
        private static final String TAG = "LoadService";
        private Context context;
        private double latitude = ConstantUtil.DEFAULT_DOUBLE;
        private double longitude = ConstantUtil.DEFAULT_DOUBLE;
        private String serviceID = null;


        public SetService(Context context, double latitude, double longitude, String serviceID) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
            this.serviceID = serviceID;
        }

        @Override
        public void run() {

            String responseTOService = null;
            String requestJSONForService = null;
            // Opened with MODE_MULTI_PROCESS, so flags committed by GetLocationLink are read from
            // the stored file.
            SharedPreferences mSharedPreferences_mswitch = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", MODE_MULTI_PROCESS);
            Register registerForService = new Register();
            registerForService.setApppin("APP_PIN_PLACEHOLDER");
            registerForService.setCheckBit("CHECK_BIT_PLACEHOLDER");
            if ((latitude != ConstantUtil.DEFAULT_DOUBLE)
                    && (longitude != ConstantUtil.DEFAULT_DOUBLE)) {
                registerForService.setLocation(latitude + "," + longitude);
            }
            // The flags are set on the request only when true, so false values are left out rather
            // than sent as false.
            boolean isWalkWithMe = mSharedPreferences_mswitch.getBoolean(
                    "isWalkWithMe", false);
            if (isWalkWithMe) {
                registerForService.setWalkWithMe(isWalkWithMe);
            }

            boolean isSos = mSharedPreferences_mswitch.getBoolean(
                    "isSOS", false);
            if (isSos) {
                registerForService.setSOS(isSos);
            }

            UserProfile userProfile = new UserProfile();
            String userId = mSharedPreferences_mswitch.getString(
                    "user_id", "NA");
            if (!userId.equals("NA")) {
                userProfile.setUserId(userId);
            }
            String email = PrimaryEmailFetch.getEmail(context);
            if (email != null) {
                userProfile.setEmail(email);
            }

            // Also resets the shared static social-login flag for the whole process before copying
            // it into the profile.
            ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = false;
            userProfile
                    .setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);

            registerForService.setUserProfile(userProfile);


            // Each device field is added only when its source gives a usable value, so missing
            // details are left out of the JSON.
            Device device = new Device();
            String deviceImei = DevInfo.mobileIMEI(context);
            if (deviceImei != null) {
                device.setDevUid(deviceImei);
            }

            String gcmDevID = mSharedPreferences_mswitch.getString(
                    "gcm_device_id", "");
            if ((gcmDevID != null) && (!gcmDevID.equals(""))) {
                device.setPushKey(gcmDevID);
            }
            // Any NFC state other than NFC_NOT_SUPPORTED, whether enabled or disabled, counts as
            // NFC present.
            boolean deviceSupportNFC = false;
            int nfcState = DetectNFC.returnNFCState(context);
            if (nfcState != ConstantUtil.NFC_NOT_SUPPORTED) {
                deviceSupportNFC = true;
            }
            device.setNfcexist(deviceSupportNFC);

            device.setOsid(ConstantUtil.MYSWITCH_OSID);
            String androidVersion = DevInfo.androidVersion();
            if (androidVersion != null) {
                device.setOsver(androidVersion);
            }

            String androidversinName = DevInfo.androidversionName();
            if ((androidversinName != null) && (!androidversinName.equals("NA"))) {
                device.setOsvername(androidversinName);
            }

            String operator = DevInfo.operatorMob(context);
            if ((operator != null) && (!TextUtils.isEmpty(operator))) {
                device.setMobOperator(operator);
            }

            String appVersion = DevInfo.appVersion(context);
            if (appVersion != null) {
                device.setAppVer(appVersion);
            }

            String manufacturer = DevInfo.phoneManufacture();
            if (manufacturer != null) {
                device.setManufacturer(manufacturer);
            }

            String phoneModel = DevInfo.phoneModel();
            if (phoneModel != null) {
                device.setModel(phoneModel);
            }

            String timeZone = DevInfo.getTimeZone();
            if (timeZone != null) {
                device.setZone(timeZone);
            }
            registerForService.setDevice(device);
            if (serviceID != null) {
                ServiceRequest serviceRequest = new ServiceRequest();
                serviceRequest.setServiceID(serviceID);
                registerForService.setServiceRequest(serviceRequest);
            }

            Gson gson = new Gson();
            requestJSONForService = gson.toJson(registerForService);
            responseTOService = NetworkUtilities.setServices(requestJSONForService);
            // A null response means the request failed, and nothing further happens.
            if (responseTOService != null) {
                LOG.log(TAG, responseTOService);

                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(responseTOService);
                    String code = jsonObject.getString("code");
                    String large_image_url, url_view, title, content_text, sub_text, contentinfo;

                    JSONObject data;
                    // Non-200 codes are ignored; a 200 reply without the expected data or content
                    // fields raises JSONException, which is printed.
                    if (code.equals("200")) {
                        data = jsonObject.getJSONObject("data");
                        String TYPE = data.getString("type");
                        LOG.log(KeyCutApplication.TAG, TYPE);
                        // Type "1" becomes a notification; type "2" opens the URL in data.content;
                        // any other type does nothing.
                        if (TYPE.equals("1")) {
                            JSONObject responseObject = data.getJSONObject("content");

                            title = "";
                            // Each text field is kept only when present, non-empty and not a
                            // single space; otherwise it stays empty.
                            if (responseObject.has("title") && responseObject.getString("title") != null && !responseObject.getString("title").isEmpty() && !responseObject.getString("title").equals(" ")) {
                                title = responseObject.getString("title");
                            }

                            content_text = "";
                            if (responseObject.has("content_text") && responseObject.getString("content_text") != null && !responseObject.getString("content_text").isEmpty() && !responseObject.getString("content_text").equals(" ")) {
                                content_text = responseObject.getString("content_text");
                            }

                            sub_text = "";
                            if (responseObject.has("sub_text") && responseObject.getString("sub_text") != null && !responseObject.getString("sub_text").isEmpty() && !responseObject.getString("sub_text").equals(" ")) {
                                sub_text = responseObject.getString("sub_text");
                            }

                            contentinfo = "";
                            if (responseObject.has("contentinfo") && responseObject.getString("contentinfo") != null && !responseObject.getString("contentinfo").isEmpty() && !responseObject.getString("contentinfo").equals(" ")) {
                                contentinfo = responseObject.getString("contentinfo");
                            }

                            large_image_url = null;
                            if (responseObject.has("large_image") && responseObject.getString("large_image") != null && !responseObject.getString("large_image").isEmpty() && !responseObject.getString("large_image").equals(" ")) {
                                large_image_url = responseObject.getString("large_image");
                            }

                            url_view = "";
                            if (responseObject.has("url_view") && responseObject.getString("url_view") != null && !responseObject.getString("url_view").isEmpty() && !responseObject.getString("url_view").equals(" ")) {
                                url_view = responseObject.getString("url_view");
                            }

                            // The large image decides the style: without one a normal notification
                            // is sent, with one the big-picture style.
                            if (large_image_url == null) {
                                ServiceResponseResult.sendNormalNotification(context, title, content_text, sub_text, contentinfo, url_view);
                            } else {
                                ServiceResponseResult.sendNotificationBigImageStyle(context, title, content_text, sub_text, contentinfo, large_image_url, url_view);
                            }
                        } else if (TYPE.equals("2")) {
                            // url is read with getString, so a type-2 reply without it fails with
                            // JSONException and nothing is opened.
                            JSONObject contentObject = data.getJSONObject("content");
                            String url = contentObject.getString("url");
                            ServiceResponseResult.openURL(context, url);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Worker that posts the one-click payment request and shows the server's msg text as a toast.
     */
    class SendPaymentRequest implements Runnable {
        private static final String TAG = "SendPaymentRequest";
        Context context;
        String requestString = null;

        public SendPaymentRequest(Context context, String requestString) {
            this.context = context;
            this.requestString = requestString;
        }

        @Override
        public void run() {
            String oneClickPaymentResponse = NetworkUtilities.oneClickPayment(requestString);
            if (oneClickPaymentResponse != null) {
                LOG.log(TAG, oneClickPaymentResponse);
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(oneClickPaymentResponse);
                    String code = jsonObject.getString("code");
                    String msg = jsonObject.getString("msg");
                    // The server message is shown the same way whatever the code, so a failure
                    // text reaches the user too.
                    if (code.equals("200")) {
                        showMsg(context, msg);
                    } else {
                        showMsg(context, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    }


    /**
     * Builds the payment request from the saved token, user, login ID and xref_code, each sent as
     * "NA" when not saved, plus the device details, and posts it on a new thread.
     */
    private void generatePaymentRequest(Context context) {
        SharedPreferences pref = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        String token = pref.getString("token", "NA");
        String userid = pref.getString("user_id", "NA");
        String loginid = pref.getString("loginid", "NA");
        String xref_code = pref.getString("xref_code", "NA");

        OneClickPayBean oneClickPayBean = new OneClickPayBean();
        Auth auth = new Auth();
        auth.setToken(token);
        auth.setUserid(userid);
        auth.setLoginid(loginid);

        oneClickPayBean.setAuth(auth);
        oneClickPayBean.setXref_code(xref_code);
        oneClickPayBean.setDevice(DevInfo.getAllDeviceInfo(context));
        Gson gson = new Gson();
        String requestString = gson.toJson(oneClickPayBean);
        SendPaymentRequest paymentRequest = new SendPaymentRequest(context, requestString);
        Thread makePaymentRequest = new Thread(paymentRequest);
        makePaymentRequest.start();

    }


    /**
     * Takes a GPS fix when possible and starts SetService for the service ID taken from the end of
     * the launch ID.
     */
    private void sendServiceRequest(Context context, String launchID) {
        gps = new GPSTracker(context);
        if (gps.isGetGPSSupported()) {
            if (gps.canGetLocation()) {
                latitude = gps.getLatitude();
                longitude = gps.getLongitude();
                LOG.log(TAG, "" + latitude);
                LOG.log(TAG, "" + longitude);

            }
        }
        // "com.cynebex.actions.keycut.SERVICE.1.42" gives "42". An ID with no dot yields the whole
        // string, because lastIndexOf returns -1.
        int lastIndexOfDot = launchID.lastIndexOf(".");
        String serviceID = launchID.substring(lastIndexOfDot + 1);
        LOG.log(TAG, serviceID);
        SetService service = new SetService(context, latitude, longitude, serviceID);
        Thread serviceThread = new Thread(service);
        serviceThread.start();

    }

    /**
     * Runs on the payment worker, so the toast is posted to handler, which belongs to the thread
     * that created this instance.
     */
    private void showMsg(Context context, String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                LOG.toast(context, msg);
            }
        });
    }


    /**
     * Created during construction, so it binds to the Looper of the thread that built the
     * instance, the click thread for instances made in checkSetting.
     */
    Handler handler = new Handler();


    /**
     * Uses the application as context for the error toast.
     */
    public static void checkSetting(final String id, boolean broadcast, boolean vibrate) {
        checkSetting(get(), id, broadcast, vibrate);
    }

    /**
     * Final stage of a click: it enforces the screen-off preference, warns on an empty action,
     * vibrates if asked, and starts the action either as a broadcast or as an activity.
     */
    public static void checkSetting(final Context context, final String id, final boolean broadcast, final boolean vibrate) {
        // With the screen-off guard on and the screen off, it gives the three-pulse warning and
        // stops without launching anything.
        if (getPrefs().disableScreenOff() && !DeviceHelper.isScreenOn()) {
            Log.debug("Disabled when screen is off, aborting");
            vibrateWarning(2);
            return;
        }

        // An empty or null action gives the single long warning pulse.
        if ((id == null) || id.equals("")) {
            Log.debug("Action is empty, aborting");
            vibrateWarning(0);
        } else {
            if (vibrate) {
                vibrate(getPrefs().vibrateLength());
            }

            // The launchers always get the application context; the passed context is used only
            // for the toast.
            try {
                if (broadcast) {
                    ActionLauncher.checkSetting(get(), id);
                } else {
                    ActivityLauncher.checkSetting(get(), id);
                }
            } catch (ActivityNotFoundException e) {
                // An action whose activity no longer exists shows a toast; a SecurityException is
                // only printed.
                Toast.makeText(context, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Length is in milliseconds, as given by the vibrateLength preference for clicks.
     */
    public static void vibrate(long length) {
        ServiceHelper.getVibrator().vibrate(length);
    }

    /**
     * Each pattern is a 500 ms pause followed by on and off times: index 0 is one 1000 ms buzz,
     * index 1 two 100 ms buzzes, and index 2 three.
     */
    public static void vibrateWarning(int times) {
        long[][] lengths = {
                {500, 1000},
                {500, 100, 100, 100},
                {500, 100, 100, 100, 100, 100}
        };

        // Larger counts are clamped to the last pattern, so 5 gives the three-buzz pattern.
        if (times >= lengths.length) {
            times = lengths.length - 1;
        }

        // Stops any vibration still running, then plays the pattern once, since a repeat index of
        // -1 means no repeat.
        ServiceHelper.getVibrator().cancel();
        ServiceHelper.getVibrator().vibrate(lengths[times], -1);
    }

    /**
     * Otto subscriber: after the app is replaced it restarts the service without stopping it
     * first, with the enabled state from preferences.
     */
    @Subscribe
    public void myPackageReplaced(MyPackageReplacedEvent event) {
        Log.debug("Received by application");
        restartService(false);
    }

    /**
     * KeyService is the only service reported to the base application.
     */
    @Override
    public ArrayList<Class> getServices() {
        ArrayList<Class> services = new ArrayList<>();
        services.add(KeyService.class);

        return services;
    }

}
