/*
 * Obtains a GCM registration id and caches it in the "com.cynebex.keycut" preferences. A cached id
 * under "gcm_device_id" is reused only while the stored "app_version" equals the current
 * versionCode. Otherwise registration runs in an AsyncTask, which saves the new id together with
 * the version. The gcm and regId fields are shared between the calling thread and that background
 * task.
 */
package com.cynebex.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.cynebex.log.LOG;

import java.io.IOException;

public class GetGCM {

	private Context context;

	private static final String TAG = "GetGSM";

	private SharedPreferences mSharedPreferences;
	private GoogleCloudMessaging gcm;
	private String regId;

	public GetGCM(Context context) {
		this.context = context;
		mSharedPreferences = context.getSharedPreferences("com.cynebex.keycut",
				Context.MODE_PRIVATE);
	}

	public String registerGCM() {

		gcm = GoogleCloudMessaging.getInstance(context);
		// Returns "" when no id is stored or the app version has changed since the id was saved.
		regId = getRegistrationId(context);

		if (TextUtils.isEmpty(regId)) {

			// The task assigns regId and stores it later on its own thread, so the value returned
			// below may still be empty.
			registerInBackground();

			LOG.log(TAG,
					"registerGCM - successfully registered with GCM server - regId: "
							+ regId);
		} else {
			LOG.log(TAG, "RegId already available. RegId: " + regId);
		}

		return regId;
	}

	private String getRegistrationId(Context context) {
		String registrationId = mSharedPreferences.getString("gcm_device_id",
				"");
		if (registrationId.equals("")) {
			LOG.log(TAG, "Registration not found.");
			return "";
		}

		// Integer.MIN_VALUE as the default makes an id saved without a version compare unequal to
		// the current version.
		int registeredVersion = mSharedPreferences.getInt("app_version",
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			LOG.log(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	public static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {

			LOG.log(TAG, "I never expected this! Going down, going down!" + e);
			// The app querying its own package should always be found, so the checked exception is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	private void registerInBackground() {

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						// Covers the case where the task runs without registerGCM having set gcm
						// first.
						gcm = GoogleCloudMessaging.getInstance(context);
					}
					if (gcm != null) {
						regId = gcm.register("YOUR_GCM_SENDER_ID");

						LOG.log(TAG, "registerInBackground - regId: " + regId);
						msg = "Device registered, registration ID=" + regId;

						// Persist the regID - no need to register again.
						storeRegistrationId(context, regId);
					}
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();

					LOG.log(TAG, "Error: " + msg);
				}

				LOG.log(TAG, "AsyncTask completed: " + msg);
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				LOG.log(TAG, "Registered with GCM Server." + msg);
			}
		}.execute(null, null, null);

	}

	private void storeRegistrationId(Context context, String regId) {
		final int appVersion = getAppVersion(context);
		LOG.log(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("gcm_device_id", regId);
		// Id and version go into one commit, so later checks compare against the version the id
		// was obtained under.
		editor.putInt("app_version", appVersion);
		editor.commit();
	}

}
