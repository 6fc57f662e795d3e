/*
 * Keeps the torch on while the service runs. Each start command turns the flash on and posts an
 * ongoing foreground notification, and destroying the service turns the flash off. Tapping the
 * notification sends the FLASHLIGHT_TOGGLE broadcast, and FlashlightSwitch answers it by stopping
 * this running service.
 */
package com.cynebex.flashlight;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.cynebex.keycut.R;
import com.cynebex.utils.Log;

public class FlashlightService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.trace(this);

		// Received an intent with a NULL intent object, likely because we are
		// "sticky".
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}

		FlashlightDevice.instance(this).setFlashMode(FlashlightDevice.ON);
		PendingIntent stopLaunchIntent = PendingIntent.getBroadcast(this, 0,
				new Intent("com.cynebex.actions.keycut.FLASHLIGHT_TOGGLE").setPackage(getPackageName()), 0);

		Notification.Builder builder = new Notification.Builder(this);
		builder.setSmallIcon(R.drawable.notification_icon_flashlight)
				.setTicker(getString(R.string.flashlight_notification_title))
				.setContentTitle(getString(R.string.flashlight_notification_title))
				.setContentIntent(stopLaunchIntent).setAutoCancel(false)
				.setOngoing(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(getResources().getColor(R.color.accent_color));
		}
		// The notification id comes from the hashCode of the toggle string, so repeated start
		// commands replace the same notification rather than adding another.
		startForeground(getString(R.string.toggle_flashlight).hashCode(), builder.build());
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		this.stopForeground(true);
		FlashlightDevice.instance(this).setFlashMode(FlashlightDevice.OFF);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start and stop this service, not bind to it.
		return null;
	}

}
