/*
 * Reacts to headset plug and unplug broadcasts and to two service-control actions, and ends each
 * path by restarting KeyService with a reason code or by stopping it. On plug, the microphone
 * extra and, from Android M on, overlay permission decide whether a system-alert dialog is shown
 * or the saved answer is applied directly. The dialogs chain: a No in the mikey dialog passes
 * REASON_NEXT_DIALOG to finishUp, which opens the headset dialog. Saved answers of ANSWER_YES or
 * ANSWER_NO skip a dialog. Static dialog state is shared by every instance, and each new broadcast
 * first dismisses any dialog left open.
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

import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.helpers.ToastHelper;

public class HeadsetReceiverCopy extends BroadcastReceiver
{
    /**
     * Reason codes put into the service intent under EXTRA_REASON; finishUp handles
     * REASON_NEXT_DIALOG itself by opening the headset dialog, so only the other three reach
     * restartService from this class.
     */
    public static final int REASON_SETUP_MIKEY = 1;
    public static final int REASON_NEXT_DIALOG = 0;
    public static final int REASON_SETUP_HEADSET = 2;
    public static final int REASON_SHUTDOWN_MIKEY = 3;
    public static final String EXTRA_REASON = "com.cynebex.keycut.intent.extra.REASON";
    /**
     * Stored values for the mikey and headset dialog answers; NO and YES are saved only when the
     * remember checkbox is ticked, and any other value makes the dialog show.
     */
    public static final int ANSWER_ASK = 0;
    public static final int ANSWER_NO = 1;
    public static final int ANSWER_YES = 2;
    public static final String EXTRA_STATE = "state";
    /**
     * Read as an int where 0 means the plugged headset reports no microphone.
     */
    public static final String EXTRA_MICROPHONE = "microphone";
    public static final String ACTION_HEADSET_PLUG = "com.cynebex.keycut.action.HEADSET_PLUG";
    public static final String ACTION_HEADSET_UNPLUG = "com.cynebex.keycut.action.HEADSET_UNPLUG";
    public static final String ACTION_RESTART_SERVICE = "com.cynebex.keycut.action.RESTART_SERVICE";
    public static final String ACTION_DISABLE_SERVICE = "com.cynebex.keycut.action.DISABLE_SERVICE";
    /**
     * Static because the system may create a fresh receiver instance per broadcast; the flag stops
     * a second dialog while one is up, and the dialog reference lets a later broadcast dismiss it.
     */
    private static boolean sShowingDialog = false;
    private static AlertDialog sAlertDialog;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        Log.trace(this);
        // Resetting the flag here matters, because a dialog dismissed without going through
        // finishUp would otherwise leave the guard set and block every later dialog.
        if (sAlertDialog != null)
        {
            sShowingDialog = false;
            sAlertDialog.dismiss();
            sAlertDialog = null;
        }

        final String action = intent.getAction();

        // Actions not matched by any case fall through and do nothing.
        switch (action)
        {
            case ACTION_HEADSET_PLUG:
                // whether the plugged in headset has a microphone
                int microphone = intent.getIntExtra(EXTRA_MICROPHONE, 0);

                // Without a microphone only the warning dialog can follow; on M and later, if
                // overlays are not allowed, nothing at all happens for this plug.
                if (microphone == 0)
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        replugDialog(context);
                    else
                    {
                        if (Settings.canDrawOverlays(context))
                            replugDialog(context);
                    }
                }
                else
                {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                        pluggedDialog(context);
                    else
                    {
                        // When the dialog cannot be drawn, a YES is stored for the mikey answer
                        // and the service restarts in mikey mode; because that answer persists,
                        // later plugs take the toast-and-restart path in pluggedDialog even after
                        // permission is granted.
                        if (Settings.canDrawOverlays(context))
                            pluggedDialog(context);
                        else
                        {
                            KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_YES);
                            finishUp(context, null, REASON_SETUP_MIKEY);
                        }
                    }
                }
                break;
            case ACTION_HEADSET_UNPLUG:
                Log.debug("Headset unplugged");
                // Unplugging never shows a dialog.
                finishUp(context, null, REASON_SHUTDOWN_MIKEY);
                break;
            case ACTION_RESTART_SERVICE:
                Log.debug("Action restart service received");
                KeyCutApplication.restartService(true);
                break;
            case ACTION_DISABLE_SERVICE:
                Log.debug("Action disable service received");
                KeyCutApplication.getPrefs().disableService();
                KeyCutApplication.stopService();
                break;
        }
    }

    /**
     * Warning for a headset without a microphone; a saved YES for either answer replaces it with a
     * toast, the mikey answer being checked first so only its toast shows when both are YES; its
     * OK button just clears the shared state and restarts nothing.
     */
    private void replugDialog(@NonNull final Context context)
    {
        if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_YES)
        {
            ToastHelper.shortToast(R.string.assume_mikey_error_toast);
            return;
        }

        if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_YES)
        {
            ToastHelper.shortToast(R.string.assume_headset_error_toast);
            return;
        }

        if (sShowingDialog)
            return;

        sShowingDialog = true;

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light));
        // Not cancelable, so the dialog closes only through a button or the next broadcast, both
        // of which clear sShowingDialog; a back press would leave the guard set.
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.enable_mikey_receivers_title);
        alertDialogBuilder.setMessage(R.string.enable_mikey_receivers_wrong_message);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                sShowingDialog = false;
                dialog.dismiss();
                sAlertDialog = null;
            }
        });

        sAlertDialog = alertDialogBuilder.create();
        // shown as a system alert window, needs overlay permission on >= M
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * First step on a plug with a microphone: a saved YES restarts the service with
     * REASON_SETUP_MIKEY after a toast, a saved NO goes straight to the headset step, and
     * otherwise a Yes/No dialog asks.
     */
    private void pluggedDialog(@NonNull final Context context)
    {
        if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_YES)
        {
            ToastHelper.shortToast(R.string.assume_mikey_toast);
            finishUp(context, null, REASON_SETUP_MIKEY);
            return;
        }
        else if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == ANSWER_NO)
        {
            Log.debug("Saved mikey answer is no");
            pluggedHeadsetDialog(context);
            return;
        }

        if (sShowingDialog)
            return;

        sShowingDialog = true;

        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(wrapper);
        View materialView = View.inflate(wrapper, R.layout.dialog_remember_checkbox, null);
        // The checkbox is read only when a button is clicked, so ticking it stores the answer that
        // goes with that button.
        final CheckBox checkBox = (CheckBox)materialView.findViewById(R.id.rememberChoiceCheckbox);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.enable_mikey_receivers_title);
        alertDialogBuilder.setMessage(R.string.enable_mikey_receivers_summary);
        alertDialogBuilder.setView(materialView);
        alertDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkBox.isChecked())
                    KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_YES);

                finishUp(context, dialog, REASON_SETUP_MIKEY);
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkBox.isChecked())
                    KeyCutApplication.getPrefs().setMiKeyDialogAnswer(ANSWER_NO);

                // Passing REASON_NEXT_DIALOG makes finishUp clear the guard before
                // pluggedHeadsetDialog runs; without that, the guard check there would return
                // early and no headset dialog would appear.
                finishUp(context, dialog, REASON_NEXT_DIALOG);
            }
        });

        sAlertDialog = alertDialogBuilder.create();
        // shown as a system alert window, needs overlay permission on >= M
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * Second step: a saved YES restarts with REASON_SETUP_HEADSET, a saved NO with
     * REASON_SHUTDOWN_MIKEY, and otherwise an OK/Cancel dialog picks between those same two
     * reasons.
     */
    private void pluggedHeadsetDialog(@NonNull final Context context)
    {
        if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_YES)
        {
            ToastHelper.shortToast(R.string.assume_headset_toast);
            finishUp(context, null, REASON_SETUP_HEADSET);
            return;
        }
        else if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == ANSWER_NO)
        {
            Log.debug("Saved headset answer is no");
            finishUp(context, null, REASON_SHUTDOWN_MIKEY);
            return;
        }

        if (sShowingDialog)
            return;

        sShowingDialog = true;

        ContextThemeWrapper wrapper = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(wrapper);
        View materialView = View.inflate(wrapper, R.layout.dialog_remember_checkbox, null);
        final CheckBox checkBox = (CheckBox)materialView.findViewById(R.id.rememberChoiceCheckbox);
        alertDialogBuilder.setCancelable(false);

        alertDialogBuilder.setTitle(R.string.enable_mikey_receivers_headset_title);
        alertDialogBuilder.setMessage(R.string.enable_mikey_receivers_headset_summary);
        alertDialogBuilder.setView(materialView);
        alertDialogBuilder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkBox.isChecked())
                    KeyCutApplication.getPrefs().setHeadsetDialogAnswer(ANSWER_YES);
                finishUp(context, dialog, REASON_SETUP_HEADSET);
            }
        });
        alertDialogBuilder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (checkBox.isChecked())
                    KeyCutApplication.getPrefs().setHeadsetDialogAnswer(ANSWER_NO);
                finishUp(context, dialog, REASON_SHUTDOWN_MIKEY);
            }
        });

        sAlertDialog = alertDialogBuilder.create();
        // shown as a system alert window, needs overlay permission on >= M
        sAlertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        sAlertDialog.show();
        AlertDialogHelper.colour(sAlertDialog);
    }

    /**
     * Clears the guard and the static dialog before branching, because the next dialog checks the
     * guard and assigns sAlertDialog again; for example, No in the mikey dialog gives
     * finishUp(context, dialog, 0), which dismisses it and then opens the headset dialog; dialog
     * is null on paths that never showed one.
     */
    private void finishUp(@NonNull final Context context, @Nullable final DialogInterface dialog, final int reason)
    {
        sShowingDialog = false;

        if (dialog != null)
            dialog.dismiss();
        sAlertDialog = null;

        if (reason == REASON_NEXT_DIALOG)
            pluggedHeadsetDialog(context);
        else
        {
            Log.debug("Restarting service, reason: " + reason);
            restartService(context, reason);
        }
    }

    /**
     * Packs the current force-global, notification and visible-notification settings together with
     * the reason into an explicit KeyService intent and hands it to ServiceHelper to start.
     */
    public void restartService(@NonNull final Context context, int reason)
    {
        final Intent intent = new Intent(context, KeyService.class);
        intent.putExtra("com.cynebex.keycut.intent.extra.FORCE_GLOBAL", KeyCutApplication.getPrefs().forceGlobal());
        intent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY", KeyCutApplication.getPrefs().enableNotification());
        intent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY_VISIBLE", KeyCutApplication.getPrefs().enableNotificationVisible());
        intent.putExtra(EXTRA_REASON, reason);

        ServiceHelper.startService(intent);
    }
}
