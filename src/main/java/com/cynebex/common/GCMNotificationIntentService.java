/*
 * Handles incoming GCM intents on the IntentService worker thread. For regular messages it parses
 * the JSON string in the "data" extra, saves any nested xref_code to the "com.cynebex.keycut"
 * preferences, and posts a notification through ServiceResponseResult. When n_type is "1" it also
 * starts TTSServices with the sub text. Send-error and deleted message types are accepted but do
 * nothing. onHandleIntent must assign mSharedPreferences before calling parseJSON, because
 * parseJSON writes to it.
 */
package com.cynebex.common;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cynebex.keycut.services.TTSServices;
import com.cynebex.log.LOG;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMNotificationIntentService extends IntentService {

	public static final String TAG = "GCMNotificationIntentService";
	public static final int NOTIFICATION_ID = 1;
	private SharedPreferences mSharedPreferences;
	NotificationCompat.Builder builder;

	private NotificationManager mNotificationManager;

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// GoogleCloudMessaging classifies the intent as a send error, a deleted notice or a
		// regular message; only the regular-message branch does any work.
		String messageType = gcm.getMessageType(intent);
		// Assigned on every intent, before parseJSON runs, because parseJSON uses this field to
		// store xref_code.
		mSharedPreferences = getSharedPreferences("com.cynebex.keycut",
				Context.MODE_PRIVATE);

		if (!extras.isEmpty()) {

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {

			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				log("Received: " + extras.toString());
				// The payload arrives as one JSON string under the "data" extra; without it, no
				// notification is shown.
				if (intent.getExtras().getString("data")!= null) {
					
					try {
						JSONObject data = new JSONObject(intent.getExtras()
								.getString("data").toString());
						parseJSON(data);

					} catch (JSONException e) {
						// Malformed JSON ends handling here with no notification, but control
						// still reaches the completion call below.
						e.printStackTrace();
					}
				}
			}
		}
		// Sits outside every branch so that it runs once for each intent, including ignored types,
		// empty extras and JSON errors.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Each top-level field is taken only when it is present, non-empty and not a single space.
	 * Otherwise text fields stay "" and largeImage stays null, so {"title":" "} leaves title as
	 * "". largeImage being null is what selects the plain notification below. Any JSONException,
	 * such as "data" holding a non-object, skips the notification and the TTS start.
	 */
	private void parseJSON(JSONObject data) {
		String title = "";
		String contentText = "";
		String subText = "";
		String contentInfo = "";
		String url_view = "";
		String largeImage = null;
		String nType = "";

		try {
			if (data.has("title") && data.getString("title") != null
					&& !data.getString("title").isEmpty()
					&& !data.getString("title").equals(" ")) {
				title = data.getString("title");
			}

			if (data.has("content_text")
					&& data.getString("content_text") != null
					&& !data.getString("content_text").isEmpty()
					&& !data.getString("content_text").equals(" ")) {
				contentText = data.getString("content_text");
			}
			if (data.has("sub_text") && data.getString("sub_text") != null
					&& !data.getString("sub_text").isEmpty()
					&& !data.getString("sub_text").equals(" ")) {
				subText = data.getString("sub_text");
			}
			if (data.has("contentinfo")
					&& data.getString("contentinfo") != null
					&& !data.getString("contentinfo").isEmpty()
					&& !data.getString("contentinfo").equals(" ")) {
				contentInfo = data.getString("contentinfo");
			}
			if (data.has("large_image") && data.getString("large_image") != null
					&& !data.getString("large_image").isEmpty()
					&& !data.getString("large_image").equals(" ")) {
				largeImage = data.getString("large_image");
			}
			if (data.has("url_view") && data.getString("url_view") != null
					&& !data.getString("url_view").isEmpty()
					&& !data.getString("url_view").equals(" ")) {
				url_view = data.getString("url_view");
			}

			if (data.has("n_type") && data.getString("n_type") != null
					&& !data.getString("n_type").isEmpty()
					&& !data.getString("n_type").equals(" ")) {
				nType = data.getString("n_type");
			}

			// A nested "data" object can carry xref_code, which is persisted even though it plays
			// no part in the notification.
			if (data.has("data")) {
				JSONObject jsonData = data.getJSONObject("data");
				if (jsonData.has("xref_code")) {
					String xrefCode = jsonData.getString("xref_code");
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					editor.putString("xref_code", xrefCode);
					// commit writes synchronously, so the value is on disk before the notification
					// is posted.
					editor.commit();
				}

				if (jsonData.has("expire")) {
					jsonData.getString("expire");
				}

				if (jsonData.has("datetime")) {
					jsonData.getString("datetime");
				}

			}

			// With no image URL the big-text style is used. Otherwise the image is downloaded and
			// shown as a big picture.
			if (largeImage == null) {
				ServiceResponseResult.sendNormalNotification(
						GCMNotificationIntentService.this, title, contentText,
						subText, contentInfo, url_view);
			} else {
				ServiceResponseResult.sendNotificationBigImageStyle(
						GCMNotificationIntentService.this, title, contentText,
						subText, contentInfo, largeImage, url_view);
			}

			// Comparison ignores case, and nType defaults to "", so only an explicit "1" starts
			// speech; the spoken text is subText.
			if (nType != null && nType.equalsIgnoreCase("1")) {
				Intent i = new Intent(GCMNotificationIntentService.this,
						TTSServices.class);
				i.putExtra("notification_msg", subText);
				startService(i);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void log(String message) {
		LOG.log(TAG, message);
	}

}
