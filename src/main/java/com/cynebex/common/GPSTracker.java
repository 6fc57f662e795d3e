package com.cynebex.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position once, when it is made: from GPS when that provider is
 * on and has a fix, else from the network provider. Callers make a new one each time they need
 * the position and only read it when canGetLocation() is true.
 */
public class GPSTracker {

	private final LocationManager locationManager;
	private Location location;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				if (locationManager.isProviderEnabled(provider)) {
					location = locationManager.getLastKnownLocation(provider);
					if (location != null) {
						break;
					}
				}
			}
		} catch (SecurityException | IllegalArgumentException e) {
			// No location permission, or the provider does not exist on this device: no position.
		}
	}

	/**
	 * True when the device has a GPS receiver.
	 */
	public boolean isGetGPSSupported() {
		return locationManager != null
				&& locationManager.getAllProviders().contains(LocationManager.GPS_PROVIDER);
	}

	/**
	 * True when a position was found.
	 */
	public boolean canGetLocation() {
		return location != null;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : ConstantUtil.DEFAULT_DOUBLE;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : ConstantUtil.DEFAULT_DOUBLE;
	}
}
