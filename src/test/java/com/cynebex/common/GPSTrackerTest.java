/*
 * Checks what GPSTracker reports from the location manager. setUp grants both location permissions
 * and keeps the location manager's shadow. Each test sets which providers are enabled, and whether
 * a fix exists, before it constructs the tracker.
 */
package com.cynebex.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class GPSTrackerTest {

	private Application app;
	private ShadowLocationManager locations;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Both fine and coarse location are granted up front, so permission checks inside the
		// tracker pass.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
	}

	@Test
	public void givesThePositionOfTheLastFix() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(12.97);
		fix.setLongitude(77.59);
		// The simulated fix becomes the GPS provider's last known location.
		locations.simulateLocation(fix);

		GPSTracker gps = new GPSTracker(app);

		assertTrue(gps.isGetGPSSupported());
		assertTrue(gps.canGetLocation());
		// Doubles are compared within 1e-9, so 12.97 must come back unchanged.
		assertEquals(12.97, gps.getLatitude(), 1e-9);
		assertEquals(77.59, gps.getLongitude(), 1e-9);
	}

	@Test
	public void withoutAFixThereIsNoLocation() {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// GPS stays enabled but no fix is recorded and network is off. This separates GPS support,
		// which stays true, from having a location, which turns false.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);

		GPSTracker gps = new GPSTracker(app);

		assertTrue(gps.isGetGPSSupported());
		assertFalse(gps.canGetLocation());
	}
}
