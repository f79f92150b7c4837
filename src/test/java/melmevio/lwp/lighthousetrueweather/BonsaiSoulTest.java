/*
 * Robolectric checks of BonsaiSoul drawn on TestHost's recording canvases. They cover which images
 * time of day, orientation and weather choose, the forecast text under the unit prefs, how
 * forecast days map to home screens, touches, image reload, first-run positioning and
 * stale-forecast fetching. Each test starts at local noon with a saved position of 51.5, -0.1 and
 * one clear day of 3..9.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmevio.weather.DayProperties;
import melmevio.weather.Weather;
import weatherservers.WeatherServers;

@RunWith(RobolectricTestRunner.class)
public class BonsaiSoulTest {
	Application app;

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.setLocalHour(12);
		app = RuntimeEnvironment.getApplication();
		Weather.curLatitude = 51.5;
		Weather.curLongitute = -0.1;
		Weather.SavePrefs(app);
		Weather.days = new DayProperties[] {TestHost.day(0, "3", "9", 0, 0, 0, false)};
	}

	/**
	 * Each draw uses a new canvas so a description holds one frame only, while the soul keeps its
	 * state between draws.
	 */
	private static Canvas draw(BonsaiSoul soul, int width, int height) {
		Canvas c = new TestHost.Surface(width, height).canvas;
		soul.DrawOnCanvas(c);
		return c;
	}

	private static String scene(BonsaiSoul soul, int width, int height) {
		return shadowOf(draw(soul, width, height)).getDescription();
	}

	private static void touch(BonsaiSoul soul, float x, float y) {
		soul.TouchScreen(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	@Test
	public void periodOfDayAndOrientationPickTheImages() {
		BonsaiSoul soul = new BonsaiSoul(app);
		String day = scene(soul, 480, 800);
		// Portrait 480x800 picks the h images; the trailing space keeps house_height_dark from
		// matching. By day there are no stars and no lamp light.
		assertTrue(day.contains("drawable/hsky_day") && day.contains("drawable/house_height "));
		assertFalse(day.contains("drawable/star") || day.contains("drawable/hlight"));

		// setSun moves the sun times so noon falls at night, and at 599 in the evening. The same
		// soul changes images, so the period is read again on each draw.
		TestHost.setSun(5, 9);
		String night = scene(soul, 480, 800);
		assertTrue(night.contains("drawable/hsky_night") && night.contains("drawable/house_height_dark"));
		assertTrue(night.contains("drawable/star") && night.contains("drawable/hlight"));

		TestHost.setSun(5, 11);
		String evening = scene(soul, 800, 480);
		// Landscape 800x480 switches to the w images.
		assertTrue(evening.contains("drawable/wsky_evening") && evening.contains("drawable/house_width_dark"));
		assertTrue(evening.contains("drawable/wwater_evening") && evening.contains("drawable/wlight"));
	}

	@Test
	public void theShownDaysWeatherPicksTheLayers() {
		BonsaiSoul soul = new BonsaiSoul(app);
		String clear = scene(soul, 480, 800);
		assertFalse(clear.contains("drawable/cl") || clear.contains("drawable/raindrop") || clear.contains("drawable/lighting"));

		// The stormy day draws clouds, rain and lightning but no snowflakes.
		Weather.days = new DayProperties[] {TestHost.day(0, "15", "24", 3, 3, 0, true)};
		String storm = scene(soul, 480, 800);
		assertTrue(storm.contains("drawable/cl") && storm.contains("drawable/raindrop") && storm.contains("drawable/lighting"));
		assertFalse(storm.contains("drawable/sf0"));
	}

	@Test
	public void forecastTextFollowsTheUnitAndShowPrefs() {
		BonsaiSoul soul = new BonsaiSoul(app);
		// The texts are the temperature range, humidity and wind lines in that order. Fahrenheit
		// keeps the stored range strings but ends them with F, and wind of 20.0 km/h shows as 12
		// mph.
		assertTrue(TestHost.texts(draw(soul, 480, 800)).endsWith("3..9 C\n70.0%\n20.0 km/h\n"));

		Weather.prfTemperatureinCelsius = false;
		Weather.prfShowHumidity = false;
		assertTrue(TestHost.texts(draw(soul, 480, 800)).endsWith("3..9 F\n12 mph\n"));

		// Each show pref drops only its own line.
		Weather.prfShowWindSpeed = false;
		assertTrue(TestHost.texts(draw(soul, 480, 800)).endsWith("3..9 F\n"));
	}

	@Test
	public void daysAreDealtToTheHomeScreensInTurn() {
		// Three days over five screens.
		Weather.days = new DayProperties[] {TestHost.day(0, "0", "1", 0, 0, 0, false),
				TestHost.day(1, "10", "11", 0, 0, 0, false), TestHost.day(2, "20", "21", 0, 0, 0, false)};
		BonsaiSoul soul = new BonsaiSoul(app);
		String[] expected = {"0..1 C", "10..11 C", "20..21 C", "0..1 C", "10..11 C"};
		for (int screen = 0; screen < 5; screen++) {
			// xStep 0.25 gives five screens at offsets 0, 0.25, 0.5, 0.75 and 1. With three days,
			// screen n shows day n mod 3, so screens 3 and 4 repeat days 0 and 1.
			soul.onOffsetsChanged(screen * 0.25f, 0f, 0.25f, 0f, 0, 0);
			assertTrue(TestHost.texts(draw(soul, 480, 800)).contains(expected[screen]));
		}
		// a new forecast with fewer days: the third screen's day is gone, so the days are dealt anew
		Weather.days = new DayProperties[] {Weather.days[0], Weather.days[1]};
		// The screen at 0.5 showed day 2; with only two days it now shows day 0.
		soul.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
		assertTrue(TestHost.texts(draw(soul, 480, 800)).contains("0..1 C"));
	}

	@Test
	public void touchesTurnTheCrowLightWindowsOutsideDaytimeAndScatterFlakes() {
		BonsaiSoul soul = new BonsaiSoul(app);
		draw(soul, 480, 800);
		float speed = soul.mbmpCrow.CROW_SPEED_X;
		touch(soul, soul.mbmpCrow.crowX + 2, soul.mbmpCrow.crowY + 2);
		assertEquals(-speed, soul.mbmpCrow.CROW_SPEED_X, 0f);

		WindowLight windows = soul.windowlight;
		// By day, a touch on window 2 leaves it dark (alpha 0). After a night draw, the same touch
		// lights it fully (255).
		touch(soul, windows.WINDOW2_X, windows.WINDOW2_Y);
		assertEquals(0, windows.currentAlpha2);
		TestHost.setSun(5, 9);
		draw(soul, 480, 800);
		touch(soul, windows.WINDOW2_X, windows.WINDOW2_Y);
		assertEquals(255, windows.currentAlpha2);

		MbmpsSnowflakes flakes = soul.mbmpSnowflake;
		int x = flakes.x_coords[0], y = flakes.y_coords[0];
		// A touch 10 px below and right of flake 0 falls inside the scatter square, so the flake
		// jumps exactly 120 px up and left on each axis, since no draw comes between.
		touch(soul, x + 10, y + 10);
		assertTrue(Math.abs(flakes.x_coords[0] - x) >= 100 && Math.abs(flakes.y_coords[0] - y) >= 100);
	}

	@Test
	public void aCrowTouchedJustAfterItTurnedAtTheSeaFliesBackUp() {
		BonsaiSoul soul = new BonsaiSoul(app);
		draw(soul, 480, 800);
		MbmpCrow crow = soul.mbmpCrow;
		// no random turns
		crow.rr = new Random() {
			@Override
			public int nextInt(int bound) {
				return 0;
			}
		};
		// The crow sits 3 px above the sea line moving down 5 px a frame, so the next draw turns
		// it there. A touch right after that turn must still leave it flying up, above the line
		// ten frames later.
		float sea = crow.skyHeight - 32;
		crow.crowY = sea - 3;
		crow.CROW_SPEED_Y = 5;
		draw(soul, 480, 800);
		touch(soul, crow.crowX + 2, crow.crowY + 2);
		for (int i = 0; i < 10; i++) {
			draw(soul, 480, 800);
		}
		assertTrue(crow.crowY < sea);
	}

	@Test
	public void windowsStillLightAfterTheImagesReload() {
		BonsaiSoul soul = new BonsaiSoul(app);
		TestHost.setSun(5, 9);
		draw(soul, 800, 480);
		int x = soul.windowlight.WINDOW1_X, y = soul.windowlight.WINDOW1_Y;
		// Reloading after a landscape night frame must keep the window positions, so a touch at
		// the recorded window 1 point still lights it.
		soul.NeedRealoadImages();
		draw(soul, 800, 480);
		touch(soul, x, y);
		assertEquals(255, soul.windowlight.currentAlpha1);
	}

	@Test
	public void firstRunTakesTheLastKnownPositionAndSavesIt() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Cleared prefs make this a first run with no saved position. The constructor takes the
		// last known fix, names it through the geocoder and saves the coordinates as strings along
		// with the country code.
		prefs.edit().clear().commit();
		TestHost.setLastFix(43.3, 5.4);
		TestHost.GeocoderShadow.addresses.add(TestHost.address("Marseille", "FR", "France"));

		new BonsaiSoul(app);
		assertEquals(43.3, Weather.curLatitude, 0);
		assertEquals(5.4, Weather.curLongitute, 0);
		assertEquals("Marseille", Weather.curCity);
		assertEquals("5.4", prefs.getString("curLongituteDoubleStr", ""));
		assertEquals("FR", prefs.getString("curCountryCode", ""));
	}

	@Test
	public void aForecastOlderThanThreeHoursIsFetchedByTheScene() throws Exception {
		WeatherServers.start();
		// One second past PERIODFORUPDATEWEATHER counts as stale. Drawing starts a fetch from the
		// local weather servers, which is awaited here, and the city comes back for the saved
		// position.
		Weather.lastForecast = System.currentTimeMillis() - Weather.PERIODFORUPDATEWEATHER - 1000;
		long stale = Weather.lastForecast;
		draw(new BonsaiSoul(app), 480, 800);
		TestHost.awaitForecast(stale);
		assertTrue(Weather.lastForecast > stale);
		assertEquals("London", Weather.curCity);
	}
}
