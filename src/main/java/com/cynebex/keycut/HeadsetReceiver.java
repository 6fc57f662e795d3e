/*
 * Reacts to headset plug and unplug broadcasts and to service-control actions by starting,
 * restarting or stopping KeyService. On a plug it either starts the service straight away, shows a
 * toast, or opens system-alert dialogs that ask whether the device's button should be used as a
 * key or handled as a headset, and answers saved in preferences skip those questions. The static
 * sShowingDialog flag and sAlertDialog field are shared by every receiver instance, so only one of
 * these prompts is open at a time, and each new broadcast dismisses any prompt still showing.
 * Answers in the prompts go through finishUp, which either opens the headset question or restarts
 * KeyService with a reason extra.
 */
package com.cynebex.keycut;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.helpers.ToastHelper;

public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * These are app-specific action strings, so the switch in onReceive only reacts to intents
     * that carry exactly these values; any other action falls through and does nothing.
     */
    public static final String ACTION_HEADSET_PLUG = "com.cynebex.keycut.action.HEADSET_PLUG";
    public static final String ACTION_HEADSET_UNPLUG = "com.cynebex.keycut.action.HEADSET_UNPLUG";

    public static final String ACTION_RESTART_SERVICE = "com.cynebex.keycut.action.RESTART_SERVICE";

    public static final String ACTION_DISABLE_SERVICE = "com.cynebex.keycut.action.DISABLE_SERVICE";

    public static final String EXTRA_STATE = "state";
    /**
     * Read with a default of 0, so a plug intent that has no microphone extra is treated as a
     * device without a microphone and gets the replug warning.
     */
    public static final String EXTRA_MICROPHONE = "microphone";

    /**
     * Carried on the KeyService start intent with one of the REASON_ values below.
     */
    public static final String EXTRA_REASON = "com.cynebex.keycut.intent.extra.REASON";

    /**
     * finishUp never forwards REASON_NEXT_DIALOG to the service; it opens the headset question
     * instead, and the other three reasons go to restartService.
     */
    public static final int REASON_NEXT_DIALOG = 0;
    public static final int REASON_SETUP_MIKEY = 1;
    public static final int REASON_SETUP_HEADSET = 2;
    public static final int REASON_SHUTDOWN_MIKEY = 3;

    /**
     * Saved dialog answers: the prompt methods only act on NO and YES, so ANSWER_ASK or any other
     * stored value makes them ask again.
     */
    public static final int ANSWER_ASK = 0;
    public static final int ANSWER_NO = 1;
    public static final int ANSWER_YES = 2;

    /**
     * Static so that a broadcast handled by a new receiver instance still sees a dialog opened by
     * an earlier one; each dismiss path in this class clears it.
     */
    private static boolean sShowingDialog;
    private static AlertDialog sAlertDialog;

    /**
     * Choice in the two-option picker: 0 nothing picked, 1 key button, 2 headset. It lives on the
     * instance because the picker's listeners write and read it through this receiver.
     */
    private int selected = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.trace(this);
        // Any leftover prompt is closed first, and the flag is cleared with it, so the new event
        // (for example an unplug) replaces a stale question instead of being blocked by the guard
        // in the dialog methods.
        if(sAlertDialog != null) {
            sShowingDialog = false;
            sAlertDialog.dismiss();
            sAlertDialog = null;
        }
        switch (intent.getAction()) {
            case ACTION_HEADSET_PLUG:
                // From Android M on, a TYPE_SYSTEM_ALERT window needs overlay permission. Without
                // it, a plug with no microphone shows nothing at all.
                if (intent.getIntExtra(EXTRA_MICROPHONE, 0) == 0) {
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
                        replugDialog(context);
                    }else {
                        if(Settings.canDrawOverlays(context))
                            replugDialog(context);
                    }
                } else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    pluggedDialog(context);
                } else {
                    if(Settings.canDrawOverlays(context))
                        pluggedDialog(context);
                    else {
                        // With a microphone but no overlay permission, the key-button answer is
                        // saved as YES and the service is set up for it. Because the answer is
                        // stored, later plugs go through pluggedDialog's first branch and only
                        // toast, even after permission is granted.
                        KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_YES);
                        finishUp(context, null, REASON_SETUP_MIKEY);
                    }
                }
                break;
            case ACTION_HEADSET_UNPLUG:
                Log.debug("Headset unplugged");
                finishUp(context, null, REASON_SHUTDOWN_MIKEY);
                break;
            case ACTION_RESTART_SERVICE:
                Log.debug("Action restart service received");
                // The boolean is passed through to KeyCutApplication unchanged.
                KeyCutApplication.restartService(true);
                break;
            case ACTION_DISABLE_SERVICE:
                Log.debug("Action disable service received");
                // The disabled state is written to preferences before the service is stopped.
                KeyCutApplication.getPrefs().disableService();
                KeyCutApplication.stopService();
                break;
        }
    }

    /**
     * Only warns the user; the OK button closes the dialog and leaves the service untouched. If a
     * key or headset answer was saved earlier, a toast replaces the dialog.
     */
    private void replugDialog(@NonNull final Context context) {
        if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_YES) {
            ToastHelper.shortToast(R.string.assume_mikey_error_toast);
            return;
        } else if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_YES) {
            ToastHelper.shortToast(R.string.assume_headset_error_toast);
            return;
        }

        // Guard against stacking a second prompt while one is open; it is set before the dialog is
        // built.
        if (sShowingDialog) return;
        sShowingDialog = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light));
        builder.setCancelable(false);
        builder.setTitle(R.string.enable_mikey_receivers_title);
        builder.setMessage(R.string.enable_mikey_receivers_wrong_message);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sShowingDialog = false;
                dialog.dismiss();
                sAlertDialog = null;
            }
        });
        sAlertDialog = builder.create();
        // The system-alert window type lets a dialog open from a receiver context that has no
        // activity; the type must be set before show().
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        // Styling is applied after show(), once the dialog's views have been created.
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * First question after a plug with a microphone. A saved YES starts the service for the key, a
     * saved NO goes straight to the headset question, and anything else opens this dialog with a
     * remember checkbox.
     */
    private void pluggedDialog(@NonNull final Context context) {

        if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_YES) {
            ToastHelper.shortToast(R.string.assume_mikey_toast);
            finishUp(context, null, REASON_SETUP_MIKEY);
            return;
        } else if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_NO) {
            Log.debug("Saved mikey answer is no");
            pluggedHeadsetDialog(context);
            return;
        }

        if (sShowingDialog) return;
        sShowingDialog = true;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View layout = View.inflate(ctw, R.layout.dialog_remember_checkbox, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.rememberChoiceCheckbox);
        builder.setCancelable(false);
        builder.setTitle(R.string.enable_mikey_receivers_title);
        builder.setMessage(R.string.enable_mikey_receivers_summary);
        builder.setView(layout);

        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The answer is only stored when the box is ticked; otherwise the same question
                // comes back on the next plug.
                if (checkBox.isChecked()) KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_YES);
                finishUp(context, dialog, REASON_SETUP_MIKEY);
            }
        });

        builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_NO);
                // A "No" without remembering still leads to the headset question for this plug,
                // through REASON_NEXT_DIALOG in finishUp.
                finishUp(context, dialog, REASON_NEXT_DIALOG);
            }
        });

        sAlertDialog = builder.create();
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * Picker in which the user taps either the key-button row or the headset row and confirms with
     * OK; the taps only update the highlight and the selected field.
     */
    private void showDialog(final Context context) {
        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View layout = View.inflate(ctw, R.layout.fragment_key_plugged_dialog, null);

        final LinearLayout mswitch_layout = (LinearLayout) layout.findViewById(R.id.lin_mswitch_containner);
        final ImageView mswitch_icon = (ImageView) layout.findViewById(R.id.imgv_mswitch_icon);
        final TextView mswitch_text = (TextView) layout.findViewById(R.id.text_mswitch_text);
        final LinearLayout headset_layout = (LinearLayout) layout.findViewById(R.id.lin_headset_containner);
        final ImageView headset_icon = (ImageView) layout.findViewById(R.id.imgv_headset_icon);
        final TextView headset_text = (TextView) layout.findViewById(R.id.text_headset_text);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.rememberChoiceCheckbox);

        builder.setCancelable(false);
        builder.setView(layout);

        mswitch_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = updateViewandSelection(mswitch_icon, mswitch_text, headset_icon, headset_text, true, false, context);
            }
        });

        headset_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected = updateViewandSelection(mswitch_icon, mswitch_text, headset_icon, headset_text, false, true, context);
            }
        });

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog buttons dismiss the dialog on click, so pressing OK with nothing
                // picked rebuilds and reshows the picker to keep asking.
                if (selected == 0) {
                    ToastHelper.shortToast(R.string.not_selected_any_option_toast);
                    showDialog(context);
                } else if (selected == 1) {
                    if (checkBox.isChecked())
                    {
                        KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_YES);
                    }
                    finishUp(context, dialog, REASON_SETUP_MIKEY);
                } else if (selected == 2) {
                    if (checkBox.isChecked())
                    {
                        KeyCutApplication.getPrefs().setHeadsetDialogAnswer(ANSWER_YES);
                    }
                    finishUp(context, dialog, REASON_SETUP_HEADSET);
                }
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel stores a remembered NO for the key-button question, not for the headset
                // one, and then shuts the key handling down.
                if (checkBox.isChecked()) KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_NO);
                finishUp(context, dialog, REASON_SHUTDOWN_MIKEY);
            }
        });

        sAlertDialog = builder.create();
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * Highlights the tapped option and resets the other to its normal look. It returns 1 when
     * isMSwitch_view is true (this flag is checked first), 2 when only isHeadset_view is true, and
     * 0 when neither is set.
     */
    private int updateViewandSelection(ImageView mswitch_icon, TextView mswitch_text, ImageView headset_icon, TextView headset_text,
                                       boolean isMSwitch_view, boolean isHeadset_view, Context context) {
        int selected = 0;
        if (isMSwitch_view) {
            mswitch_icon.setImageResource(R.drawable.mswitch_active);
            mswitch_text.setTextColor(context.getResources().getColor(R.color.mytag_red));
            headset_icon.setImageResource(R.drawable.headset_normal);
            headset_text.setTextColor(context.getResources().getColor(R.color.black));
            selected = 1;
        } else if (isHeadset_view) {
            mswitch_icon.setImageResource(R.drawable.mswitch_normal);
            mswitch_text.setTextColor(context.getResources().getColor(R.color.black));
            headset_icon.setImageResource(R.drawable.headset_active);
            headset_text.setTextColor(context.getResources().getColor(R.color.mytag_red));
            selected = 2;
        }
        return selected;
    }

    /**
     * Second question. A saved YES starts the service for headset handling, a saved NO shuts it
     * down, and anything else asks. OK and Cancel map to REASON_SETUP_HEADSET and
     * REASON_SHUTDOWN_MIKEY.
     */
    private void pluggedHeadsetDialog(@NonNull final Context context) {

        if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_YES) {
            ToastHelper.shortToast(R.string.assume_headset_toast);
            finishUp(context, null, REASON_SETUP_HEADSET);
            return;
        } else if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_NO) {
            Log.debug("Saved headset answer is no");
            finishUp(context, null, REASON_SHUTDOWN_MIKEY);
            return;
        }

        if (sShowingDialog) return;
        sShowingDialog = true;

        ContextThemeWrapper ctw = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
        View layout = View.inflate(ctw, R.layout.dialog_remember_checkbox, null);
        final CheckBox checkBox = (CheckBox) layout.findViewById(R.id.rememberChoiceCheckbox);
        builder.setCancelable(false);
        builder.setTitle(R.string.enable_mikey_receivers_headset_title);
        builder.setMessage(R.string.enable_mikey_receivers_headset_summary);
        builder.setView(layout);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As in the first dialog, the choice is only remembered when the checkbox is
                // ticked.
                if (checkBox.isChecked()) KeyCutApplication.getPrefs().setHeadsetDialogAnswer(ANSWER_YES);
                finishUp(context, dialog, REASON_SETUP_HEADSET);
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (checkBox.isChecked()) KeyCutApplication.getPrefs().setHeadsetDialogAnswer(ANSWER_NO);
                finishUp(context, dialog, REASON_SHUTDOWN_MIKEY);
            }
        });

        sAlertDialog = builder.create();
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    private void finishUp(@NonNull Context context, @Nullable DialogInterface dialog, int reason) {
        // The flag must be cleared before pluggedHeadsetDialog runs; otherwise its sShowingDialog
        // guard would return and the second question would never appear.
        sShowingDialog = false;
        // The dialog is null when this is called from a saved answer rather than a button click,
        // since no dialog was shown.
        if(dialog != null) dialog.dismiss();
        sAlertDialog = null;
        // Example: a microphone plug with no saved answers. The user presses "No" in the first
        // dialog, so the reason is 0 and the headset dialog opens. Pressing OK there gives reason
        // 2, which restartService sends to KeyService.
        if (reason == REASON_NEXT_DIALOG) {
            pluggedHeadsetDialog(context);
        } else {
            Log.debug("Restarting service, reason: " + reason);
            restartService(context, reason);
        }
    }

    /**
     * Builds an explicit intent for KeyService that carries the current forceGlobal and
     * notification preferences plus the reason. The preference values are read at call time, so a
     * change saved just before a restart is included.
     */
    public void restartService(@NonNull Context context, int reason) {
        Intent serviceIntent = new Intent(context, KeyService.class);
        serviceIntent.putExtra("com.cynebex.keycut.intent.extra.FORCE_GLOBAL", KeyCutApplication.getPrefs().forceGlobal());
        serviceIntent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY", KeyCutApplication.getPrefs().enableNotification());
        serviceIntent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY_VISIBLE", KeyCutApplication.getPrefs().enableNotificationVisible());
        serviceIntent.putExtra(EXTRA_REASON, reason);
        // Starting is delegated to ServiceHelper.
        ServiceHelper.startService(serviceIntent);
    }
}
