/*
 * Runs a started service whose receiver handles four actions sent within the app: headset plug,
 * headset unplug, restart and disable. For a plug, it uses the microphone extra and the answers
 * saved in preferences to show overlay dialogs or skip them. The first dialog asks about MiKey and
 * the second about a plain headset. Every path that finishes goes through finishUp, which restarts
 * KeyService through restartService with a reason code. The static sAlertDialog and sShowingDialog
 * are shared by all dialog methods, so only one dialog shows at a time and a new broadcast closes
 * any pending one.
 */
package com.cynebex.keycut.services;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import com.cynebex.keycut.HeadsetReceiver;
import com.cynebex.keycut.KeyCutApplication;
import com.cynebex.keycut.KeyService;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;
import com.cynebex.utils.Log;
import com.cynebex.utils.helpers.AlertDialogHelper;
import com.cynebex.utils.helpers.ServiceHelper;
import com.cynebex.utils.helpers.ToastHelper;

public class HeadsetReceiverService extends Service {
	private static final String TAG = "HeadsetReceiverService";
	/**
	 * Static so it is shared across instances; holds the dialog on screen, or null.
	 */
	private static AlertDialog sAlertDialog;
	/**
	 * Set just before a dialog is built. It is cleared by finishUp, by the OK button of the replug
	 * dialog, or when a new broadcast arrives; while set, further dialog requests return early.
	 */
	private static boolean sShowingDialog;
	BroadcastReceiver eventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.trace(this);

			// Every event first removes a pending dialog and clears the guard, so a question about
			// an earlier plug never blocks the dialog for this one.
			if (sAlertDialog != null) {
				sShowingDialog = false;
				sAlertDialog.dismiss();
				sAlertDialog = null;
			}

			switch (intent.getAction()) {
				case "com.cynebex.keycut.action.HEADSET_PLUG":
					// A missing extra reads as 0 and is treated as a headset without a microphone.
					int microphone = intent.getIntExtra("microphone", 0);
					if (microphone == 0) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							replugDialog(context);
						} else {
							// Settings.canDrawOverlays exists from M; without overlay permission,
							// a plug without a microphone is dropped without any dialog.
							if (Settings.canDrawOverlays(context)) {
								replugDialog(context);
							}
						}
					} else { // Headset with mic
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
							pluggedDialog(context);
						} else {
							if (Settings.canDrawOverlays(context)) {
								pluggedDialog(context);
							} else {
								// Without overlay permission, YES is saved as the MiKey answer and
								// setup starts. pluggedDialog returns early on a saved YES, so
								// later plugs skip the question even after the permission is
								// granted.
								KeyCutApplication.getPrefs().setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_YES);
								finishUp(context, null, HeadsetReceiver.REASON_SETUP_MIKEY);
							}
						}
					}
					break;
				case "com.cynebex.keycut.action.HEADSET_UNPLUG":
					Log.debug("Headset unplugged");
					finishUp(context, null, HeadsetReceiver.REASON_SHUTDOWN_MIKEY);
					break;
				case "com.cynebex.keycut.action.RESTART_SERVICE":
					Log.debug("Action restart service received");
					KeyCutApplication.restartService(true);
					break;
				case "com.cynebex.keycut.action.DISABLE_SERVICE":
					Log.debug("Action disable service received");
					KeyCutApplication.getPrefs().disableService();
					KeyCutApplication.stopService();
					break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		LOG.log(TAG, "onCreate");

		IntentFilter eventFilter = new IntentFilter("com.cynebex.keycut.action.HEADSET_PLUG");
		eventFilter.addAction("com.cynebex.keycut.action.HEADSET_UNPLUG");
		eventFilter.addAction("com.cynebex.keycut.action.DISABLE_SERVICE");
		eventFilter.addAction("com.cynebex.keycut.action.RESTART_SERVICE");
		// The receiver-export flag exists from API 33; RECEIVER_NOT_EXPORTED limits delivery to
		// broadcasts sent by this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(eventReceiver, eventFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(eventReceiver, eventFilter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.log(TAG, "onStartCommand");
		// START_STICKY has the system recreate the service after killing it, and onCreate then
		// registers the receiver again.
		return Service.START_STICKY;
	}

	private void replugDialog(@NonNull final Context context) {
		// If either question was already answered YES and remembered, a toast replaces the dialog.
		// Its OK button does not call finishUp, so KeyService is not restarted from here.
		if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			ToastHelper.shortToast(R.string.assume_mikey_error_toast);
			return;
		}

		if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			ToastHelper.shortToast(R.string.assume_headset_error_toast);
			return;
		}

		if (sShowingDialog) { // Don't allow multiple instances of this dialog
			return;
		} else {
			sShowingDialog = true;
		}

		// The service context carries no dialog theme, so the builder gets a themed wrapper.
		Context themedContext = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		// Not cancelable, so only its buttons or the next broadcast clear sShowingDialog.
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
		// A service has no activity window, so the dialog must be an overlay window.
		// TYPE_APPLICATION_OVERLAY is used from O and TYPE_SYSTEM_ALERT before it.
		sAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		sAlertDialog.show();
		AlertDialogHelper.colour(sAlertDialog);
	}

	/*
	 * This is used if we have a headset with a microphone plugged in
	 */
	private void pluggedDialog(@NonNull final Context context) {
		// A remembered YES starts MiKey setup, and a remembered NO skips to the headset question;
		// with no saved answer, the MiKey dialog is shown.
		if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			ToastHelper.shortToast(R.string.assume_mikey_toast);
			finishUp(context, null, HeadsetReceiver.REASON_SETUP_MIKEY);
			return;
		} else if (KeyCutApplication.getPrefs().getMiKeyDialogAnswer() == HeadsetReceiver.ANSWER_NO) {
			Log.debug("Saved mikey answer is no");
			pluggedHeadsetDialog(context);
			return;
		}

		if (sShowingDialog) { // Don't allow multiple instances of this dialog
			return;
		} else {
			sShowingDialog = true;
		}

		Context themedContext = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		@SuppressLint("InflateParams") View dialogView = View.inflate(themedContext, R.layout.dialog_remember_checkbox, null);
		final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.rememberChoiceCheckbox);
		builder.setCancelable(false);
		builder.setTitle(R.string.enable_mikey_receivers_title);
		builder.setMessage(R.string.enable_mikey_receivers_summary);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The answer is stored only when "remember" is ticked; otherwise the question
				// comes back on the next plug.
				if (checkBox.isChecked()) KeyCutApplication.getPrefs().setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_YES);
				finishUp(context, dialog, HeadsetReceiver.REASON_SETUP_MIKEY);
			}
		});
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) KeyCutApplication.getPrefs().setMiKeyDialogAnswer(HeadsetReceiver.ANSWER_NO);
				// REASON_NEXT_DIALOG makes finishUp chain into pluggedHeadsetDialog. finishUp
				// clears the guard first, so that dialog is not blocked.
				finishUp(context, dialog, HeadsetReceiver.REASON_NEXT_DIALOG);
			}
		});

		sAlertDialog = builder.create();
		sAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		sAlertDialog.show();
		AlertDialogHelper.colour(sAlertDialog);
	}

	private void pluggedHeadsetDialog(@NonNull final Context context) {
		// A remembered YES sets up headset mode and a remembered NO shuts down. Otherwise the
		// dialog asks, where OK sets up the headset and Cancel shuts down.
		if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == HeadsetReceiver.ANSWER_YES) {
			ToastHelper.shortToast(R.string.assume_headset_toast);
			finishUp(context, null, HeadsetReceiver.REASON_SETUP_HEADSET);
			return;
		} else if (KeyCutApplication.getPrefs().getHeadsetDialogAnswer() == HeadsetReceiver.ANSWER_NO) {
			Log.debug("Saved headset answer is no");
			finishUp(context, null, HeadsetReceiver.REASON_SHUTDOWN_MIKEY);
			return;
		}

		if (sShowingDialog) { // Don't allow multiple instances of this dialog
			return;
		} else {
			sShowingDialog = true;
		}

		Context themedContext = new ContextThemeWrapper(context, R.style.Theme_Custom_AlertDialog_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
		@SuppressLint("InflateParams") View dialogView = View.inflate(themedContext, R.layout.dialog_remember_checkbox, null);
		final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.rememberChoiceCheckbox);
		builder.setCancelable(false);
		builder.setTitle(R.string.enable_mikey_receivers_headset_title);
		builder.setMessage(R.string.enable_mikey_receivers_headset_summary);
		builder.setView(dialogView);
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) KeyCutApplication.getPrefs().setHeadsetDialogAnswer(HeadsetReceiver.ANSWER_YES);
				finishUp(context, dialog, HeadsetReceiver.REASON_SETUP_HEADSET);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (checkBox.isChecked()) KeyCutApplication.getPrefs().setHeadsetDialogAnswer(HeadsetReceiver.ANSWER_NO);
				finishUp(context, dialog, HeadsetReceiver.REASON_SHUTDOWN_MIKEY);
			}
		});

		sAlertDialog = builder.create();
		sAlertDialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		sAlertDialog.show();
		AlertDialogHelper.colour(sAlertDialog);
	}

	private void finishUp(@NonNull Context context, @Nullable DialogInterface dialogInterface, int reason) {
		// Shared dialog state is reset before the next step because pluggedHeadsetDialog checks
		// sShowingDialog.
		sShowingDialog = false;
		// The dialog is null on paths where none was shown, such as saved answers, unplug or a
		// missing overlay permission.
		if (dialogInterface != null) dialogInterface.dismiss();
		sAlertDialog = null;

		if (reason == HeadsetReceiver.REASON_NEXT_DIALOG) { // "No" on the mikey dialog: go on to the headset dialog
			pluggedHeadsetDialog(context);
		} else {
			Log.debug("Restarting service, reason: " + reason);
			restartService(context, reason);
		}
	}

	public void restartService(@NonNull final Context context, int reason) {
		// Passes KeyService the current force-global and notification settings and the reason. For
		// example, REASON_SETUP_MIKEY after a Yes, or REASON_SHUTDOWN_MIKEY after an unplug.
		Intent startServiceIntent = new Intent(context, KeyService.class);
		startServiceIntent.putExtra("com.cynebex.keycut.intent.extra.FORCE_GLOBAL", KeyCutApplication.getPrefs().forceGlobal());
		startServiceIntent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY", KeyCutApplication.getPrefs().enableNotification());
		startServiceIntent.putExtra("com.cynebex.keycut.intent.extra.NOTIFY_VISIBLE", KeyCutApplication.getPrefs().enableNotificationVisible());
		startServiceIntent.putExtra("com.cynebex.keycut.intent.extra.REASON", reason);

		ServiceHelper.startService(startServiceIntent);
	}

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onDestroy() {
		LOG.log(TAG, "onDestroy");
		super.onDestroy();
		// Matches the registration in onCreate, so the receiver lives exactly as long as the
		// service.
		unregisterReceiver(eventReceiver);
	}
}
