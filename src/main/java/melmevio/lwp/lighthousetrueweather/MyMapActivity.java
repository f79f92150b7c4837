/*
 * Lets the user pick a location on a Google map. The map opens on the coordinates held in
 * Weather's static fields, with a marker there. The button copies the camera's center back into
 * Weather, turns off automatic location updates, resolves place names, saves preferences and
 * closes. Missing Play services, a layout failure or a null map each show a toast and call finish.
 * Any other setup exception only shows a toast.
 */
package melmevio.lwp.lighthousetrueweather;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import melmevio.weather.Weather;

public class MyMapActivity extends FragmentActivity {
	
	/**
	 * Set in onCreate from the map fragment; the click handler checks it for null before reading
	 * the camera.
	 */
	GoogleMap map = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(
					getApplicationContext()) != ConnectionResult.SUCCESS) {
				// if no Google Play services
				Toast.makeText(this, R.string.googlemaps_notinstalled, Toast.LENGTH_LONG).show();
				finish();
			}

			try {
				setContentView(R.layout.activity_map);
			} catch (Exception ex) {
				Toast.makeText(this, R.string.googlemaps_error, Toast.LENGTH_LONG).show();
				finish();
			}
			
			map = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();

			if (map==null) {
				Toast.makeText(this, R.string.googlemaps_error, Toast.LENGTH_LONG).show();
				finish();
			}

			LatLng curLatLng = new LatLng(Weather.curLatitude, Weather.curLongitute);
			// add marker
			map.addMarker(new MarkerOptions().position(curLatLng)
					.title(getString(R.string.cur_position)));
			map.setMyLocationEnabled(true); // MyLocation layer
			// position on current location
			CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(
					curLatLng, 10.0F);
			// Animates to zoom level 10 centered on the marker, so the screen center, which the
			// button reads, starts at the saved position.
			map.animateCamera(cameraUpdate);
			
			// click on button
			Button btn = findViewById(R.id.btnSelectPosition);
			btn.setOnClickListener( new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (map!=null) {
						CameraPosition cp = map.getCameraPosition();
						// The camera target is the point at the screen center, so the selected
						// position is wherever the user has panned the map.
						LatLng pos = cp.target;
						Weather.curLatitude = pos.latitude;
						Weather.curLongitute = pos.longitude;
						// Prefs shows this flag in its prfAutoUpdate checkbox, so the box appears
						// unchecked after a position is picked here.
						Weather.autoUpdateCurLocation = false;
						
						// Place names are resolved for the new coordinates before saving; Prefs
						// shows curCity and curCountryCode in its location summary.
						Weather.GetPositionNames(getApplicationContext());
						// save pos
						Weather.SavePrefs(getApplicationContext());
						// close the map
						finish();
					}
				}
			});
			
		} catch(Exception e) {
			Toast.makeText(this, "Error, cant show map! May be you need install Google Maps", 
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no menu items.
		return true;
	}

}
