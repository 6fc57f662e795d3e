/*
 * Registers for location fixes from the GPS and network providers when the service is created. On
 * each fix it checks shared preferences for an active SOS or walk-with-me session that has a track
 * key. When one is active, it fills a Register with the position, the fix time, the session flags
 * and, if known, the user id. It then sends the Register as JSON from a new thread. The static
 * sRunning flag, set in onCreate and cleared in onDestroy, lets other code ask whether an instance
 * exists.
 */
package com.cynebex.keycut.services;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.cynebex.bean.Register;
import com.cynebex.bean.UserProfile;
import com.cynebex.common.NetworkUtilities;
import com.cynebex.log.LOG;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Follows the device's location while the app runs. While an SOS or walk-with-me is active, each
 * new position goes to NetworkUtilities.sendLocationUpdate with that session's track_key, so the
 * tracking link the contacts got keeps moving. Binding is not supported.
 */
public class UserLocationUpdateService extends Service implements LocationListener {
	private static final String TAG = "UserLocationUpdateService";
	/**
	 * Thresholds passed to requestLocationUpdates: at least 60 seconds and 20 metres between
	 * fixes.
	 */
	private static final long MIN_TIME_MS = 60000;
	private static final float MIN_DISTANCE_M = 20;
	private static boolean sRunning = false;
	private LocationManager locationManager;

	public static boolean isRunning() {
		return sRunning;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before the permission check, so isRunning stays true until onDestroy even for an
		// instance that stops at once.
		sRunning = true;
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			LOG.log(TAG, "No location permission, stopping");
			stopSelf();
			return;
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			// Only providers the device has are requested; when both are present, fixes come from
			// each.
			if (locationManager.getAllProviders().contains(provider)) {
				locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it kills it.
		return START_STICKY;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Read again on every fix, with MODE_MULTI_PROCESS, so session flags written since the
		// last fix are seen.
		SharedPreferences prefs = getSharedPreferences("com.cynebex.keycut", MODE_MULTI_PROCESS);
		boolean isSOS = prefs.getBoolean("isSOS", false);
		boolean isWalkWithMe = prefs.getBoolean("isWalkWithMe", false);
		String trackKey = prefs.getString("track_key", null);
		if ((!isSOS && !isWalkWithMe) || trackKey == null) {
			return;
		}
		final Register register = new Register();
		register.setApppin("APP_PIN_PLACEHOLDER");
		register.setCheckBit("CHECK_BIT_PLACEHOLDER");
		// The position is sent as "latitude,longitude".
		register.setLocation(location.getLatitude() + "," + location.getLongitude());
		// Uses the fix's own time, not the time of sending, and Locale.US keeps the digits ASCII.
		register.setDateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(location.getTime())));
		register.setTrack_key(trackKey);
		register.setSOS(isSOS);
		register.setWalkWithMe(isWalkWithMe);
		String userId = prefs.getString("user_id", "NA");
		// "NA" is the default for a missing id; in that case no profile is attached.
		if (!userId.equals("NA")) {
			UserProfile userProfile = new UserProfile();
			userProfile.setUserId(userId);
			register.setUserProfile(userProfile);
		}
		// The listener was registered on the main thread, so fixes arrive there and the network
		// call moves to a worker thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = NetworkUtilities.sendLocationUpdate(new Gson().toJson(register));
				LOG.log(TAG, "Location update response " + response);
			}
		}).start();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	@Nullable
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		sRunning = false;
		// locationManager stays null when the system returned no location service, and then there
		// is nothing to unregister.
		if (locationManager != null) {
			locationManager.removeUpdates(this);
		}
	}
}
