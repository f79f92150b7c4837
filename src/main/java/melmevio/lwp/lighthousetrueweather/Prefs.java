/*
 * Preference screen for the weather location, kept in step with Weather's static position fields.
 * onCreate loads the preference XML and loads an ad when online. If both coordinates are zero it
 * seeds the position from the last known location, then shows the values as summaries and attaches
 * click handlers for mail, a store search, the map picker and a location refresh. Summaries are
 * refreshed again in onResume, which runs after returning from MyMapActivity. On closing, finish
 * sets App.ReloadPrefs, and onDestroy re-reads the saved position and requests weather for it.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.pad.android.iappad.AdController;

import melmevio.weather.Weather;

public class Prefs extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {

	/**
	 * Set by onSharedPreferenceChanged, which only receives changes between onResume and onPause
	 * because the listener is registered only in that span.
	 */
	boolean prefs_changed = false;
	// preferences
	Preference txtLongitute = null;
	/**
	 * Each summary field may be null if its key is absent from the preference XML; UpdateTexts
	 * checks each one before use.
	 */
	Preference txtLatitude = null;
	Preference txtLocationName = null;
	CheckBoxPreference prfAutoUpdate;

	// ad controller
	AdController adController;

	@Override
	protected void onDestroy() {
		// destroy ad
		try {
    		// adController stays null when offline; the empty catch covers that case.
    		adController.destroyAd();
    	} catch (Exception e) {}
 
		// GET current pos from pref
		Weather.days = null;
		// Weather.days is cleared first, then the position is read back from preferences, so
		// GetWeather uses the position SavePrefs last stored.
		Weather.GetPositionFromPrefs(getApplicationContext());
		Weather.GetWeather(getApplicationContext());
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from MyMapActivity, which changes Weather's
		// coordinates and names directly.
		UpdateTexts();
		// Set up a listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
		.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Unregister the listener whenever a key changes
		getPreferenceScreen().getSharedPreferences()
		.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		prefs_changed = true;
	}

	/**
	 * App.ReloadPrefs is set only when the screen closes through finish, not when the system
	 * destroys it by other means.
	 */
	public void finish() {
		App.ReloadPrefs = true;
		super.finish();
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		// ADD
    	try {
    		// Any exception from the ad setup is swallowed so the screen still opens.
    		if (Weather.isOnline(getApplicationContext())) {
    			// check if we on-line
    			adController = new AdController(this, "YOUR_AD_APP_ID"); 
    			adController.loadAd();
    		}
    	} catch (Exception e) {}
 
		// textboxes
		txtLongitute = findPreference("txtLongitute");
		txtLatitude = findPreference("txtLatitude");
		txtLocationName = findPreference("txtLocationName");
		prfAutoUpdate = (CheckBoxPreference)findPreference("prfAutoUpdate"); 
		// first launch, take position
		try {
			// Both coordinates at zero is treated as no position yet. If GetLastKnownPosition
			// returns null, getLatitude throws, the catch skips the rest, and the position stays
			// at 0,0.
			if (Weather.curLatitude==0 && Weather.curLongitute==0) {
				// take
				Location loc = Weather.GetLastKnownPosition(getApplicationContext());
				Weather.curLatitude = loc.getLatitude();
				Weather.curLongitute = loc.getLongitude();
				Weather.GetPositionNames(getApplicationContext());
				// Saved so the GetPositionFromPrefs call in onDestroy reads back this position.
				Weather.SavePrefs(getApplicationContext());
				UpdateTexts();
			}
		} catch (Exception e) { }
		// Runs whether or not the seeding above succeeded, so the summaries match the current
		// statics.
		UpdateTexts();

		// find and set onclick event
		try {
			// Each handler sits in its own try, so a missing key only leaves that one preference
			// without a click action.
			Preference prfSendMail = findPreference("prfSendMail");
			prfSendMail
			.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Plain-text mail prefilled with the feedback address and an empty subject and
					// body, offered through a chooser; with no mail app a toast is shown instead.
					Intent i = new Intent(android.content.Intent.ACTION_SEND);
					i.setType("text/plain");
					i.putExtra(android.content.Intent.EXTRA_EMAIL,
							new String[] { "feedback@mail.example" });
					i.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
					i.putExtra(android.content.Intent.EXTRA_TEXT, "");
					try {
						startActivity(Intent.createChooser(i, "Send mail..."));
					} catch (android.content.ActivityNotFoundException ex) {
						Toast.makeText(getApplicationContext(),
								"There are no email clients installed.",
								Toast.LENGTH_SHORT).show();
					}
					return true;
				}
			});
		} catch (Exception e) {
		}
		// other apps
		try {
			Preference prfGoLink = findPreference("prfGoLink");
			prfGoLink.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// Prepare market intent
					String url = "market://search?q=pub:\"Example Publisher\"";
					// Opens the store search for the publisher's apps through the market URI
					// scheme.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);

					return true;
				}

			});
		} catch (Exception e) {
		}
		// select map button
		try {
			Preference btnSelectOnMap = findPreference("btnSelectOnMap");
			btnSelectOnMap.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					// open the map
					Intent intent = new Intent();
					intent.setClass(getApplicationContext(), MyMapActivity.class);
					// The result is not read here; the map writes Weather directly, and onResume's
					// UpdateTexts then shows the new values.
					startActivityForResult(intent, 0);
					return true;
				}

			});
		} catch (Exception e) {
		}
		// search current location
		try {
			Preference btnUpdateLocation = findPreference("btnUpdateLocation");
			btnUpdateLocation.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
				public boolean onPreferenceClick(Preference preference) {
					Location loc = Weather.GetLastKnownPosition(getApplicationContext());
					// With no last known location the button does nothing, leaving the position
					// and summaries unchanged.
					if (loc!=null) {
						Weather.curLatitude = loc.getLatitude();
						Weather.curLongitute = loc.getLongitude();
						Weather.GetPositionNames(getApplicationContext());
						Weather.SavePrefs(getApplicationContext());
						// update txts
						UpdateTexts();
					}
					return true;
				}
			});
		} catch (Exception e) { 
			// button not exists
		}
	}
	
	/**
	 * Copies Weather's statics into the summaries. For example, longitude 12.5 shows as "12.5",
	 * and the name shows as curCity, a comma, then curCountryCode. An exception leaves the
	 * remaining summaries as they were.
	 */
	public void UpdateTexts() {
		try {
			if (txtLongitute!=null) txtLongitute.setSummary(Double.toString(Weather.curLongitute));
			if (txtLatitude!=null) txtLatitude.setSummary(Double.toString(Weather.curLatitude));
			if (txtLocationName!=null) txtLocationName.setSummary(Weather.curCity + ", " + Weather.curCountryCode);
			if (prfAutoUpdate!=null) prfAutoUpdate.setChecked(Weather.autoUpdateCurLocation);
		} catch(Exception ex) {
		}
	}
}
