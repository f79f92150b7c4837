/*
 * Robolectric checks of MyMapActivity. With Play services available, it opens a map marked and
 * centred on Weather's position, and its button takes the camera centre as the new position.
 * Without them, it toasts and finishes.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import melmevio.weather.Weather;

@RunWith(RobolectricTestRunner.class)
public class MyMapActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
		// This status decides whether the activity treats Play services as available; SUCCESS lets
		// the map open.
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		Weather.curLatitude = 59.9;
		Weather.curLongitute = 10.7;
	}

	@Test
	public void opensAtThePositionAndTheButtonStoresTheCameraCentre() {
		MyMapActivity activity = Robolectric.setupActivity(MyMapActivity.class);
		// The first marker stands on the current position.
		MarkerOptions marker = activity.map.markers.get(0);
		assertEquals(59.9, marker.position.latitude, 0);
		assertEquals("Current position", marker.title);
		assertEquals(10.7, activity.map.getCameraPosition().target.longitude, 0);

		// the user pans the map
		activity.map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(60.4, 5.3), 10.0F));
		activity.findViewById(R.id.btnSelectPosition).performClick();
		assertEquals(60.4, Weather.curLatitude, 0);
		assertEquals(5.3, Weather.curLongitute, 0);
		// A hand-picked position turns auto-update off so later fixes keep away from it. It is
		// also saved, and the activity finishes.
		assertFalse(Weather.autoUpdateCurLocation);
		assertEquals("60.4", PreferenceManager.getDefaultSharedPreferences(activity).getString("curLatitudeDoubleStr", ""));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutPlayServicesItSaysSoAndCloses() {
		// Any status other than SUCCESS makes the activity toast that maps are missing and close.
		GooglePlayServicesUtil.status = 1;
		MyMapActivity activity = Robolectric.setupActivity(MyMapActivity.class);
		assertEquals(activity.getString(R.string.googlemaps_notinstalled), ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
