/*
 * Lets the user choose one key action from a list dialog and returns the choice to the calling
 * activity as its result. onCreate reads two hide flags and shows dialog 1, which CreateAction
 * builds over an AddActionAdapter. A click maps the item's tag through OLD_IDS to a case. That
 * case either finishes at once with an intent holding the action and a label, or starts another
 * activity (an application, activity or shortcut picker, or the device admin request), whose
 * answer onActivityResult turns into the result. pendingResult is shared by both classes: it is
 * set before such a child activity starts and cleared when a usable answer returns, and
 * finishWithResult does nothing while it is set.
 */
package com.cynebex.actions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cynebex.keycut.R;

import java.util.Arrays;
import java.util.List;

public class ActionPicker extends Activity {
    /**
     * Both hide flags are passed to the AddActionAdapter constructor in createDialog, so they must
     * be read from the intent before showDialog builds the dialog.
     */
    boolean hideHotwords;
    boolean hideToolbox;
    /**
     * True while a child activity started from the dialog is expected to answer. While it is true,
     * finishWithResult returns without finishing, so the dismiss that follows an item click cannot
     * close the activity before onActivityResult runs.
     */
    boolean pendingResult;
    private final Handler handler = new Handler();
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        hideHotwords = getIntent().getBooleanExtra(
            "com.cynebex.actions.keycut.extra.HIDE_HOTWORDS", false);
        hideToolbox = getIntent().getBooleanExtra(
            "com.cynebex.actions.keycut.extra.HIDE_TOOLBOX", false);
        
        // Id 1 is routed through onCreateDialog to CreateAction, and finishWithResult dismisses
        // the same id.
        showDialog(1);
    }
    
    protected Dialog onCreateDialog(final int id) {
        Dialog dialog;
        switch (id) {
            case 1:
                dialog = new CreateAction(this).createDialog();
                break;
            default:
                // Any other id falls back to the Activity default.
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }
    
    protected void onPrepareDialog(int id, final Dialog dialog) {
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the application and activity pickers, the returned intent itself becomes this
        // activity's result. On cancel or null data, no result is set, so the caller sees the
        // default canceled result.
        if (requestCode == ActionPickerTabs.REQUEST_PICK_APPLICATION || requestCode == ActionPickerTabs.REQUEST_PICK_ACTIVITY) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                pendingResult = false;
                setResult(RESULT_OK, data);
            }
            this.finish();
        } else if (requestCode == ActionPickerTabs.REQUEST_PICK_SHORTCUT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // A chosen shortcut comes back as an intent for the app that creates it. Starting
                // that intent under REQUEST_CREATE_SHORTCUT keeps pendingResult true across this
                // second round trip.
                startActivityForResult(data, ActionPickerTabs.REQUEST_CREATE_SHORTCUT);
            } else {
                this.finish();
            }
        } else if (requestCode == ActionPickerTabs.REQUEST_CREATE_SHORTCUT) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                pendingResult = false;
                // The shortcut's target intent is read from EXTRA_SHORTCUT_INTENT, and its name is
                // added as the label extra. If the target is missing, nothing is set and the
                // caller gets the default canceled result.
                Intent actionIntent = (Intent) data.getParcelableExtra(
                    Intent.EXTRA_SHORTCUT_INTENT);
                if (actionIntent != null) {
                    actionIntent.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL",
                        data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
                    setResult(RESULT_OK, actionIntent);
                }
            }
            this.finish();
        } else if (requestCode == ActionPickerTabs.REQUEST_CODE_ENABLE_ADMIN) {
            // After the user grants device admin, POWER_KEY is returned the same way as when admin
            // was already active. pendingResult must be cleared first, or finishWithResult would
            // ignore the call.
            if (resultCode == Activity.RESULT_OK) {
                pendingResult = false;
                finishWithResult("com.cynebex.actions.keycut.POWER_KEY", 
                    getString(R.string.power_key));
            } else {
                this.finish();
            }
        }
    }
    
    /**
     * Sets an OK result whose BROADCAST_INTENT extra is the action string and whose SHORTCUT_LABEL
     * extra is the label, then finishes. With pendingResult true, the whole call is ignored. With
     * a null action, as from cancel or dismiss, it finishes without setting a result. Any
     * exception from dismissing dialog 1 or building the intent is swallowed, so the activity
     * still finishes, possibly with no result set.
     */
    final void finishWithResult(final String action, final String label) {
        if (!pendingResult) {
            if (action != null) {
                try {
                    // Dismissing also reaches onDismiss, which calls back here with nulls. That
                    // second call only finishes, because its action is null.
                    dismissDialog(1);
                    Intent result = new Intent();
                    result.putExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT", action);
                    result.putExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL", label);
                    setResult(RESULT_OK, result);
                } catch (Exception e) {
                    // ignore
                }
            }
            finish();
        }
    }

    /**
     * Builds the list dialog and acts as all four of its listeners, sending every outcome back to
     * the owning ActionPicker.
     */
    static class CreateAction
        implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener,
        DialogInterface.OnDismissListener, DialogInterface.OnShowListener
    {
        final ActionPicker picker;
        private AddActionAdapter adapter;
        /** The action names in the order of the int ids the cases below use: position 0 is id -1. */
        static final List<String> OLD_IDS = Arrays.asList("APP_NONE", "APP_LAUNCHER",
            "TOGGLE_FLASHLIGHT", "EXPAND_STATUSBAR", "EXPAND_QUICKSETTINGS", "RECENT_APPS", "SEARCH",
            "VOICE_SEARCH", "ROTATE", "SCREENSHOT", "HOME_KEY", "CLEAR_MEMORY", "POWER_KEY", "APP_ACTIVITY",
            "APP_SHORTCUT", "HOTWORDS", "TOGGLE_BLUETOOTH", "TOGGLE_WIFI", "TOOLBOX", "TOGGLE_RINGMODE",
            "TOGGLE_MOBILE_DATA", "TOGGLE_RINGMODE_VIBRATE", "TOGGLE_NFC", "REBOOT", "TOGGLE_LOCATION",
            "TOGGLE_BRIGHTNESS", "TOGGLE_AIRPLANE", "TOGGLE_INVERT", "TOGGLE_WIFIAP", "TOGGLE_PLAYPAUSE", null,
            "TOGGLE_PREVIOUS", "TOGGLE_NEXT");

        public CreateAction(ActionPicker picker)
        {
            this.picker = picker;
        }

        /**
         * The adapter is kept in a field because onClick reads the clicked item back from it by
         * position.
         */
        Dialog createDialog() {
            this.adapter = new AddActionAdapter(this.picker, this.picker.hideHotwords, 
                this.picker.hideToolbox);
            AlertDialog.Builder builder = new AlertDialog.Builder(this.picker, 
                AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
            builder.setAdapter(this.adapter, this);
            AlertDialog dialog = builder.create();
            dialog.setOnCancelListener(this);
            dialog.setOnDismissListener(this);
            dialog.setOnShowListener(this);
            return dialog;
        }

        /**
         * Cancel and dismiss both become finishWithResult with nulls. That closes the activity
         * with no result unless a child activity is pending.
         */
        public void onCancel(DialogInterface dialog) {
            this.picker.finishWithResult(null, null);
        }

        public void onDismiss(DialogInterface dialog) {
            // An AlertDialog list click also dismisses the dialog, so this runs after each choice.
            // pendingResult is what stops it from finishing while a picker or admin screen is
            // open.
            this.picker.finishWithResult(null, null);
        }

        public void onShow(DialogInterface dialog) {
        }

        public void onClick(DialogInterface dialog, int position) {
            AddActionAdapter.ListItem item = (AddActionAdapter.ListItem)this.adapter
                .getItem(position);
            // Items without permission, or not unlocked, never reach the action switch. The
            // activity finishes with one of two fixed result codes and no data, which the caller
            // has to tell apart from RESULT_OK.
            if (!item.hasPermission) {
                this.picker.setResult(13378335, null);
                this.picker.finish();
            } else if (!item.isUnlocked) {
                this.picker.setResult(83351337, null);
                this.picker.finish();
            } else {
                // The tag's package prefix is stripped, the rest is looked up in OLD_IDS, and the
                // index minus one selects the case. For example,
                // com.cynebex.actions.keycut.POWER_KEY becomes POWER_KEY at index 12, which is
                // case 11. A tag missing from the list gives indexOf -1, so -2, which matches no
                // case. Nothing is set, and the later dismiss finishes without a result.
                switch (OLD_IDS.indexOf(item.actionTag.replace("com.cynebex.actions.keycut.", "")) - 1) {
                case -1:
                    // APP_NONE returns an empty action and an empty label rather than nulls, so
                    // finishWithResult still sets an OK result.
                    this.picker.finishWithResult("", "");
                    break;
                case 11:
                    // POWER_KEY is returned only once KeyAdminReceiver is an active device admin.
                    // Otherwise the system's add-device-admin screen is started, and
                    // onActivityResult completes the choice under REQUEST_CODE_ENABLE_ADMIN.
                    DevicePolicyManager dpm = (DevicePolicyManager)this.picker
                        .getSystemService("device_policy");
                    ComponentName mDeviceAdmin = new ComponentName(this.picker, 
                        KeyAdminReceiver.class);

                    if (!dpm.isAdminActive(mDeviceAdmin)) {
                        // This is set before the admin screen starts, so the dismiss from this
                        // click does not finish the activity.
                        this.picker.pendingResult = true;
                        Intent intent = new Intent(
                            "android.app.action.ADD_DEVICE_ADMIN");
                        intent.putExtra("android.app.extra.DEVICE_ADMIN", 
                            mDeviceAdmin);
                        this.picker.startActivityForResult(intent, ActionPickerTabs.REQUEST_CODE_ENABLE_ADMIN);

                    } else {
                        this.picker.finishWithResult("com.cynebex.actions.keycut.POWER_KEY", 
                            this.picker.getString(R.string.power_key));
                    }
                    break;
                case 0:
                    // APP_LAUNCHER asks a pick-application activity to choose among launcher
                    // entries, passing a MAIN/LAUNCHER intent as the filter. The chosen intent
                    // comes back through REQUEST_PICK_APPLICATION.
                    this.picker.pendingResult = true;
                    Intent mainIntent = new Intent("android.intent.action.MAIN", null);
                    mainIntent.addCategory("android.intent.category.LAUNCHER");
                    Intent intent = new Intent(
                        "com.cynebex.actions.keycut.PICK_APPLICATION");
                    intent.putExtra("android.intent.extra.INTENT", mainIntent);
                    intent.putExtra(
                        "com.cynebex.actions.keycut.extra.APPLICATION", 
                        true);
                    try {
                        this.picker.startActivityForResult(intent, ActionPickerTabs.REQUEST_PICK_APPLICATION);
                    } catch (ActivityNotFoundException e) {
                        // When nothing handles the pick action, only a short toast is shown.
                        Toast.makeText(this.picker, R.string.no_applications, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 7:
                    // This case and each plain case below return a fixed action string with a
                    // localized label from resources. Both go into the result extras through
                    // finishWithResult.
                    this.picker.finishWithResult("com.cynebex.actions.keycut.ROTATE", 
                        this.picker.getString(R.string.rotate));
                    break;
                case 2:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.EXPAND_STATUSBAR", 
                        this.picker.getString(R.string.expand_statusbar));
                    break;
                case 3:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.EXPAND_QUICKSETTINGS", 
                        this.picker.getString(R.string.expand_quicksettings));
                    break;
                case 4:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.RECENT_APPS", 
                        this.picker.getString(R.string.recent_apps));
                    break;
                case 1:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_FLASHLIGHT", 
                        this.picker.getString(R.string.toggle_flashlight));
                    break;
                case 5:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.SEARCH", 
                        this.picker.getString(R.string.search));
                    break;
                case 6:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.VOICE_SEARCH", 
                        this.picker.getString(R.string.voice_search));
                    break;
                case 8:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.SCREENSHOT", 
                        this.picker.getString(R.string.screenshot));
                    break;
                case 17:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOOLBOX", 
                        this.picker.getString(R.string.toolbox));
                    break;
                case 10:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.CLEAR_MEMORY", 
                        this.picker.getString(R.string.clear_memory));
                    break;
                case 24:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_BRIGHTNESS", 
                        this.picker.getString(R.string.toggle_brightness));
                    break;

                case 15:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_BLUETOOTH", 
                        this.picker.getString(R.string.toggle_bluetooth));
                    break;
                case 23:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_LOCATION", 
                        this.picker.getString(R.string.toggle_location));
                    break;
                case 18:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_RINGMODE", 
                        this.picker.getString(R.string.toggle_ring_mode));
                    break;
                case 20:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_RINGMODE_VIBRATE", 
                        this.picker.getString(R.string.toggle_ring_mode_vibrate));
                    break;
                case 25:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_AIRPLANE", 
                        this.picker.getString(R.string.airplane_mode));
                    break;
                case 21:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_NFC", 
                        this.picker.getString(R.string.toggle_nfc));
                    break;
                // Case numbers skip 29 because index 30 of OLD_IDS is null, which no stripped tag
                // can equal. So next track is case 31 and previous track is case 30.
                case 31:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_NEXT", 
                        this.picker.getString(R.string.next_track));
                    break;
                case 28:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_PLAYPAUSE", 
                        this.picker.getString(R.string.play_pause));
                    break;
                case 30:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_PREVIOUS", 
                        this.picker.getString(R.string.previous_track));
                    break;
                case 19:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_MOBILE_DATA", 
                        this.picker.getString(R.string.toggle_mobile_data));
                    break;
                case 27:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_WIFIAP", 
                        this.picker.getString(R.string.toggle_wifi_ap));
                    break;
                case 16:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_WIFI", 
                        this.picker.getString(R.string.toggle_wifi));
                    break;
                case 26:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.TOGGLE_INVERT", 
                        this.picker.getString(R.string.toggle_invert));
                    break;

                case 22:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.REBOOT", 
                        this.picker.getString(R.string.reboot));
                    break;
                case 12:
                    // APP_ACTIVITY opens an activity picker titled with the activity string. Its
                    // returned intent is passed straight back through REQUEST_PICK_ACTIVITY.
                    this.picker.pendingResult = true;
                    Intent activityIntent = new Intent(
                        "com.cynebex.actions.keycut.PICK_ACTIVITY");
                    activityIntent.putExtra("android.intent.extra.TITLE", 
                        this.picker.getText(R.string.activity));
                    try {
                        this.picker.startActivityForResult(activityIntent, ActionPickerTabs.REQUEST_PICK_ACTIVITY);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this.picker, R.string.no_applications, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 13:
                    // APP_SHORTCUT takes two round trips. This picker offers CREATE_SHORTCUT
                    // handlers, and onActivityResult then starts the chosen one to get the
                    // shortcut itself.
                    this.picker.pendingResult = true;
                    Intent pickShortcutIntent = new Intent("com.cynebex.actions.keycut.PICK_SHORTCUT");
                    pickShortcutIntent.putExtra("android.intent.extra.INTENT", 
                        new Intent("android.intent.action.CREATE_SHORTCUT"));
                    pickShortcutIntent.putExtra("android.intent.extra.TITLE", 
                        this.picker.getText(R.string.shortcut));
                    try {
                        this.picker.startActivityForResult(pickShortcutIntent, ActionPickerTabs.REQUEST_PICK_SHORTCUT);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(this.picker, R.string.no_applications, Toast.LENGTH_SHORT).show();
                    }

                    break;
                case 9:
                    this.picker.finishWithResult("com.cynebex.actions.keycut.HOME_KEY", 
                        this.picker.getString(R.string.home_key));
                    break;
                case 14:
                    // HOTWORDS is the last case, so it has no break. A case added after it would
                    // need one.
                    this.picker.finishWithResult("com.cynebex.actions.keycut.HOTWORDS", 
                        this.picker.getString(R.string.hotwords));
                }
            }
        }
    }
}
