/*
 * Keeps the weather position following the device. On creation the service registers itself with
 * every location provider enabled at that moment. Each fix it receives is written into Weather's
 * shared position, named, saved and used for a new forecast. Nothing binds to it: it lives from
 * startService to stopService, and onDestroy unregisters it.
 */
package melmevio.lwp.lighthousetrueweather;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import melmevio.weather.Weather;

/**
 * Started by BonsaiSoul and stopped by its FreeResources. While Weather.autoUpdateCurLocation is
 * set, each new fix becomes the weather position and the forecast is fetched for it.
 */
public class LocationListenerService extends Service implements LocationListener {
	// at most one fix every 15 minutes, and only after a move of 1 km
	private static final long MIN_TIME = 15 * 60 * 1000;
	private static final float MIN_DISTANCE = 1000;

	LocationManager locationManager = null;

	/**
	 * Returning null means the service can only be started and stopped, never bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only providers enabled now are asked, so one enabled later is not used until the service
		// is created again. A provider whose request throws, for example without the location
		// permission, is skipped and the rest still register.
		for (String provider : locationManager.getProviders(true)) {
			try {
				locationManager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onDestroy() {
		try {
			// Any exception while unregistering is ignored, so the service is destroyed
			// regardless.
			locationManager.removeUpdates(this);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	public void onLocationChanged(Location location) {
		// With auto-update off, fixes still arrive but change nothing, so a position chosen by
		// hand stays.
		if (location == null || !Weather.autoUpdateCurLocation) return;

		Weather.curLatitude = location.getLatitude();
		Weather.curLongitute = location.getLongitude();
		// Names are looked up before SavePrefs, so the saved prefs hold the new place's names with
		// its coordinates. The forecast is fetched last, for the new position.
		Weather.GetPositionNames(getApplicationContext());
		Weather.SavePrefs(getApplicationContext());
		Weather.GetWeather(getApplicationContext());
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
