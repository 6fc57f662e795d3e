/*
 * Follows one push from end to end. It checks that the manifest resolves the receive action to
 * GcmBroadcastReceiver, sends the push as an ordered broadcast, and takes the service start the
 * receiver made. It then runs GCMNotificationIntentService on that intent and reads the posted
 * notification and the wake lock from shadows.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.List;

/** A GCM push: the manifest's receiver hands it to GCMNotificationIntentService, which posts it. */
@RunWith(RobolectricTestRunner.class)
public class GcmBroadcastReceiverTest {

	@Test
	public void gcmMessageBecomesANotification() {
		Application app = RuntimeEnvironment.getApplication();
		// The category is the app's package name. The "data" extra is a JSON string whose title,
		// content_text and sub_text feed the notification.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
				.addCategory(app.getPackageName())
				.putExtra("data", "{\"title\":\"Offer\",\"content_text\":\"Ride for less\",\"sub_text\":\"Today only\"}");
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(push, 0);
		// The first resolved receiver for this intent must be GcmBroadcastReceiver.
		assertEquals(GcmBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

		// Sent ordered, as GCM delivers it. Idling the main looper lets the receiver run and queue
		// its service start.
		app.sendOrderedBroadcast(push, null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), started.getComponent().getClassName());

		GCMNotificationIntentService service = Robolectric.buildIntentService(GCMNotificationIntentService.class, started).create().get();
		// onHandleIntent is called directly on the test thread, so the notification is posted
		// before the next line.
		service.onHandleIntent(started);

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification is expected under id 0.
		Notification n = shadowOf(nm).getNotification(0);
		assertNotNull(n);
		// The title comes from "title" and the text from "content_text".
		assertEquals("Offer", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ride for less", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// the wake lock the receiver took is released once the service is done
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertFalse(lock.isHeld());
	}
}
