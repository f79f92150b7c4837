/*
 * Supplies Robolectric tests with a display surface whose canvas records drawing and counts posted
 * frames, plus shadows that route SurfaceView and Geocoder to test-controlled data. startEngine
 * puts the real wallpaper engine on such a surface. Other helpers set the GPS fix, the local clock
 * and the sun times. Weather's and App's fields are static and outlive a single test, so reset
 * restores a just-fetched state; WeatherTest calls it first in setUp. awaitForecast polls
 * Weather.lastForecast for a fetch on another thread, and texts and day read and build the
 * forecast data that assertions compare.
 */
package melmevio.lwp.lighthousetrueweather;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurfaceView;

import melmevio.weather.DayProperties;
import melmevio.weather.Weather;

/**
 * Test helper: what Robolectric lacks of the host (a display surface, a clock at a chosen hour),
 * and the app's static state reset between tests.
 */
public class TestHost {

	/** A display surface with a canvas that records what is drawn. */
	public static class Surface extends ShadowSurfaceView.FakeSurfaceHolder {
		/**
		 * Each newCanvas call replaces this, so every later lockCanvas hands out the new canvas;
		 * WallpaperStart swaps one in per home screen so that each canvas holds only that screen's
		 * drawing.
		 */
		public volatile Canvas canvas;
		public volatile int frames = 0;

		public Surface(int width, int height) {
			newCanvas(width, height);
		}

		// Robolectric's bitmaps can't take a draw that lies wholly off them, so the canvas has the
		// surface's size and no pixels.
		public Canvas newCanvas(int width, int height) {
			Canvas c = new Canvas();
			ShadowLegacyCanvas shadow = Shadow.extract(c);
			shadow.setWidth(width);
			shadow.setHeight(height);
			canvas = c;
			return c;
		}

		@Override
		public Canvas lockCanvas() {
			// Both lock calls ignore any dirty rect and never return null, so the engine always
			// draws on the current canvas, and what one canvas records piles up over frames until
			// newCanvas replaces it.
			return canvas;
		}

		@Override
		public Canvas lockCanvas(Rect dirty) {
			return canvas;
		}

		@Override
		public void unlockCanvasAndPost(Canvas c) {
			// Posting shows nothing and only increments the counter, so a test can tell how many
			// frames the engine finished.
			frames++;
		}
	}

	/** Gives each SurfaceView (the preview's BonsaiView) a bitmap surface; robolectric.properties. */
	@Implements(SurfaceView.class)
	public static class SurfaceViewShadow extends ShadowSurfaceView {
		/**
		 * Each shadowed SurfaceView gets its own 480x800 surface, and getHolder always returns
		 * that same one.
		 */
		public final Surface surface = new Surface(480, 800);

		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return surface;
		}
	}

	/** The device's geocoder: answers with the addresses a test gives; robolectric.properties. */
	@Implements(Geocoder.class)
	public static class GeocoderShadow {
		/**
		 * Public and static so a test can assign the list before the code under test geocodes;
		 * every lookup returns this same list whatever the coordinates or maxResults, and reset
		 * puts an empty one back.
		 */
		public static List<Address> addresses = new ArrayList<Address>();

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return addresses;
		}
	}

	/** An address as the geocoder gives it: the city on the second line. */
	public static Address address(String city, String countryCode, String countryName) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, "Harbour Road 1");
		address.setAddressLine(1, city);
		address.setCountryCode(countryCode);
		address.setCountryName(countryName);
		return address;
	}

	/** Starts the wallpaper service and its own engine on a display surface, as the host does. */
	public static BonsaiWallpaperService.BonsaiEngine startEngine(final Surface surface, int width, int height) {
		// setupService creates the service and runs its onCreate; the anonymous engine then
		// overrides getSurfaceHolder so it draws on the test surface.
		BonsaiWallpaperService service = Robolectric.setupService(BonsaiWallpaperService.class);
		BonsaiWallpaperService.BonsaiEngine engine = service.new BonsaiEngine() {
			@Override
			public SurfaceHolder getSurfaceHolder() {
				return surface;
			}
		};
		// onCreate comes before onSurfaceChanged, so the engine has its surface before it learns
		// its size; the format is always RGBA_8888.
		engine.onCreate(surface);
		engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, width, height);
		return engine;
	}

	/** The device's last known location, on GPS. */
	public static void setLastFix(double latitude, double longitude) {
		// The shadow LocationManager then returns this fix from getLastKnownLocation for the GPS
		// provider.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Puts the local clock (the default time zone) at about hour:00 today. */
	public static void setLocalHour(int hour) {
		long now = System.currentTimeMillis();
		// now % 86400000 is the UTC time of day, so the offset makes local time hour:00 at this
		// instant; the clock keeps running afterward. The two checks wrap the offset into ±12 h.
		// Example: hour 12 at 20:30 UTC gives 12 − 20.5 = −8.5 h, which is kept. Hour 2 at 20:30
		// UTC gives −18.5 h, wrapped to +5.5 h, so local time is 02:00. SimpleTimeZone has no
		// daylight rule, so the offset holds all day.
		int offset = (int) (hour * 3600000L - now % 86400000L);
		if (offset > 12 * 3600000) offset -= 86400000;
		if (offset < -12 * 3600000) offset += 86400000;
		TimeZone.setDefault(new SimpleTimeZone(offset, "TEST"));
	}

	/**
	 * Whole hours only: both minutes are zeroed, so a test that needs 7:30 sets sunriseM
	 * afterward, as badSunTimesGoBackToTheDefaults does.
	 */
	public static void setSun(int sunriseH, int sunsetH) {
		Weather.sunriseH = sunriseH;
		Weather.sunriseM = 0;
		Weather.sunsetH = sunsetH;
		Weather.sunsetM = 0;
	}

	/** The app's static state back to a fresh process with a forecast just fetched. */
	public static void reset() {
		// A null default restores the JVM's own zone and undoes setLocalHour.
		TimeZone.setDefault(null);
		GeocoderShadow.addresses = new ArrayList<Address>();
		App.onStartRuunedinThisApp = false;
		App.wasWriteCount = false;
		Weather.curLatitude = 0;
		Weather.curLongitute = 0;
		Weather.curCity = "";
		Weather.curCountryCode = "";
		Weather.days = null;
		// Stamped with the current time, which is the state after a fetch; a test that must see a
		// fetch stamp anew sets this to 0 or passes this value to awaitForecast.
		Weather.lastForecast = System.currentTimeMillis();
		Weather.nowGettingForecast = false;
		Weather.autoUpdateCurLocation = true;
		Weather.prfTemperatureinCelsius = true;
		Weather.prfShowHumidity = true;
		Weather.prfShowWindSpeed = true;
		// 6:00 and 22:00, the same times WeatherTest expects CheckSunriseSunsetTimes to fall back
		// to.
		setSun(6, 22);
	}

	/** Waits up to 10 s for a fetch on its own thread to stamp Weather.lastForecast anew. */
	public static void awaitForecast(long before) throws InterruptedException {
		// Polls up to 200 times, 50 ms apart, for 10 s in all; it returns without error on
		// timeout, so the caller still has to check lastForecast.
		for (int i = 0; i < 200 && Weather.lastForecast == before; i++) {
			Thread.sleep(50);
		}
	}

	/** The forecast lines drawn on a canvas, one per line. */
	public static String texts(Canvas c) {
		// The shadow keeps every drawText on this canvas in order, so the result joins all of
		// them, from every frame drawn on it.
		ShadowCanvas shadow = Shadows.shadowOf(c);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			sb.append(shadow.getDrawnTextEvent(i).text).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The calendar is the current moment moved by daysAhead days, so it keeps today's time of day;
	 * humidity 70 and wind 20 are fixed. Example: day(0, "1", "2", 0, 0, 0, false) gives today
	 * with low "1", high "2" and no clouds, rain, snow or lightning.
	 */
	public static DayProperties day(int daysAhead, String low, String high, int clouds, int rain, int snow, boolean lightning) {
		DayProperties dp = new DayProperties();
		dp.cal = Calendar.getInstance();
		dp.cal.add(Calendar.DAY_OF_YEAR, daysAhead);
		dp.tempLow = low;
		dp.tempHigh = high;
		dp.Humidity = 70;
		dp.windSpeed = 20;
		dp.isClouds = clouds;
		dp.isRaining = rain;
		dp.isSnow = snow;
		dp.isLightning = lightning;
		return dp;
	}
}
