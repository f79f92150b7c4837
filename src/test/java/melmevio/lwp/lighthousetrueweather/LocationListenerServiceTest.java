/*
 * Robolectric checks of LocationListenerService against the shadow LocationManager and the local
 * weather servers. Simulated fixes are ignored with auto-update off. With it on, they move the
 * position, save it with the geocoded city and trigger a forecast, and destroying removes the
 * listener. Each test starts from 51.5, -0.1 in memory.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import melmevio.weather.Weather;
import weatherservers.WeatherServers;

@RunWith(RobolectricTestRunner.class)
public class LocationListenerServiceTest {

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		WeatherServers.start();
		Weather.curLatitude = 51.5;
		Weather.curLongitute = -0.1;
	}

	/**
	 * Each fix carries its own elapsed time in minutes, so the second fix comes 59 minutes after
	 * the first, past the service's 15-minute minimum.
	 */
	private static Location fix(double latitude, double longitude, long minutes) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setTime(System.currentTimeMillis());
		fix.setElapsedRealtimeNanos(minutes * 60_000_000_000L);
		return fix;
	}

	@Test
	public void aNewFixMovesThePositionOnlyWhileAutoUpdateIsOn() throws Exception {
		ServiceController<LocationListenerService> controller = Robolectric.buildService(LocationListenerService.class).create();
		LocationListenerService service = controller.get();
		ShadowLocationManager locations = shadowOf(service.locationManager);

		Weather.autoUpdateCurLocation = false;
		locations.simulateLocation(fix(48.9, 2.3, 1));
		// Fixes reach the listener through the main looper, so it must idle before the position is
		// checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(51.5, Weather.curLatitude, 0);

		Weather.autoUpdateCurLocation = true;
		// Zeroing lastForecast lets the test tell the fetch this fix triggers from any earlier
		// one.
		Weather.lastForecast = 0;
		TestHost.GeocoderShadow.addresses.add(TestHost.address("Tokyo", "JP", "Japan"));
		locations.simulateLocation(fix(35.7, 139.7, 60));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(35.7, Weather.curLatitude, 0);
		assertEquals(139.7, Weather.curLongitute, 0);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(service);
		assertEquals("35.7", prefs.getString("curLatitudeDoubleStr", ""));
		assertEquals("Tokyo", prefs.getString("curCity", ""));
		// the forecast is fetched for the new position
		TestHost.awaitForecast(0);
		assertTrue(Weather.lastForecast > 0);

		controller.destroy();
		// destroy runs onDestroy, which removes the service from every provider.
		assertTrue(locations.getLocationUpdateListeners().isEmpty());
	}
}
