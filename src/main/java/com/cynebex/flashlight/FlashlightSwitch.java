/*
 * Handles the toggle and abort broadcasts by starting or stopping FlashlightService, and treats
 * the flash as on whenever that service is running.
 */
package com.cynebex.flashlight;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlashlightSwitch extends BroadcastReceiver {

	public static final String FLASHLIGHT_ABORT_CAMERA = "com.cynebex.actions.keycut.FLASHLIGHT_ABORT_CAMERA";

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE"))
		{
			Intent i = new Intent(context, FlashlightService.class);
			if (isFlashlightOn(context)) {
				context.stopService(i);
			}
			else {
				context.startService(i);
			}
		}
		else if (intent.getAction().equals(FLASHLIGHT_ABORT_CAMERA)) {
			// On abort the service is only stopped, never started; its onDestroy then switches the
			// flash off.
			Intent i = new Intent(context, FlashlightService.class);
			if (isFlashlightOn(context)) {
				context.stopService(i);
			}
		}

	}

	public static boolean isFlashlightOn(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most 100 running services and matches on the class-name suffix, so a
		// FlashlightService class in any package counts as on.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(100)) {
			if (service.service.getClassName().endsWith(".FlashlightService")) {
				return true;
			}
		}
		return false;
	}
}
