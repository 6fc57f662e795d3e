package com.cynebex.keycut.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cynebex.keycut.services.UserLocationUpdateService;
import com.cynebex.log.LOG;

/**
 * Woken by KeyCutActivity's repeating alarm: starts UserLocationUpdateService again when it is
 * not running.
 */
public class UserLocationUpdateServiceStateReceiver extends BroadcastReceiver {
	private static final String TAG = "UserLocationUpdateServiceStateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (UserLocationUpdateService.isRunning()) {
			return;
		}
		try {
			context.startService(new Intent(context, UserLocationUpdateService.class));
		} catch (IllegalStateException e) {
			// From Oreo a background app may not start services; the next alarm tries again.
			LOG.log(TAG, "Service not started: " + e.getMessage());
		}
	}
}
