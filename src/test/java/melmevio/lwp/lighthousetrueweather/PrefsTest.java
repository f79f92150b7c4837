/*
 * Robolectric checks of the Prefs screen. They cover filling an empty position from the last fix,
 * the update-position button, the auto-update checkbox, unit and show prefs applied on close, ads
 * by connectivity, and the buttons that open mail, market and map. Each test starts with the local
 * weather servers running and a saved position of 51.5, -0.1. Closing the screen fetches a
 * forecast, which close() waits for.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import melmevio.weather.Weather;
import weatherservers.WeatherServers;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {
	Application app;

	@Before
	public void setUp() throws Exception {
		TestHost.reset();
		WeatherServers.start();
		app = RuntimeEnvironment.getApplication();
		Weather.curLatitude = 51.5;
		Weather.curLongitute = -0.1;
		Weather.SavePrefs(app);
	}

	private static ActivityController<Prefs> open() {
		return Robolectric.buildActivity(Prefs.class).setup();
	}

	/** Closes the screen and waits for the forecast that closing fetches. */
	private static void close(ActivityController<Prefs> controller) throws InterruptedException {
		// Zeroing first lets the awaited fetch be told from any earlier one.
		Weather.lastForecast = 0;
		// Runs the whole closing lifecycle, during which the screen applies its prefs and starts
		// the fetch.
		controller.pause().stop().destroy();
		TestHost.awaitForecast(0);
		assertTrue(Weather.lastForecast > 0);
	}

	private static void click(Prefs prefs, String key) {
		Preference preference = prefs.findPreference(key);
		// Calls the click listener directly instead of simulating a tap.
		preference.getOnPreferenceClickListener().onPreferenceClick(preference);
	}

	@Test
	public void openingWithoutAPositionTakesTheLastFixShowsAndKeepsIt() throws Exception {
		// A saved position of 0, 0 counts as none, so opening takes the last fix, geocodes it and
		// shows it in the summaries.
		Weather.curLatitude = 0;
		Weather.curLongitute = 0;
		Weather.SavePrefs(app);
		TestHost.setLastFix(43.3, 5.4);
		TestHost.GeocoderShadow.addresses.add(TestHost.address("Marseille", "FR", "France"));
		ActivityController<Prefs> controller = open();
		Prefs prefs = controller.get();
		assertEquals("43.3", prefs.txtLatitude.getSummary());
		assertEquals("5.4", prefs.txtLongitute.getSummary());
		assertEquals("Marseille, FR", prefs.txtLocationName.getSummary());
		close(controller);
		assertEquals(43.3, Weather.curLatitude, 0);
	}

	@Test
	public void updatePositionTakesTheLastFixAndSavesIt() {
		Prefs prefs = open().get();
		click(prefs, "btnUpdateLocation");
		// With no last fix set, the button leaves the saved position as it was.
		assertEquals(51.5, Weather.curLatitude, 0);

		TestHost.setLastFix(48.9, 2.3);
		click(prefs, "btnUpdateLocation");
		assertEquals(48.9, Weather.curLatitude, 0);
		assertEquals("2.3", prefs.txtLongitute.getSummary());
		assertEquals("48.9", PreferenceManager.getDefaultSharedPreferences(app).getString("curLatitudeDoubleStr", ""));
	}

	@Test
	public void autoUpdateCheckboxSetsTheFlagSeenAfterClose() throws Exception {
		Weather.autoUpdateCurLocation = false;
		Weather.SavePrefs(app);
		// Each pass opens with the state saved by the previous close, so the checkbox shows the
		// opposite of the expected value. Clicking flips it, and the close makes Weather see it.
		for (boolean expected : new boolean[] {true, false}) {
			ActivityController<Prefs> controller = open();
			CheckBoxPreference checkbox = controller.get().prfAutoUpdate;
			assertEquals(!expected, checkbox.isChecked());
			// The checkbox's onClick is called by reflection; it toggles and stores the value as a
			// tap would.
			ReflectionHelpers.callInstanceMethod(checkbox, "onClick");
			close(controller);
			assertEquals(expected, Weather.autoUpdateCurLocation);
		}
	}

	@Test
	public void closingAppliesTheUnitAndShowPrefsAndFetchesTheSavedPosition() throws Exception {
		ActivityController<Prefs> controller = open();
		Prefs prefs = controller.get();
		((ListPreference) prefs.findPreference("prfCelsiusfahrenheit")).setValue("1");
		((CheckBoxPreference) prefs.findPreference("prfShowHumidity")).setChecked(false);
		((CheckBoxPreference) prefs.findPreference("prfShowWindSpeed")).setChecked(false);
		// This change is only in memory and never saved, so closing reloads the saved 51.5 and
		// fetches for it, which yields London. The list value "1" turns Celsius off.
		Weather.curLatitude = 1;
		close(controller);
		assertFalse(Weather.prfTemperatureinCelsius);
		assertFalse(Weather.prfShowHumidity);
		assertFalse(Weather.prfShowWindSpeed);
		assertEquals(51.5, Weather.curLatitude, 0);
		assertEquals("London", Weather.curCity);
	}

	@Test
	public void adsOnlyWhenOnline() {
		assertNotNull(open().get().adController);
		// No active network means offline, so the screen creates no ad controller.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertNull(open().get().adController);
	}

	@Test
	public void feedbackOtherAppsAndMapOpenTheirScreens() {
		Prefs prefs = open().get();
		// Mail opens a chooser wrapping a send intent.
		click(prefs, "prfSendMail");
		Intent chooser = shadowOf(prefs).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		click(prefs, "prfGoLink");
		assertTrue(shadowOf(prefs).getNextStartedActivity().getDataString().startsWith("market://search"));
		click(prefs, "btnSelectOnMap");
		assertEquals(MyMapActivity.class.getName(), shadowOf(prefs).getNextStartedActivity().getComponent().getClassName());

		// Once no activity resolves intents, mail falls back to its toast.
		shadowOf(app).checkActivities(true);
		click(prefs, "prfSendMail");
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}
}
