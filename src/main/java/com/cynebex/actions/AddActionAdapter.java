/*
 * Supplies the rows of an action picker: each constructor fills one ordered item list, each item
 * pairing a title, an icon and an action tag, and getView dims rows that lack permission, unlock
 * or root. Most categories are fixed lists filtered by hardware and permission checks. The service
 * category sends device, user and location details from a background thread and stores a
 * successful reply in shared preferences. The static handler then parses that reply into one item
 * per service with an image URL. A second thread downloads those images and posts rounded bitmaps
 * onto the image views that getView recorded by position.
 */
package com.cynebex.actions;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.cynebex.bean.Device;
import com.cynebex.bean.MSServiceBean;
import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.common.ConstantUtil;
import com.cynebex.common.DetectNFC;
import com.cynebex.common.DevInfo;
import com.cynebex.common.GPSTracker;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.common.PrimaryEmailFetch;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.AwesomeApplication;
import com.cynebex.utils.ResourceUtils;
import com.cynebex.utils.ShellInterface;
import com.cynebex.utils.helpers.AdMobHelper;
import com.cynebex.utils.helpers.DeviceHelper;
import com.cynebex.utils.helpers.PermissionsHelper;
import com.cynebex.utils.helpers.ServiceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both constructors only append to mItems. getCount, getItem and getView read it by position, and
 * getItemId returns the position itself.
 */
public class AddActionAdapter extends BaseAdapter {
    private static final String TAG = "AddActionAdapter";

    /**
     * Stays at ConstantUtil.DEFAULT_DOUBLE unless the GPS tracker reports a location; LoadService
     * treats that value as no location and then leaves the location field unset.
     */
    private double latitude= ConstantUtil.DEFAULT_DOUBLE;
    private double longitude=ConstantUtil.DEFAULT_DOUBLE;

    /**
     * Category values accepted by the first constructor's switch run from 0 to 5, and any other
     * value leaves the list empty because the switch has no default.
     */
    public static final int CATEGORY_APPS = 0;
    public static final int CATEGORY_PERSONAL = 1;
    public static final int CATEGORY_TOGGLES = 2;
    public static final int CATEGORY_BUTTONS = 3;
    public static final int CATEGORY_SYSTEM = 4;
    public static final int CATEGORY_SERVICE = 5;
    /**
     * Message code the service thread sends to handler once a reply with code "200" is stored.
     */
    public static final int SERVICE_DOWNLOADED = 1000;

    /**
     * Items in display order. The index here is the list position passed to getView and getItem,
     * and in the service category it also matches the index into imageURL.
     */
    private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();
    /**
     * Only created in the service category, to read a location once during construction.
     */
    GPSTracker gps;
    /**
     * Static, so each adapter built for the service category replaces it, and LoadService sends
     * its message to whichever handler was assigned last.
     */
    public static Handler handler;

    /**
     * Maps list position to the ImageView that getView last bound to it. Slots stay null until
     * drawn, or become null after their view is recycled to another position, and the download
     * thread uses this list to find where each bitmap goes.
     */
    private ArrayList<ImageView> imageViewList = new ArrayList<ImageView>();

    /**
     * One row: an immutable title, icon and action tag, plus the three flags that decide whether
     * the row is drawn active. summary is chosen from the flags, but getView does not show it.
     */
    public class ListItem {
        public final CharSequence text;
        public final Drawable image;
        public final String actionTag;
        public final boolean hasPermission;
        public final boolean isUnlocked;
        public final boolean rootNotFound;
        public final CharSequence summary;

        /**
         * Shorthand for an unlocked, permitted item that does not need root, so summary ends up
         * null.
         */
        public ListItem(Resources res, int titleResId, int iconResId, String actionTag) {
            this(res, titleResId, iconResId, actionTag, true, true, false);
        }

        /**
         * Same as the full constructor with rootNotFound false, for items that depend only on
         * unlock state and a permission.
         */
        public ListItem(Resources res, int titleResId, int iconResId,
                        String actionTag, boolean isUnlocked, boolean hasPermission) {
            this(res, titleResId, iconResId, actionTag, isUnlocked, hasPermission, false);
        }

        /**
         * Used for service items, whose titles arrive from the server as text rather than as
         * resources. All three flags are fixed to allow the action.
         */
        public ListItem(Resources res, CharSequence titleCharSequence, int iconResId,
                        String actionTag) {
            this.text = titleCharSequence;
            if (iconResId != -1) {
                this.image = res.getDrawable(iconResId);
            } else {
                this.image = null;
            }

            this.actionTag = actionTag;
            this.hasPermission = true;
            this.isUnlocked = true;
            this.rootNotFound = false;
            // These checks read the fields just set, all of which allow the action, so summary is
            // always null in this constructor.
            if (!hasPermission)
                summary = res.getString(R.string.action_unavailable_no_permission);
            else if (rootNotFound)
                summary = res.getString(R.string.action_unavailable_not_rooted);
            else if (!isUnlocked)
                summary = res.getString(R.string.action_unavailable_not_unlocked);
            else
                summary = null;
        }

        /**
         * Full constructor. Passing -1 for titleResId or iconResId leaves text or image null
         * instead of looking up a resource.
         */
        public ListItem(Resources res, int titleResId, int iconResId,
                        String actionTag, boolean isUnlocked, boolean hasPermission,
                        boolean rootNotFound) {
            if (titleResId != -1) {
                this.text = res.getString(titleResId);
            } else {
                this.text = null;
            }
            if (iconResId != -1) {
                this.image = res.getDrawable(iconResId);
            } else {
                this.image = null;
            }
            this.actionTag = actionTag;
            this.hasPermission = hasPermission;
            this.isUnlocked = isUnlocked;
            this.rootNotFound = rootNotFound;
            // Only one reason is kept, checked in this order: missing permission, then missing
            // root, then locked. For example, hasPermission true, rootNotFound true and isUnlocked
            // false give the not-rooted message.
            if (!hasPermission)
                summary = res.getString(R.string.action_unavailable_no_permission);
            else if (rootNotFound == true)
                summary = res.getString(R.string.action_unavailable_not_rooted);
            else if (!isUnlocked)
                summary = res.getString(R.string.action_unavailable_not_unlocked);
            else
                summary = null;
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        ImageView icon;
        TextView title;
    }

    /**
     * Image URLs of the service items in the order they were added, so index k belongs to the item
     * at mItems index k. ImageDownLoad iterates this same list.
     */
    private ArrayList<String> imageURL = new ArrayList<String>();;

    /**
     * Fills mItems for one category. Unlock state, su availability and the secure-settings
     * permission are read once here and passed to the items that depend on them; items built with
     * the short constructor are always active.
     */
    public AddActionAdapter(boolean hideHotwords,boolean hideToolbox,
                            boolean isRestartSupported, int category, final Context context) {
        final Resources res = ResourceUtils.get();
        boolean isUnlocked = AdMobHelper.get().isUnlocked();
        // Its negation becomes rootNotFound for the root-dependent actions below, so they are
        // drawn dimmed when no su is found.
        boolean hasSuPermission = ShellInterface.doesSuExist();
        boolean hasWriteSecureSettingsPerm = PermissionsHelper.hasWriteSecureSettingsPerm();

        switch (category) {
            case CATEGORY_APPS:
                mItems.add(new ListItem(res, R.string.none, R.drawable.ic_none,
                        "com.cynebex.actions.keycut.APP_NONE"));
                mItems.add(new ListItem(res, R.string.menu_app_picker_label, R.drawable.ic_apps,
                        "com.cynebex.actions.keycut.APP_LAUNCHER"));
                mItems.add(new ListItem(res, R.string.menu_activity_picker_label, R.drawable.ic_activity,
                        "com.cynebex.actions.keycut.APP_ACTIVITY"));
                mItems.add(new ListItem(res, R.string.menu_shortcut_picker_label, R.drawable.ic_shortcut,
                        "com.cynebex.actions.keycut.APP_SHORTCUT"));
                mItems.add(new ListItem(res, R.string.search, R.drawable.ic_search,
                        "com.cynebex.actions.keycut.SEARCH"));
                mItems.add(new ListItem(res, R.string.voice_search, R.drawable.ic_voice_search,
                        "com.cynebex.actions.keycut.VOICE_SEARCH"));
                // RESTART_KEYCUT is listed only when the caller says restart is supported. The
                // single-list constructor passes false, so that list never contains it.
                if (isRestartSupported) {
                    mItems.add(new ListItem(res, R.string.restart_keycut, R.drawable.ic_restart_keycut,
                            "com.cynebex.actions.keycut.RESTART_KEYCUT"));
                }
                // Depends on the unlock state; without it the row is dimmed and its summary says
                // the action is locked.
                mItems.add(new ListItem(res, R.string.toggle_mode, R.drawable.ic_mode,
                        "com.cynebex.actions.keycut.TOGGLE_MODE",isUnlocked, true));

                mItems.add(new ListItem(res, R.string.sos_toggel, R.drawable.ic_sosdraw,
                        "com.cynebex.actions.keycut.SOS"));
                mItems.add(new ListItem(res, R.string.walk_with_me, R.drawable.ic_walkwithmedraw,
                        "com.cynebex.actions.keycut.WALK_W_ME"));
                mItems.add(new ListItem(res, R.string.click_warning, R.drawable.ic_phone_alarmdraw,
                        "com.cynebex.actions.keycut.CLICK_WARNING"));
                break;
            case CATEGORY_PERSONAL:
                // A failed hardware check drops the action entirely, whereas a missing permission,
                // unlock or root keeps the row but dims it.
                if (DeviceHelper.hasFlashlight()) {
                    mItems.add(new ListItem(res, R.string.toggle_flashlight, R.drawable.ic_torch,
                            "com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT"));
                }
                mItems.add(new ListItem(res, R.string.speak_battery, R.drawable.ic_battery,
                        "com.cynebex.actions.keycut.SPEAK_BATTERY", isUnlocked, true));
                mItems.add(new ListItem(res, R.string.say_the_time, R.drawable.ic_say_the_time,
                        "com.cynebex.actions.keycut.SAY_THE_TIME", isUnlocked, true));
                mItems.add(new ListItem(res, R.string.voice_record, R.drawable.ic_voice_record,
                        "com.cynebex.actions.keycut.VOICE_RECORD", isUnlocked, true));
                // Hotword and toolbox entries are offered unless the caller hides them.
                if(!hideHotwords) {
                    mItems.add(new ListItem(res, R.string.hotword, R.drawable.ic_hotword,
                            "com.cynebex.actions.keycut.HOTWORDS"));
                }
                if(!hideToolbox) {
                    mItems.add(new ListItem(res, R.string.toolbox, R.drawable.ic_toolbox,
                            "com.cynebex.actions.keycut.TOOLBOX"));
                }
                // Passed true for isUnlocked, so only a missing su dims the screenshot row.
                mItems.add(new ListItem(res, R.string.screenshot, R.drawable.ic_screenshot,
                        "com.cynebex.actions.keycut.SCREENSHOT", true, true, !hasSuPermission));

                break;
            case CATEGORY_TOGGLES:
                mItems.add(new ListItem(res, R.string.toggle_ringer_mode, R.drawable.ic_ring_mode,
                        "com.cynebex.actions.keycut.TOGGLE_RINGMODE"));
                mItems.add(new ListItem(res, R.string.toggle_ringer_mode_vibrate, R.drawable.ic_ring_mode_vibrate,
                        "com.cynebex.actions.keycut.TOGGLE_RINGMODE_VIBRATE"));
                mItems.add(new ListItem(res, R.string.toggle_bluetooth, R.drawable.ic_bluetooth,
                        "com.cynebex.actions.keycut.TOGGLE_BLUETOOTH"));
                mItems.add(new ListItem(res, R.string.toggle_wifi, R.drawable.ic_wifi,
                        "com.cynebex.actions.keycut.TOGGLE_WIFI"));
                mItems.add(new ListItem(res, R.string.toggle_wifiap, R.drawable.ic_wifiap,
                        "com.cynebex.actions.keycut.TOGGLE_WIFIAP"));
                mItems.add(new ListItem(res, R.string.rotate, R.drawable.ic_rotate,
                        "com.cynebex.actions.keycut.ROTATE"));
                if (DeviceHelper.isAutomaticBrightnessAvailable()) {
                    mItems.add(new ListItem(res, R.string.toggle_brightness, R.drawable.ic_brightness,
                            "com.cynebex.actions.keycut.TOGGLE_BRIGHTNESS"));
                }
                 // Brightness steps need both unlock and su. If either is missing the row is
                 // dimmed, and the summary names missing root before the lock.
                 mItems.add(new ListItem(res, R.string.brightness_up, R.drawable.ic_brightness_up,
                        "com.cynebex.actions.keycut.BRIGHTNESS_UP", isUnlocked, true, !hasSuPermission));
                mItems.add(new ListItem(res, R.string.brightness_down, R.drawable.ic_brightness_down,
                        "com.cynebex.actions.keycut.BRIGHTNESS_DOWN", isUnlocked, true, !hasSuPermission));
                // Location, NFC and inversion toggles are added only on hardware that has them,
                // and then also need the secure-settings permission.
                if (DeviceHelper.hasGps()) {
                    mItems.add(new ListItem(res, R.string.toggle_location, R.drawable.ic_location,
                            "com.cynebex.actions.keycut.TOGGLE_LOCATION", isUnlocked, hasWriteSecureSettingsPerm));
                }
                if (DeviceHelper.hasNfc()) {
                    mItems.add(new ListItem(res, R.string.toggle_nfc, R.drawable.ic_nfc,
                            "com.cynebex.actions.keycut.TOGGLE_NFC", isUnlocked, hasWriteSecureSettingsPerm));
                }
                if (DeviceHelper.hasDisplayInversion()) {
                    mItems.add(new ListItem(res, R.string.toggle_invert, R.drawable.ic_invert,
                            "com.cynebex.actions.keycut.TOGGLE_INVERT", isUnlocked, hasWriteSecureSettingsPerm));
                }
                // Airplane mode needs both permissions; lacking either one dims the row with the
                // no-permission summary.
                boolean hasAirplaneModePerm = PermissionsHelper.hasConnectivityInternalPerm() &&
                        hasWriteSecureSettingsPerm;
                mItems.add(new ListItem(res, R.string.toggle_airplane, R.drawable.ic_airplane,
                        "com.cynebex.actions.keycut.TOGGLE_AIRPLANE", isUnlocked, hasAirplaneModePerm));
                if (DeviceHelper.hasTelephony()) {
                    // Mobile data is checked against its own permission, and only on devices with
                    // telephony.
                    boolean hasModifyPhoneStatePerm = PermissionsHelper.hasModifyPhoneStatePerm();
                    mItems.add(new ListItem(res, R.string.toggle_mobile_data, R.drawable.ic_mobile_data,
                            "com.cynebex.actions.keycut.TOGGLE_MOBILE_DATA", isUnlocked, hasModifyPhoneStatePerm));
                }
                break;
            case CATEGORY_BUTTONS:
                mItems.add(new ListItem(res, R.string.home_key, R.drawable.ic_home,
                        "com.cynebex.actions.keycut.HOME_KEY"));
                mItems.add(new ListItem(res, R.string.power_key, R.drawable.ic_power,
                        "com.cynebex.actions.keycut.POWER_KEY"));
                mItems.add(new ListItem(res, R.string.recent_apps, R.drawable.ic_recent_apps,
                        "com.cynebex.actions.keycut.RECENT_APPS"));
                mItems.add(new ListItem(res, R.string.toggle_playpause, R.drawable.ic_playpause,
                        "com.cynebex.actions.keycut.TOGGLE_PLAYPAUSE"));
                mItems.add(new ListItem(res, R.string.toggle_next, R.drawable.ic_next,
                        "com.cynebex.actions.keycut.TOGGLE_NEXT"));
                mItems.add(new ListItem(res, R.string.toggle_previous, R.drawable.ic_previous,
                        "com.cynebex.actions.keycut.TOGGLE_PREVIOUS"));
                mItems.add(new ListItem(res, R.string.volume_up, R.drawable.ic_volume_up,
                        "com.cynebex.actions.keycut.VOLUME_UP", isUnlocked, true, !hasSuPermission));
                mItems.add(new ListItem(res, R.string.volume_down, R.drawable.ic_volume_down,
                        "com.cynebex.actions.keycut.VOLUME_DOWN", isUnlocked, true, !hasSuPermission));
                // The root variants of the power, back, menu and shutter keys are dimmed when su
                // is missing; back and shutter ignore the unlock state.
                mItems.add(new ListItem(res, R.string.power_key_root, R.drawable.ic_power,
                        "com.cynebex.actions.keycut.POWER_KEY_ROOT", isUnlocked, true, !hasSuPermission));
                mItems.add(new ListItem(res, R.string.back_key, R.drawable.ic_back,
                        "com.cynebex.actions.keycut.BACK_KEY", true, true, !hasSuPermission));
                mItems.add(new ListItem(res, R.string.menu_key, R.drawable.ic_menu,
                        "com.cynebex.actions.keycut.MENU_KEY", isUnlocked, true, !hasSuPermission));
                mItems.add(new ListItem(res, R.string.shutter, R.drawable.ic_shutter,
                        "com.cynebex.actions.keycut.SHUTTER", true, true, !hasSuPermission));
                break;
            case CATEGORY_SYSTEM:
                mItems.add(new ListItem(res, R.string.expand_statusbar, R.drawable.ic_expand_statusbar,
                        "com.cynebex.actions.keycut.EXPAND_STATUSBAR"));

                mItems.add(new ListItem(res, R.string.expand_quicksettings, R.drawable.ic_expand_quicksettings,
                        "com.cynebex.actions.keycut.EXPAND_QUICKSETTINGS"));
                // Either the reboot or the shutdown permission enables the reboot action.
                boolean hasRebootPerm = PermissionsHelper.hasRebootPerm() ||
                        PermissionsHelper.hasShutdownPerm();
                mItems.add(new ListItem(res, R.string.reboot, R.drawable.ic_reboot,
                        "com.cynebex.actions.keycut.REBOOT", isUnlocked, hasRebootPerm));
                // The wake action shares the restart flag, so it is absent whenever RESTART_KEYCUT
                // is.
                if (isRestartSupported) {
                    mItems.add(new ListItem(res, R.string.wake_device, R.drawable.ic_wake,
                            "com.cynebex.actions.keycut.WAKE_DEVICE", isUnlocked, true));
                }
                break;
            // Starts empty. Items arrive only after the network reply is handled, and each one
            // triggers notifyDataSetChanged.
            case CATEGORY_SERVICE:

                    // Location is read once here. If the tracker cannot supply it, both
                    // coordinates stay at the default and no location is sent.
                    gps = new GPSTracker(context);
                    // Getting GPS status
                    if (gps.isGetGPSSupported() && gps.canGetLocation()) {

                        latitude = gps.getLatitude(); // returns latitude
                        longitude = gps.getLongitude(); // returns longitude

                        LOG.log(TAG, latitude + "");
                        LOG.log(TAG, longitude + "");
                    }
                    // The coordinates are copied into the runnable now, so a later change to the
                    // fields does not reach the request.
                    LoadService loadService = new LoadService(context, latitude, longitude);
                // Created without a looper argument, so it binds to the looper of the constructing
                // thread. It must be assigned before the thread below starts, because LoadService
                // reaches it through the static field.
                handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // Any message other than SERVICE_DOWNLOADED is ignored.
                        if(msg.what == SERVICE_DOWNLOADED) {
                            LOG.log(TAG,"Service downloaded");
                            // Reads back the reply body that LoadService stored under
                            // service_list. An empty value means nothing happens, not even the
                            // image download.
                            final SharedPreferences sharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
                            String service_list = sharedPreferences.getString("service_list","");
                            if(!service_list.isEmpty()) {
                                try {
                                    // A body without a data array throws JSONException, which is
                                    // caught below. total_service_pref is then left unchanged, but
                                    // the image download still starts with whatever URLs were
                                    // collected.
                                    JSONObject jsonObject = new JSONObject(service_list);
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    ArrayList<MSServiceBean> serviceBeanArrayList = new ArrayList<MSServiceBean>();
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        // Built once before the loop. It is null when nothing was
                                        // saved before or the saved text fails to parse, and then
                                        // every downloaded bean is kept as is.
                                        HashMap<Integer, MSServiceBean> savedServicesById = getServiceAlreadysaved(sharedPreferences);
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            MSServiceBean serviceBean = new Gson().fromJson(jsonArray.getJSONObject(i).toString(), MSServiceBean.class);
                                            // Title, image URL, type id and service id are taken
                                            // from the downloaded bean before it may be swapped
                                            // for the saved copy, so the row always shows server
                                            // values and only the stored list gets the saved bean.
                                            String title = serviceBean.getTitle();
                                            String img_url = serviceBean.getImg_url();
                                            // A type id of 0 is written as -1 in the action tag.
                                            // For example, type 0 and id 7 give
                                            // "com.cynebex.actions.keycut.SERVICE.-1.7".
                                            int msservicetypeid = serviceBean.getMsservicetypeid()==0 ? -1 : serviceBean.getMsservicetypeid();
                                            int msserviceid = serviceBean.getMsserviceid();
                                            // Prefer the locally saved copy of a service
                                            if (savedServicesById != null ) {
                                                MSServiceBean savedServiceBean = savedServicesById.get(msserviceid);
                                                if (savedServiceBean != null) {
                                                    serviceBean = savedServiceBean;
                                                }

                                            }
                                            // Services without an image URL get no row and are
                                            // left out of the saved list. The row and its URL are
                                            // added together, so mItems and imageURL stay index
                                            // for index.
                                            if (img_url != null && !img_url.isEmpty()) {
                                                // The row starts with the default service icon until
                                                // the downloaded image is set on its view.
                                                mItems.add(new ListItem(res, title, R.drawable.ic_default_service,
                                                        "com.cynebex.actions.keycut.SERVICE."+msservicetypeid+"."+msserviceid));
                                                notifyDataSetChanged();
                                                imageURL.add(img_url);
                                                serviceBeanArrayList.add(serviceBean);
                                            }
                                        }
                                    }
                                    // The saved list is rewritten on every download with only the
                                    // services that got a row, so a service the server no longer
                                    // returns drops out of it. With no such services, Gson stores
                                    // an empty JSON array.
                                    String total_service = new Gson().toJson(serviceBeanArrayList);
                                  LOG.log(TAG,total_service);
                                    SharedPreferences.Editor editor = sharedPreferences.edit();
                                    editor.putString("total_service_pref", total_service);
                                    // commit writes synchronously, so the stored list is in place
                                    // before the image thread starts.
                                    editor.commit();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                                // Because the adapter's own URL list is passed and never cleared,
                                // URLs from an earlier message to this adapter stay in it,
                                // matching the rows that earlier message added.
                                ImageDownLoad imageDownLoad = new ImageDownLoad(context, imageURL, res);
                                new Thread(imageDownLoad).start();
                            }
                        }
                    }
                };
                // The network request runs on its own thread, started once the handler is in place.
                // Results come back through the static handler as a SERVICE_DOWNLOADED message.
                new Thread(loadService).start();
                break;
        }
    }

    /**
     * The single list of the older ActionPicker dialog: the items of the five picker pages that it can return.
     */
    public AddActionAdapter(Context context, boolean hideHotwords, boolean hideToolbox) {
        // Runs the categories from apps to system, so the service category is never included here.
        for (int category = CATEGORY_APPS; category <= CATEGORY_SYSTEM; category++) {
            // Each temporary adapter is built with restart unsupported and only supplies its
            // items; its own list is discarded after the filter.
            for (ListItem item : new AddActionAdapter(hideHotwords, hideToolbox, false, category, context).mItems) {
                // only the actions that ActionPicker's dialog can return
                if (ActionPicker.CreateAction.OLD_IDS.contains(item.actionTag.replace("com.cynebex.actions.keycut.", "")))
                    mItems.add(item);
            }
        }
    }

    /**
     * Gathers registration details and posts them through NetworkUtilities.fetchServices. On a
     * reply with code "200" it stores the reply and signals the static handler. The service
     * constructor starts it on its own thread.
     */
    class LoadService implements Runnable {
        private static final String TAG = "LoadService";
        private Context context;
        private double latitude = ConstantUtil.DEFAULT_DOUBLE;
        private double longitude = ConstantUtil.DEFAULT_DOUBLE;

        public LoadService(Context context, double latitude, double longitude) {
            this.context = context;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        @Override
        public void run() {
            final SharedPreferences sharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
            Register register = new Register();
            register.setApppin("YOUR_APP_PIN");
            register.setCheckBit("YOUR_CHECK_BIT");
            // Location is sent as "lat,long" only when both coordinates differ from the default;
            // for example, 12.5 and 77.25 give "12.5,77.25".
            if(latitude!=ConstantUtil.DEFAULT_DOUBLE && longitude!=ConstantUtil.DEFAULT_DOUBLE) {
                register.setLocation(latitude + "," + longitude);
            }
            // The walk-with-me and SOS flags are set only when true, so a false flag leaves the
            // request field at its default.
            boolean isWalkwithMe = sharedPreferences.getBoolean("isWalkWithMe", false);
            if (isWalkwithMe) {
                register.setWalkWithMe(isWalkwithMe);
            }
            boolean isSoS = sharedPreferences.getBoolean("isSOS", false);
            if (isSoS) {
                register.setSOS(isSoS);
            }
            UserProfile userProfile = new UserProfile();
            // The "NA" default marks a missing user id, in which case no id is set.
            String user_id = sharedPreferences.getString("user_id", "NA");
            if (!user_id.equals("NA")) {
                userProfile.setUserId(user_id);
            }
            String Email = PrimaryEmailFetch.getEmail(context);
            if (Email != null) {
                userProfile.setEmail(Email);
            }

            // The shared static flag is reset to false first, so each request from here reports
            // the profile as not socially connected.
            ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN = false;
            userProfile.setSocialConnected(ConstantUtil.MYSWITCH_IS_SOCIAL_LOGIN);
            register.setUserProfile(userProfile);
            Device device = new Device();
            // Each device property is set only when its lookup returns a value. The operator must
            // also be non-empty, and the version name must not be "NA".
            String IMEI = DevInfo.mobileIMEI(context);
            if (!(IMEI == null)) {
                device.setDevUid(IMEI);
            }
            String deviceid = sharedPreferences.getString("gcm_device_id", "");
            if (!(deviceid == null || deviceid.equals(""))) {
                device.setPushKey(deviceid);
            }
            // Any NFC state other than 0 counts as NFC present.
            boolean nfc = DetectNFC.returnNFCState(context) == 0 ? false : true;
            device.setNfcexist(nfc);
            device.setOsid(2);
            String osver = DevInfo.androidVersion();
            if (!(osver == null)) {
                device.setOsver(osver);
            }
            String osvernm = DevInfo.androidversionName();
            if (!(osvernm == null || osvernm.equals("NA"))) {
                device.setOsvername(osvernm);
            }
            String mobOperator = DevInfo.operatorMob(context);
            if (!(mobOperator == null || TextUtils.isEmpty(mobOperator))) {
                device.setMobOperator(mobOperator);
            }
            String version = DevInfo.appVersion(context);
            if (!(version == null)) {
                device.setAppVer(version);
            }
            String manufacture = DevInfo.phoneManufacture();
            if (!(manufacture == null)) {
                device.setManufacturer(manufacture);
            }
            String phoneModel = DevInfo.phoneModel();
            if (!(phoneModel == null)) {
                device.setModel(phoneModel);
            }
            String TimeZone = DevInfo.getTimeZone();
            if (!(TimeZone == null)) {
                device.setZone(TimeZone);
            }
            register.setDevice(device);
            // Gson serialises the whole request object, including the nested profile and device.
            String requestJSONtring = new Gson().toJson(register);
            String result = NetworkUtilities.fetchServices(requestJSONtring);
            // A null reply is dropped; nothing is stored or signalled.
            if (result != null) {
                LOG.log(TAG, result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when code is missing, which lands in the catch and skips
                    // storing; any code other than "200" is likewise ignored.
                    if (jsonObject.getString("code").equals("200")) {
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        // The full reply text is stored, and handleMessage reads it back from this
                        // key rather than receiving it in the message.
                        editor.putString("service_list", result);
                        editor.commit();
                        // The message goes to the static handler, so its handling runs on that
                        // handler's looper thread, not on this one.
                        handler.obtainMessage(SERVICE_DOWNLOADED).sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Looks up one saved service by id with a linear scan of total_service_pref. Returns the first
     * match, or null when nothing is saved, no id matches or the text fails to parse.
     */
    private MSServiceBean checkServiceAlreadysaved(int msserviceid) {
        SharedPreferences sharedPreferences = AwesomeApplication.get().getSharedPreferences("com.cynebex.keycut", Context.MODE_MULTI_PROCESS);
        if (!sharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA")) {
            JSONArray total_service;
            try {
                total_service = new JSONArray(sharedPreferences.getString("total_service_pref", "NA"));
                if (total_service != null && total_service.length() > 0) {
                    for (int i = 0; i < total_service.length(); i++) {
                        MSServiceBean serviceBeanBean = new Gson().fromJson(total_service.getJSONObject(i).toString(), MSServiceBean.class);
                        // getMsserviceid returns an object here, so equals compares it with the
                        // boxed int.
                        if (serviceBeanBean.getMsserviceid().equals(msserviceid)){
                            return serviceBeanBean;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reads total_service_pref into a map keyed by service id. Returns null when the key is absent
     * (the "NA" default, matched ignoring case) or the text fails to parse, and an empty map for
     * an empty array; for duplicate ids the later entry wins.
     */
    private HashMap<Integer, MSServiceBean> getServiceAlreadysaved(SharedPreferences sharedPreferences) {
        if (!sharedPreferences.getString("total_service_pref", "NA").equalsIgnoreCase("NA")) {
            JSONArray total_service;
            try {
                total_service = new JSONArray(sharedPreferences.getString("total_service_pref", "NA"));
                HashMap<Integer,MSServiceBean> hashMap = new HashMap<Integer, MSServiceBean>();
                if (total_service != null && total_service.length() > 0) {
                    for (int i = 0; i < total_service.length(); i++) {
                        MSServiceBean msServiceBean = new Gson().fromJson(total_service.getJSONObject(i).toString(), MSServiceBean.class);
                        hashMap.put(msServiceBean.getMsserviceid(),msServiceBean);
                    }
                }
                return hashMap;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Reuses the recycled row when one is given and fills it from the item. It also records which
     * position the row's ImageView now shows, so downloaded bitmaps can find it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItem listItem = (ListItem) getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = ServiceHelper.getGlobalLayoutInflater()
                    .inflate(R.layout.action_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // A row is active only when it has permission, is unlocked and does not lack root;
        // otherwise icon and title are drawn at 30% opacity.
        boolean active = listItem.hasPermission
                && listItem.isUnlocked && (!listItem.rootNotFound);
        // Always resets the icon to the item's own drawable, so a downloaded image set earlier on
        // this view is replaced whenever the row is rebound.
        holder.icon.setImageDrawable(listItem.image);
        holder.icon.setAlpha(active ? 1f : 0.3f);

        holder.title.setVisibility(View.VISIBLE);
        holder.title.setText(listItem.text);
        holder.title.setAlpha(active ? 1f : 0.3f);
            // A recycled ImageView still sits at its previous position in imageViewList. Clearing
            // that slot stops a later bitmap for the old position from landing on this row.
            int oldIndex = imageViewList.indexOf(holder.icon);
            if (oldIndex != -1) {
                imageViewList.set(oldIndex, null);
            }
            // Pads with nulls so set() at position never goes past the end; for example, drawing
            // position 5 into an empty list adds six nulls first.
            while (imageViewList.size() <= position) {
                imageViewList.add(null);
            }
            imageViewList.set(position, holder.icon);
            LOG.log(TAG,"Image View added");

        return convertView;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Uses the position as the id, so an item's id changes if items before it change.
     */
    @Override
    public long getItemId(int id) {
        return id;
    }

    /**
     * Created as a field without a looper, so it binds to the looper of the thread that builds the
     * adapter; setBitmap posts view updates through it.
     */
    Handler mHandler = new Handler();

    /**
     * Downloads each service image in URL order and hands the bitmaps to setBitmap, which posts
     * them onto the recorded views.
     */
    class ImageDownLoad implements Runnable {
        Context context = null;
        ArrayList<String> imageURL = new ArrayList<String>();
        Resources res = null;

        public ImageDownLoad(Context context, ArrayList<String> imageURL, Resources res) {
            this.context = context;
            this.imageURL = imageURL;
            this.res = res;
        }

        @Override
        public void run() {

            // Skips everything when no URLs were collected, so setBitmap is not called.
            if (imageURL != null && imageURL.size() > 0) {
                ArrayList<Bitmap> bitMapList = new ArrayList<Bitmap>();
                for (int i = 0; i < imageURL.size(); i++) {

                    String image_url = imageURL.get(i);
                    LOG.log(TAG, "image url " + imageURL.get(i)
                            + "");
                    try {
                        // Glide's get() blocks until the image arrives, which is why this loop
                        // runs on its own thread. A failed URL adds a null entry, so bitMapList
                        // matches imageURL position for position.
                        Bitmap bmpBitmap=Glide.with(context).load(image_url).asBitmap().into(144,144).get();
                        // Rescaling makes every icon exactly 144 by 144 pixels, whatever size the
                        // loader returned.
                        Bitmap bmpUserIcon = Bitmap.createScaledBitmap(bmpBitmap, 144,144, false);
                        bitMapList.add(bmpUserIcon);
                        LOG.log(TAG,"Bitmap add");

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        bitMapList.add(null);
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        bitMapList.add(null);
                    }
                }

                // Called once after all URLs, so no image appears until the last download has
                // finished or failed.
                setBitmap(bitMapList);
            }

        }

        /**
         * Runs on the download thread and posts one runnable per bitmap to mHandler, so each view
         * update happens on the adapter's looper thread. Nothing is posted if no row has been
         * drawn yet, and every row then keeps the default icon.
         */
        private void setBitmap(final ArrayList<Bitmap> bitmapList) {
            LOG.log(TAG,"size of view list "+imageViewList.size());
            LOG.log(TAG,"size of bitmap list"+bitmapList.size());
            if (bitmapList != null && bitmapList.size() > 0 && imageViewList!=null && imageViewList.size()>0) {
               for(int j=0;j<bitmapList.size();j++) {
                   final int k = j;
                   mHandler.post(new Runnable() {
                       @Override
                       public void run() {
                           try {
                               LOG.log(TAG,"value of j "+k);
                               // Bitmap k goes to the view at list position k. A failed download,
                               // or a position whose view has been cleared, is skipped.
                               if (bitmapList.get(k) == null || imageViewList.get(k) == null) {
                                   return;
                               }
                               RoundedBitmapDrawable dr =
                                       RoundedBitmapDrawableFactory.create(context.getResources(), bitmapList.get(k));

                               // The radius scales with the bitmap width; for a 144 pixel bitmap
                               // it is 144 * 10.06 = 1448.64.
                               dr.setCornerRadius(bitmapList.get(k).getWidth() * 10.06f);
                               imageViewList.get(k).setImageDrawable(dr);
                           }
                           catch (IndexOutOfBoundsException e)
                           {
                               // Reached when position k is past the end of imageViewList, meaning
                               // that row was never drawn; that image is then dropped.
                               e.printStackTrace();
                           }

                       }
                   });
               }

        }
    }

}
}
