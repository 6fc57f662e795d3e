/*
 * Builds and posts notifications in one of two styles: expanded big text, or a downloaded big
 * picture. A tap opens KeyCutActivity when the link is empty, or the link with ACTION_VIEW when it
 * is not. Both builders post under notification id 0, so a new notification replaces the one
 * before it. openURL opens a link directly without any notification.
 */
package com.cynebex.common;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cynebex.keycut.KeyCutActivity;
import com.cynebex.keycut.R;
import com.cynebex.log.LOG;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class ServiceResponseResult {

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void openURL(Context context, String url) {
		// A null url does nothing.
		if (url != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			// NEW_TASK allows starting an activity from a non-Activity context such as a service.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static void sendNormalNotification(Context context, String title,
			String contentText, String subText, String contentInfo, String url) {

		LOG.log("Preparing to send notification...: ", subText);
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// subText is shown as the expanded big text here, not as the notification's subtext line.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification)
				.setContentTitle(title)
				.setContentText(contentText)
				.setTicker(contentText)
				.setStyle(
						new NotificationCompat.BigTextStyle().bigText(subText))
				.setContentInfo(contentInfo).setWhen(when).setDefaults(
						Notification.DEFAULT_SOUND).setAutoCancel(true);

		// The accent colour is applied only on Lollipop and later.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setColor(context.getResources().getColor(
					R.color.accent_color));
		}

		// GCMNotificationIntentService passes "" when no link was sent, which takes this branch.
		if (url.isEmpty()) {
			Intent intent = new Intent(context, KeyCutActivity.class);
			intent.putExtra("class_name", "GCMIntentService");
			// CLEAR_TOP with SINGLE_TOP reuses an existing KeyCutActivity at the top of its task
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);

			mBuilder.setContentIntent(pendingIntent);
			Notification n = mBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;

		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			mBuilder.setContentIntent(pendingIntent);
			Notification n = mBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;

		}

		// Id 0 is fixed, so only the latest notification from this class stays visible.
		notificationManager.notify(0, mBuilder.build());
		LOG.log("Notification sent successfully.",
				"Notification sent successfully.");
	}

	@SuppressWarnings("deprecation")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@SuppressLint("NewApi")
	public static void sendNotificationBigImageStyle(Context context,
			String title, String contentText, String subText,
			String contentInfo, String imageURL, String url) {

		LOG.log("Preparing to send notification...: ", subText);

		LOG.log("Image url", imageURL);

		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(R.drawable.ic_notification).setContentTitle(title)
				.setContentText(contentText).setTicker(contentText)
				.setSubText(subText).setContentInfo(contentInfo).setWhen(when)
				.setDefaults(Notification.DEFAULT_SOUND).setAutoCancel(true);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			mBuilder.setColor(context.getResources().getColor(
					R.color.accent_color));
		}

		// The image is downloaded on the calling thread, here the IntentService worker. A bad URL
		// or I/O failure only skips the picture style, and the text notification is still posted.
		try {
			URL imageLocation = new URL(imageURL);
			InputStream imageStream = imageLocation.openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream);
				mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
						.bigPicture(bitmap));
			} finally {
				// The finally block closes the stream even if decoding throws.
				imageStream.close();
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (url.isEmpty()) {
			Intent intent = new Intent(context, KeyCutActivity.class);
			intent.putExtra("class_name", "GCMIntentService");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			mBuilder.setContentIntent(pendingIntent);
			Notification n = mBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;

		} else {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));

			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					intent, 0);
			mBuilder.setContentIntent(pendingIntent);
			Notification n = mBuilder.build();
			n.flags |= Notification.FLAG_AUTO_CANCEL;

		}

		// Shares id 0 with the plain notification, so either kind replaces the other.
		notificationManager.notify(0, mBuilder.build());

		LOG.log("Notification sent successfully.", "");
	}
}
