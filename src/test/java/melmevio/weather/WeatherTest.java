/*
 * Exercises Weather's fetch against the local weather servers and switches sources off to reach
 * its fallbacks. Wunderground is tried first; without it, OpenWeatherMap supplies the days and
 * earthtools the sun times. Saved sun times are used when earthtools fails, and the old forecast
 * is kept when OpenWeatherMap's list is too short. setUp resets the statics, turns every source on
 * with 48 entries, and places the device near Oslo with lastForecast 0, so each fetch's stamp can
 * be checked. Further tests cover the Wunderground icon mapping, Yahoo parsing, the sun-time check
 * and the period of day against a clock set by TestHost.
 */
package melmevio.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.StringReader;
import java.util.Calendar;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import melmevio.lwp.lighthousetrueweather.TestHost;
import weatherservers.WeatherServers;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	Context context;
	SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		WeatherServers.start();
		WeatherServers.wunderground = true;
		WeatherServers.openWeatherMap = true;
		WeatherServers.earthtools = true;
		WeatherServers.forecastEntries = 48;
		context = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Overrides reset's stamp, so lastForecast > 0 afterward shows that this test's fetch
		// stamped it, and 0 shows that none did.
		Weather.lastForecast = 0;
		// Of the servers' places, Oslo is nearest to 59.95, 10.7, which the first test asserts.
		Weather.curLatitude = 59.95;
		Weather.curLongitute = 10.7;
	}

	private void fetch() throws InterruptedException {
		// StartGettingWeather returns the fetching thread; join waits for it to end, so the
		// assertions see its results, and nowGettingForecast must already be cleared by then.
		Weather.StartGettingWeather(context).join();
		assertFalse(Weather.nowGettingForecast);
	}

	/**
	 * Time of day as one number, e.g. 7:15 gives 435, so sun times compare and subtract directly.
	 */
	private static int minutes(int h, int m) {
		return h * 60 + m;
	}

	@Test
	public void wundergroundFillsTenDaysSunTimesAndPlaceAndSavesThem() throws Exception {
		fetch();
		assertEquals(10, Weather.days.length);
		assertEquals("Oslo", Weather.curCity);
		assertEquals("NO", Weather.curCountryCode);
		assertTrue(Weather.lastForecast > 0);
		assertTrue(minutes(Weather.sunriseH, Weather.sunriseM) < minutes(Weather.sunsetH, Weather.sunsetM));
		// 22 is the sunset hour reset left in place, so a different value shows the fetch set the
		// sun times.
		assertNotEquals(22, Weather.sunsetH);
		assertTrue(Weather.days[9].bmp != null);
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), Weather.days[0].cal.get(Calendar.DAY_OF_YEAR));
		assertEquals("Oslo", prefs.getString("curCity", ""));
		assertEquals(Weather.sunsetH, prefs.getInt("sunsetH", -1));
		// The coordinates are saved as a string, "59.95" here.
		assertEquals("59.95", prefs.getString("curLatitudeDoubleStr", ""));
	}

	@Test
	public void withoutWundergroundOpenWeatherMapGivesFiveAfternoonsAndEarthtoolsTheSunTimes() throws Exception {
		fetch();
		int sunrise = minutes(Weather.sunriseH, Weather.sunriseM);
		int sunset = minutes(Weather.sunsetH, Weather.sunsetM);
		// Clearing the stamp and the saved preferences makes the second fetch's stamp and saved
		// values its own.
		Weather.lastForecast = 0;
		prefs.edit().clear().commit();
		WeatherServers.wunderground = false;
		fetch();
		assertEquals(5, Weather.days.length);
		for (DayProperties day : Weather.days) {
			int hour = day.cal.get(Calendar.HOUR_OF_DAY);
			assertTrue("hour " + hour, hour >= 14 && hour <= 17);
		}
		assertTrue(Weather.lastForecast > 0);
		// earthtools is asked for today's date: the same sun times as Wunderground's, give or take
		assertTrue(Math.abs(sunrise - minutes(Weather.sunriseH, Weather.sunriseM)) <= 5);
		assertTrue(Math.abs(sunset - minutes(Weather.sunsetH, Weather.sunsetM)) <= 5);
	}

	@Test
	public void withEverySourceOffNothingIsStamped() throws Exception {
		WeatherServers.wunderground = false;
		WeatherServers.openWeatherMap = false;
		fetch();
		// With no source answering, the stamp stays at setUp's 0 and no place is saved.
		assertEquals(0, Weather.lastForecast);
		assertFalse(prefs.contains("curCity"));
	}

	@Test
	public void fahrenheitConvertsTheCelsiusForecast() throws Exception {
		WeatherServers.wunderground = false;
		fetch();
		String celsius = Weather.days[2].tempHigh;
		Weather.prfTemperatureinCelsius = false;
		fetch();
		// The app truncates the converted Celsius value: a high of 12 gives 9 × 12 / 5 + 32 =
		// 53.6, so "53".
		assertEquals(Integer.toString((int) (9f * Integer.parseInt(celsius) / 5 + 32)), Weather.days[2].tempHigh);
	}

	@Test
	public void earthtoolsErrorFallsBackToTheSavedSunTimes() throws Exception {
		// With earthtools answering 503, a fetch must end up with exactly these saved times: 7:15
		// and 20:45.
		prefs.edit().putInt("sunriseH", 7).putInt("sunriseM", 15).putInt("sunsetH", 20).putInt("sunsetM", 45).commit();
		WeatherServers.wunderground = false;
		WeatherServers.earthtools = false;
		fetch();
		assertEquals(minutes(7, 15), minutes(Weather.sunriseH, Weather.sunriseM));
		assertEquals(minutes(20, 45), minutes(Weather.sunsetH, Weather.sunsetM));
	}

	@Test
	public void shortOpenWeatherMapListKeepsTheOldForecast() throws Exception {
		// Three 3-hourly entries are too few for the fetch, so days must keep this same array and
		// nothing may be stamped.
		DayProperties[] old = {TestHost.day(0, "1", "2", 0, 0, 0, false)};
		Weather.days = old;
		WeatherServers.wunderground = false;
		WeatherServers.forecastEntries = 3;
		fetch();
		assertSame(old, Weather.days);
		assertEquals(0, Weather.lastForecast);
	}

	@Test
	public void wundergroundSnowIconShowsSnow() {
		DayProperties snow = Weather.FillDayPropertiesWundrgroundIco("snow");
		// Plain snow must rate heavier than a chance of snow and must also bring clouds.
		assertTrue(snow.isSnow > Weather.FillDayPropertiesWundrgroundIco("chancesnow").isSnow);
		assertTrue(snow.isClouds > 0);
	}

	@Test
	public void yahooWindInMilesPerHourIsConvertedOnce() throws Exception {
		Weather.YahooWeatherHandler handler = new Weather.YahooWeatherHandler();
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// as Android's default parser: the handler matches local names
		factory.setNamespaceAware(true);
		XMLReader reader = factory.newSAXParser().getXMLReader();
		reader.setContentHandler(handler);
		reader.parse(new InputSource(new StringReader("<rss xmlns:y=\"yweather\"><y:units speed=\"mph\"/>"
				+ "<y:wind speed=\"10\"/><y:atmosphere humidity=\"50\"/><y:forecast low=\"1\" high=\"5\" code=\"32\"/></rss>")));
		// 10 mph × 1.609 is 16.09 km/h; converted twice it would be about 25.9, so both the static
		// windSpeed and the parsed forecast must read 16.09.
		assertEquals(16.09, Weather.windSpeed, 0.01);
		assertEquals(16.09, handler.getForecasts().get(0).windSpeed, 0.01);
	}

	@Test
	public void badSunTimesGoBackToTheDefaults() {
		// 7:30 to 19:00 is kept as set. A sunset hour of 24 is out of range, and a sunrise at 9
		// after a sunset at 8 is out of order; both put back 6:00 and 22:00.
		TestHost.setSun(7, 19);
		Weather.sunriseM = 30;
		Weather.CheckSunriseSunsetTimes();
		assertEquals(minutes(7, 30), minutes(Weather.sunriseH, Weather.sunriseM));

		TestHost.setSun(7, 24);
		Weather.CheckSunriseSunsetTimes();
		assertEquals(minutes(6, 0), minutes(Weather.sunriseH, Weather.sunriseM));
		assertEquals(minutes(22, 0), minutes(Weather.sunsetH, Weather.sunsetM));

		TestHost.setSun(9, 8);
		Weather.CheckSunriseSunsetTimes();
		assertEquals(6, Weather.sunriseH);
		assertEquals(22, Weather.sunsetH);
	}

	@Test
	public void periodOfDayFollowsTheSunTimes() {
		// At local noon, sun times of 6 to 22 give day, and a sunrise at 13 gives morning. A
		// sunset at 11, an hour before, gives evening, while a sunset at 9, three hours before,
		// gives night, so evening ends between one and three hours after sunset.
		TestHost.setLocalHour(12);
		TestHost.setSun(6, 22);
		assertEquals(Weather.DAY_BEGIN, Weather.GetPeriodOfDay());
		TestHost.setSun(13, 22);
		assertEquals(Weather.MORNING_BEGIN, Weather.GetPeriodOfDay());
		TestHost.setSun(5, 11);
		assertEquals(Weather.EVENING_BEGIN, Weather.GetPeriodOfDay());
		TestHost.setSun(5, 9);
		assertEquals(Weather.NIGHT_BEGIN, Weather.GetPeriodOfDay());
	}
}
