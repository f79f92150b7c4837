/*
 * Fetches weather, sun times and moon data for a stored coordinate from web services and keeps
 * every result in static fields that the rest of the app reads. GetWeather starts at most one
 * background fetch at a time, guarded by nowGettingForecast. The worker thread tries Wunderground
 * first, then OpenWeatherMap plus earthtools sun times, and on success stamps lastForecast and
 * persists location and sun times through SavePrefs. Each source fills days, currentTemp, wind,
 * humidity and the condition levels, turning provider codes into SD_ levels through the
 * FillDayProperties methods. GetPositionFromPrefs restores position and display settings, and
 * GetPeriodOfDay turns the stored sunrise and sunset into a part of the day.
 */
package melmevio.weather;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Holds all state as plain statics: the worker thread writes them while other threads read them,
 * with no locking except around starting a fetch.
 */
public class Weather {
	/**
	 * Decimal degrees. While both this and curLatitude are exactly 0, GetWeather treats the
	 * position as unknown and starts no fetch.
	 */
	public static double curLongitute = 0.0;
	public static double curLatitude = 0.0;

	/**
	 * True when the stored preference prfCelsiusfahrenheit is "0" or missing. It decides which
	 * temperature fields Wunderground is asked for, whether Yahoo is sent "&u=c", and whether
	 * OpenWeatherMap's metric values are converted.
	 */
	public static boolean prfTemperatureinCelsius = true;

	public static boolean prfShowHumidity = true;
	public static boolean prfShowWindSpeed = true;
	/**
	 * These initial values hold only until GetPositionFromPrefs runs, which replaces both with the
	 * stored value or 23.
	 */
	public static int prfDistanceFromTop = 10;
	public static int prfDistanceFromRightCorner = 2;

	/**
	 * Persisted under the key prfAutoUpdate and restored with a default of true.
	 */
	public static boolean autoUpdateCurLocation = true;
	public static boolean oneUpdateLocation = false;

	/**
	 * Set by whichever source succeeds, or by GetPositionNames, and saved by SavePrefs;
	 * OpenWeatherMap leaves curCountryName empty.
	 */
	public static String curCity = "";
	public static String curCountryName = "";
	public static String curCountryCode = "";

	/**
	 * Forecast per day, or null before the first fetch. Wunderground and Yahoo put today plus i
	 * days at index i; OpenWeatherMap indexes by whole 24-hour periods ahead. Each source recycles
	 * the old entries' bitmaps and then swaps in a new array.
	 */
	public static DayProperties[] days = null;

	/**
	 * Local 24-hour clock values. Sources write them, CheckSunriseSunsetTimes can reset them to
	 * 6:00 and 22:00, and SavePrefs persists them.
	 */
	public static int sunriseH = 0;
	public static int sunriseM = 0;

	public static int sunsetM = 0;
	public static int sunsetH = 0;

	/**
	 * Only Wunderground fills the moon values; the Yahoo path sets both to 0, and the
	 * OpenWeatherMap path leaves them unchanged.
	 */
	public static int moonPercentIlluminated = 0;
	public static int ageOfMoon = 0;
	/**
	 * Kept as the text the source sent, already in the unit chosen by prfTemperatureinCelsius.
	 */
	public static String currentTemp = "";
	/**
	 * Stored in km/h: Wunderground sends km/h, and the Yahoo handler converts mph when the feed
	 * says so.
	 */
	public static float windSpeed = 0;
	public static float curHumidity = 0;

	/**
	 * Three hours in milliseconds: 1000 * 60 * 60 * 3 = 10,800,000.
	 */
	public final static long PERIODFORUPDATEWEATHER = 1000 * 60 * 60 * 3;

	/**
	 * Wall-clock milliseconds of the last fetch whose source returned true; 0 until then.
	 */
	public static long lastForecast = 0;

	/**
	 * GetWeather sets this under its lock, and the worker thread clears it when it finishes.
	 */
	public static boolean nowGettingForecast = false;

	/**
	 * Conditions right now, as opposed to the per-day values in days. The int fields hold the SD_
	 * levels below.
	 */
	public static boolean isLightning = false;
	public static int isRaining = 0;
	public static int isSnow = 0;
	public static int isClouds = 0; //no Clouds, so on;
	/**
	 * Shared generator used only to pick a Wunderground key for each request.
	 */
	static Random rand = new Random();
	public static final String TAG = "WEATHER";

	/**
	 * Codes returned by GetPeriodOfDay. They are identifiers only; their numeric order does not
	 * follow the order of the day.
	 */
	public static final int MORNING_BEGIN=2;
	public static final int DAY_BEGIN=3;
	public static final int EVENING_BEGIN=0;
	public static final int NIGHT_BEGIN=1;
	
	public static final boolean USELOG = true;

	/**
	 * Intensity levels for clouds, rain and snow, from none (0) to big (3), set by all three
	 * code-mapping methods.
	 */
	public static final int SD_NO = 0;
	public static final int SD_LITTLE = 1;
	public static final int SD_MEDIUM = 2;
	public static final int SD_BIG = 3;

	/**
	 * Persists position, names, the auto-update flag and sun times, but not the display
	 * preferences, which this class only reads. Doubles go in as strings so GetPositionFromPrefs
	 * can parse them back at full precision. Any exception is swallowed, so a failed save is
	 * silent.
	 */
	public static void SavePrefs(Context context) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("curLongituteDoubleStr", Double.toString(curLongitute));
			editor.putString("curLatitudeDoubleStr", Double.toString(curLatitude));
			editor.putString("curCity", Weather.curCity);
			editor.putString("curCountryName", Weather.curCountryName);
			editor.putString("curCountryCode", Weather.curCountryCode);
			editor.putBoolean("prfAutoUpdate", Weather.autoUpdateCurLocation);
			editor.putInt("sunriseH", Weather.sunriseH);
			editor.putInt("sunriseM", Weather.sunriseM);
			editor.putInt("sunsetH", Weather.sunsetH);
			editor.putInt("sunsetM", Weather.sunsetM);
			// commit writes synchronously; on the fetch path this runs on the worker thread, not
			// the UI thread.
			editor.commit();
		} catch (Exception ex1) {
		}
	}

	
	/**
	 * Restores what SavePrefs wrote plus the display preferences. A missing coordinate reads as
	 * "0", which leaves the position at 0.0 and so blocks GetWeather until a real position is set.
	 */
	static public void GetPositionFromPrefs(Context context) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			String longitudeStr = sharedPref.getString("curLongituteDoubleStr", "0");
			// Each coordinate is parsed in its own try, so an unparsable stored value keeps the
			// field's current value instead of aborting the rest of the restore.
			try {
				curLongitute = Double.parseDouble(longitudeStr);
			} catch (Exception ex) {
			}
			String latitudeStr = sharedPref.getString("curLatitudeDoubleStr", "0");
			try {
				curLatitude = Double.parseDouble(latitudeStr);
			} catch (Exception ex) {
			}
			curCity = sharedPref.getString("curCity", "");
			curCountryName = sharedPref.getString("curCountryName", "");
			curCountryCode = sharedPref.getString("curCountryCode", "");
			autoUpdateCurLocation = sharedPref.getBoolean("prfAutoUpdate", true);

			// Any stored value other than "0" selects Fahrenheit.
			if (sharedPref.getString("prfCelsiusfahrenheit", "0").equals("0")) {
				prfTemperatureinCelsius = true;
			} else
				prfTemperatureinCelsius = false;

			prfShowHumidity = sharedPref.getBoolean("prfShowHumidity", true);
			prfShowWindSpeed = sharedPref.getBoolean("prfShowWindSpeed", true);

			prfDistanceFromTop = sharedPref.getInt("prfDistanceFromTop", 23);
			prfDistanceFromRightCorner = sharedPref.getInt("prfDistanceFromRightCorner", 23);

			// The defaults 22:00 and 6:00 match the fallback in CheckSunriseSunsetTimes, so a
			// fresh install behaves as if those times had been validated.
			sunsetH = sharedPref.getInt("sunsetH", 22);
			sunsetM = sharedPref.getInt("sunsetM", 0);

			sunriseH = sharedPref.getInt("sunriseH", 6);
			sunriseM = sharedPref.getInt("sunriseM", 0);
		} catch (Exception ex1) {
		}
	}

	/**
	 * Fallback used by the worker when earthtools gives no usable times: it brings back the last
	 * persisted sun times, with the same 6:00 and 22:00 defaults.
	 */
	public static void GetSunRiseSetFromPrefs(Context context) {
		try {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			sunsetH = sharedPref.getInt("sunsetH", 22);
			sunsetM = sharedPref.getInt("sunsetM", 0);
			sunriseH = sharedPref.getInt("sunriseH", 6);
			sunriseM = sharedPref.getInt("sunriseM", 0);
		} catch (Exception ex1) {
		}
	}

	/**
	 * Picks one last-known location across all providers. The first provider's result, even if
	 * null, is the fallback until a non-null one arrives. A location replaces it when its time is
	 * after minTime and its accuracy beats the best so far, or, while none is that recent, when it
	 * is newer than the best so far.
	 */
	public static Location GetLastKnownPosition(Context context) {
		LocationManager mlocManagerNetwork = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		// Only 5 ms before now. For example, with now = 1,000,000 ms, minTime is 999,995, so any
		// fix older than that competes only on time in the second branch.
		long minTime = new Date().getTime() - 5;

		Location bestResult = null;
		long bestTime = Long.MIN_VALUE;
		float bestAccuracy = Float.MAX_VALUE;

		List<String> matchingProviders = mlocManagerNetwork.getAllProviders();
		for (String provider : matchingProviders) {
			Location location = mlocManagerNetwork.getLastKnownLocation(provider);
			if (bestResult == null)
				bestResult = location;

			if (location != null) {
				float accuracy = location.getAccuracy();
				long time = location.getTime();

				// A fix stamped exactly at minTime matches neither branch and is never picked,
				// except as the first-provider fallback.
				if (time > minTime && accuracy < bestAccuracy) {
					bestResult = location;
					bestAccuracy = accuracy;
					bestTime = time;
				} else if (time < minTime && bestAccuracy == Float.MAX_VALUE && time > bestTime) {
					bestResult = location;
					bestTime = time;
				}
			}
		}
		return bestResult;
	}

	static public void GetPositionNames(Context context) {
		Geocoder geocoder = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> listAddresses = geocoder.getFromLocation(Weather.curLatitude, Weather.curLongitute, 1);
			if (null != listAddresses && listAddresses.size() > 0) {
				Weather.curCity = listAddresses.get(0).getAddressLine(1);
				Weather.curCountryCode = listAddresses.get(0).getCountryCode();
				Weather.curCountryName = listAddresses.get(0).getCountryName();
			}
		}

		catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * A null active network, meaning none is active, gives false; otherwise the result is true
	 * when that network is connected or still connecting.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Synchronized so two callers cannot both see the flag as false and start two workers. The
	 * check passes if either coordinate is non-zero, so latitude 0 with a real longitude still
	 * fetches.
	 */
	public static synchronized void GetWeather(final Context context){
		  if (Weather.curLatitude != 0 || Weather.curLongitute!=0)
			  if (Weather.nowGettingForecast == false){
				  Weather.nowGettingForecast = true;
				  StartGettingWeather(context);
			  }
	}

	/**
	 * Builds the fetch as a Runnable and starts it at once on a new thread, which is returned to
	 * the caller. Sources run in order, and each later one is tried only if the previous one did
	 * not return true.
	 */
	public static Thread StartGettingWeather(final Context context) {
		Runnable runnable = new Runnable() {
			public void run() {
			
				// GetWeather sets the flag already before this thread starts. Every source call below
				// is wrapped in a catch, so the flag is always cleared again at the end.
				Weather.nowGettingForecast = true;
				boolean result = false;
				try {
					
					// Wunderground supplies names, sun times, moon, current conditions and days in
					// a single request; when it succeeds, the two fallbacks below are skipped.
					if (result==false) result = GetWunderGroundWeather(context);
				} catch (Exception ex2) {
				}
				
				// fall back to OpenWeatherMap and earthtools sunrise/sunset
				if (result==false) {
					try {
						// An exception can leave days as a five-slot array with null gaps from the
						// half-finished build, so days is dropped to null instead.
						result = Weather.GetOpenWeatherMapWeather(context);
					} catch (Exception e3) {
						Weather.days=null;
						
					}
					try{
						
						 // The OpenWeatherMap data read here has no sun times, so earthtools
						 // supplies them even if OpenWeatherMap failed. A false result, from a
						 // non-200 reply or unparsable times, brings back the persisted times.
						 boolean sunRiseSunsetresult = Weather.GetSunRiseSunSetEarthtools();
					      if (sunRiseSunsetresult==false){
					    	  Weather.GetSunRiseSetFromPrefs(context);
						}
					}
					catch(Exception e4){
						
					}
				}
					
				// Only a successful fetch moves lastForecast and persists; SavePrefs then also
				// stores the city and country names the source just set.
				if (result == true){
					Weather.lastForecast = System.currentTimeMillis();
					Weather.SavePrefs(context);
				}
				// Cleared on every path, so the next GetWeather call can start a new fetch even
				// after a failure.
				Weather.nowGettingForecast = false;
			}
		};
		return performOnBackgroundThread(runnable);
	}

	// turn off external entity resolution for parsers reading remote XML
	private static void disableExternalEntities(XMLReader reader) {
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
		} catch (SAXException ex) {
		}
		// Each feature has its own try, so a parser that rejects the first feature still gets the
		// second one turned off.
		try {
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException ex) {
		}
	}

	/**
	 * Fetches today's sunrise and sunset for the current coordinates and writes them into the
	 * static fields. Returns false on a non-200 reply or when the handler could not read the
	 * times. Network, parser and SAX exceptions propagate to the caller.
	 */
	protected static boolean GetSunRiseSunSetEarthtools() throws ClientProtocolException, IOException, ParserConfigurationException, SAXException {
		Calendar cal = Calendar.getInstance();
        // Calendar.MONTH counts from 0, hence the +1. On 5 March the date part of the path reads
        // /5/3/ before the fixed /99/0 suffix.
        String placeFinderUrl = "http://www.earthtools.org/sun/"+Weather.curLatitude+"/"+Weather.curLongitute+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+(cal.get(Calendar.MONTH)+1)+"/99/0";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(placeFinderUrl);
        HttpResponse response = client.execute(request);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        	return false;
        }

        SAXParserFactory factory = SAXParserFactory.newInstance();
        // EarthtoolsHandler matches localName, which a parser fills only when namespace aware.
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        disableExternalEntities(xmlReader);
        // The whole body is read into a string before parsing, so the parser never works on the
        // live network stream.
        String body = EntityUtils.toString(response.getEntity());
        EarthtoolsHandler earthtoolsHandler = new EarthtoolsHandler();

        xmlReader.setContentHandler(earthtoolsHandler);
        xmlReader.parse(new InputSource(new StringReader(body)));
        // The getters set waserror as they run, so all four must be called before the check below.
        // On failure the fields keep the getters' defaults (6, 0, 22, 0) or any values that did
        // parse, until the caller restores them from prefs.
        Weather.sunriseH = earthtoolsHandler.getsunriseH();
        Weather.sunriseM = earthtoolsHandler.getsunriseM();
        Weather.sunsetH = earthtoolsHandler.getsunsetH();
        Weather.sunsetM = earthtoolsHandler.getsunsetM();
        if (earthtoolsHandler.waserror)
        {
        	return false;
        }
        
        return true;
	}


	/**
	 * Starts a new Thread for each call, with no pool or queue, and returns it already running.
	 */
	public static Thread performOnBackgroundThread(final Runnable runnable) {
		final Thread t = new Thread() {
			@Override
			public void run() {
				runnable.run();
			}
		};
		t.start();
		return t;
	}

	/**
	 * Two steps: a place lookup by coordinates gives a woeid, which then selects the forecast
	 * feed. Either non-200 reply returns false before any shared field changes. Parsing the feed
	 * writes current conditions, humidity, wind and sun times directly as side effects.
	 */
	static boolean GetYahooWeather(Context context) throws ClientProtocolException, IOException, ParserConfigurationException, SAXException{
		String arguments = "&count=1&gflags=R";
		String placeFinderUrl = "http://where.yahooapis.com/geocode?q="+Double.toString(Weather.curLatitude)+","+Double.toString(Weather.curLongitute)+arguments;
		
		HttpClient placeClient = new DefaultHttpClient();
		HttpGet placeRequest = new HttpGet(placeFinderUrl);
        HttpResponse placeResponse = placeClient.execute(placeRequest);
        if (placeResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
        	return false;
        }

        SAXParserFactory placeFactory = SAXParserFactory.newInstance();
        SAXParser placeParser = placeFactory.newSAXParser();
        XMLReader placeReader = placeParser.getXMLReader();
        disableExternalEntities(placeReader);
        String placeBody = EntityUtils.toString(placeResponse.getEntity());
        YahooPlacefinderHandler yahooPlaceHandler = new YahooPlacefinderHandler();
        placeReader.setContentHandler(yahooPlaceHandler);
        placeReader.parse(new InputSource(new StringReader(placeBody)));
        String woeId = yahooPlaceHandler.getWoeId();


        String url = "http://weather.yahooapis.com/forecastrss?w="+woeId;
        // Asks the feed for Celsius only when that preference is set; otherwise no unit is
        // requested.
        if (prfTemperatureinCelsius)
             url = url + "&u=c";
        HttpClient client = new DefaultHttpClient();
        HttpGet request = new HttpGet(url);
        HttpResponse response = client.execute(request);
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return false;
        }
        SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
        XMLReader reader = parser.getXMLReader();
        disableExternalEntities(reader);
        String body = EntityUtils.toString(response.getEntity());

        YahooWeatherHandler yahooWeatherHandler = new YahooWeatherHandler();
        reader.setContentHandler(yahooWeatherHandler);
        reader.parse(new InputSource(new StringReader(body)));
        // This feed carries no moon data, so both values are reset instead of keeping another
        // source's numbers.
        moonPercentIlluminated = 0;
        ageOfMoon = 0;
        currentTemp = yahooWeatherHandler.getTemp();
        List<DayProperties> forecasts = yahooWeatherHandler.getForecasts();
        try{
        // Old bitmaps are recycled before days is replaced; any exception here is ignored so the
        // new forecast still gets installed.
        if (days!=null){
        	for (int i=0;i<days.length;i++)
        		days[i].RecycleBitmap();
        }
        
        }
        catch(Exception ex8){
        }
        // Sized to the number of forecast elements the handler collected, in feed order.
        days = new DayProperties[forecasts.size()];
        forecasts.toArray(days);
        return true;
	}

	/**
	 * Returns 3200 when the text is null or not an integer. No case in
	 * FillDayPropertiesByYahooCode matches 3200, so that day keeps whatever a new DayProperties
	 * holds.
	 */
	private static int parseCode(String code){
		int result = 3200;
		try{
			result = Integer.parseInt(code.trim());
		}
		catch(Exception ex)
		{
			return result;
		}
		return result;
	}

	/**
	 * Trims, then parses; a null or non-integer input such as "12.5" gives 0, while " 12 " gives
	 * 12.
	 */
	private static int parseInt(String code){
		int result = 0;
		try{
			result = Integer.parseInt(code.trim());
		}
		catch(Exception ex)
		{
			return result;
		}
		return result;
	}
	
	/**
	 * Same pattern as parseInt but for floats; null or unparsable text gives 0.
	 */
	private static float parseFloat(String code){
		float result = 0;
		try{
			result = Float.parseFloat(code.trim());
		}
		catch(Exception ex)
		{
			return result;
		}
		return result;
	}
	
	/**
	 * Two requests: the nearest city to the coordinates with cnt=1, then that city's forecast in
	 * metric units. Returns false if a request yields null, the city list is empty, fewer than
	 * five entries come back, or any of the five day slots stays unfilled. Missing keys throw
	 * JSONException to the caller.
	 */
	static boolean GetOpenWeatherMapWeather(Context context) throws JSONException{
		String weatherLocation = "lat="+Double.toString(Weather.curLatitude)+"&lon="+Double.toString(Weather.curLongitute);
		 String requestUrl = "http://openweathermap.org/data/2.0/find/city?"+weatherLocation+"&cnt=1";
		JSONObject json = getJSONfromURL(requestUrl);
		if (json==null){
			return false;
		}
		else{
		    JSONArray jsoncityIDS = json.getJSONArray("list");
			if (jsoncityIDS.length()<1){
				return false;
			}
			
			JSONObject jsoncity = jsoncityIDS.getJSONObject(0);
			
			String cityID = jsoncity.getString("id");
			
			 
			json = getJSONfromURL("http://openweathermap.org/data/2.0/forecast/city/"+cityID+"?type=json&units=metric");
			if (json==null){
				return false;
			}
		    JSONObject jsoncityname = json.getJSONObject("city");
			
			 curCity = jsoncityname.getString("name");
			 // The forecast's city object is read only for name and country code, so the country
			 // name is cleared rather than left from another source.
			 curCountryName="";
			 curCountryCode = jsoncityname.getString("country");

			
			 JSONArray weatherlist = json.getJSONArray("list");
			 int wetherlistLen = weatherlist.length();
			 
			 // Checked before the old days are discarded, so an early false here leaves the
			 // previous forecast in place.
			 if (wetherlistLen < 5)
				{
					return false;
				}
			 
			 	try{
			 		if (Weather.days!=null){
			        	for (int i=0;i<Weather.days.length;i++)
			        		Weather.days[i].RecycleBitmap();
			        }
			        Weather.days=null;
			        
			 		}
			        catch(Exception ex8){
			        }
			 
			 // Five slots filled by how many days ahead each entry is; any slot still null makes
			 // the method return false at the end.
			 days = new DayProperties[5];
			 for (int i=0;i<days.length;i++)
				 days[i]=null;
			 // forecasts come in 3h steps; take the 14:00-17:00 entry of each of the next five days
			 
			 long currentTime = System.currentTimeMillis();
			 Calendar calendar;
			 int hour, day;
			 for (int i=0;i<weatherlist.length();i++){
				 JSONObject curweather = weatherlist.getJSONObject(i);

				 // dt is in seconds since the epoch, so it is multiplied by 1000. The hour then
				 // comes from a Calendar in the device's default time zone.
				 long time = curweather.getLong("dt")*1000;
				 calendar = Calendar.getInstance();
				 calendar.setTimeInMillis(time);
				 hour = calendar.get(Calendar.HOUR_OF_DAY);
				 
				
				 // Hours 14 through 17 inclusive. If two entries on the same day match, for
				 // example 14:00 and 17:00, the later one in the list overwrites the earlier.
				 if (hour>=14 && hour<=17)
				 {
					 // Integer division by 86,400,000 counts whole 24-hour periods from now, not
					 // calendar days. At 10:00, tomorrow 15:00 is 29 h ahead and gives 1, while
					 // today 15:00 gives 0. Division truncates toward zero, so an entry up to 24 h
					 // in the past also gives 0.
					 day = (int) ((time-currentTime)/(24*3600*1000));
					 if (day<0 || day>=5)
						 continue;
					 days[day] = new DayProperties();
					 
					days[day].cal=calendar;
					 
					JSONObject wind = curweather.getJSONObject("wind");
					// metric wind comes in m/s; km/h as from the other sources
					days[day].windSpeed = (float) (parseFloat(wind.getString("speed")) * 3.6);
					
					JSONObject temp = curweather.getJSONObject("main");
					
					days[day].Humidity = parseFloat(temp.getString("humidity"));
					
					// Cast to int before any conversion, so 21.7 becomes 21.
					int temp_min = (int) parseFloat(temp.getString("temp_min"));
					int temp_max = (int) parseFloat(temp.getString("temp_max"));
					
					// Converted after truncation: 21 becomes 9*21/5+32 = 69.8, stored as 69.
					if (Weather.prfTemperatureinCelsius==false)
					{
						temp_min=Celsius2Farengheit(temp_min);
						temp_max=Celsius2Farengheit(temp_max);
					}
					
					days[day].tempLow=Integer.toString(temp_min);
					days[day].tempHigh=Integer.toString(temp_max);
					
					JSONArray ico = curweather.getJSONArray("weather");
					JSONObject codeJSONObject = ico.getJSONObject(0);
					// The condition id of the first weather entry; an id with no case in the
					// mapping leaves the fresh DayProperties values.
					int code = codeJSONObject.getInt("id");
					
					 DayProperties cond = FillDayPropertiesByOPenWeatherMapCode(code);
					days[day].isClouds = cond.isClouds;
					days[day].isRaining = cond.isRaining;
					days[day].isSnow = cond.isSnow;
					days[day].isLightning = cond.isLightning;
				 }
			 }
			
			 // A day with no 14:00–17:00 entry in range fails the whole source, so the worker will
			 // not stamp or save this result.
			 for (int i=0;i<days.length;i++ ){
				 if (days[i]==null){
						  return false;
					  }
			 }
			
			 return true;
			 
		}
		 
	}

	
	/**
	 * Maps an OpenWeatherMap condition id to a lightning flag and SD_ levels. By the cases below:
	 * 2xx set lightning, 3xx and 5xx rain, 6xx snow, 7xx clouds only, 800 clear, 801–803 little
	 * cloud, 804 big cloud, and 900–902 and 906 big cloud with little rain. Any other id returns a
	 * new DayProperties untouched.
	 */
	private static DayProperties FillDayPropertiesByOPenWeatherMapCode(int code) {
		DayProperties dp = new DayProperties();
		switch (code) {
		case 200:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 201:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 202:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 210:
			dp.isLightning = true;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 211:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 212:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 221:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 230:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 231:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 232:
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 300:
		case 301:
		case 310:
		case 500:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 302:
		case 311:
		case 501:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 312:
		case 321:
		case 502:
		case 503:
		case 504:
		case 520:
		case 521:
		case 522:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 511:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_LITTLE;
			break;
		case 600:
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_LITTLE;
			break;
		case 601:
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
			break;
		case 602:
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
			break;
		case 611:
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 621:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_BIG;
			break;
		case 701:
		case 711:
		case 721:
		case 731:
		case 741:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 800:
			dp.isLightning = false;
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 801:
		case 802:
		case 803:
			dp.isLightning = false;
			dp.isClouds = SD_LITTLE;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 804:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 900:
		case 901:
		case 902:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 906:
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		}
		return dp;
	}

	/**
	 * Computes in float, then truncates toward zero: 0 gives 32, -1 gives 30.2 and so 30, and -20
	 * gives -4.
	 */
	private static int Celsius2Farengheit(float temp) {
		return (int) (9*temp/5 + 32);
		
	}

	/**
	 * One request combines geolookup, current conditions, a ten-day forecast and astronomy, using
	 * a randomly picked key. It fills names, sun times, moon, current values and days, loading a
	 * bitmap for each day. On success it broadcasts the UPDATE_UI intent. A missing key throws
	 * JSONException, leaving any fields already written.
	 */
	static boolean GetWunderGroundWeather(Context context) throws JSONException{
		String forecastQuery = "forecast10day/astronomy/";
		String weatherLocation = Double.toString(Weather.curLatitude)+","+Double.toString(Weather.curLongitute);
		 String requestUrl = "http://api.wunderground.com/api/" + GetWundergorundKey() + "/geolookup/conditions/" + forecastQuery + "q/" + weatherLocation + ".json";
		JSONObject json = getJSONfromURL(requestUrl);
		if (json==null)
		{
			return false;
		}

		JSONObject location = json.getJSONObject("location");
		String _city = location.getString("city");
		String _country = location.getString("country_name");
		String _country_code = location.getString("country_iso3166");
		 // Names are written before the rest of the response is checked, so they stay even if a
		 // later key is missing.
		 Weather.curCity=_city;
		 Weather.curCountryCode=_country_code;
		 Weather.curCountryName=_country;
		 
		JSONObject current = json.getJSONObject("current_observation");
	        JSONObject moon = json.getJSONObject("moon_phase");
	        
	        
	        JSONObject sunrise = moon.getJSONObject("sunrise");
	        Weather.sunriseH = sunrise.getInt("hour");
	        Weather.sunriseM = sunrise.getInt("minute");
	        

	        JSONObject sunset = moon.getJSONObject("sunset");
	        Weather.sunsetH = sunset.getInt("hour");
	        Weather.sunsetM = sunset.getInt("minute");
	        
	        

	        Weather.moonPercentIlluminated = moon.getInt("percentIlluminated");
	        Weather.ageOfMoon = moon.getInt("ageOfMoon");
	        // Checked right after assignment, so times out of range or out of order fall back to
	        // 6:00 and 22:00 before anything else uses them.
	        CheckSunriseSunsetTimes();
	        
	        
	        if (Weather.prfTemperatureinCelsius){
	           Weather.currentTemp = current.getString("temp_c");
	        }
	        else{
	           Weather.currentTemp = current.getString("temp_f");
	        }

	        
	        // Already in km/h, so no conversion is needed to match the other sources.
	        String value = current.getString("wind_kph");
	        Weather.windSpeed = parseFloat(value);
	        
	        
	        // The percent sign is stripped before parsing, so "65%" becomes 65.
	        value = current.getString("relative_humidity");
	        if (value.endsWith("%")) {
	            value = value.replaceAll("%", "");
	        }
	        
	       Weather.curHumidity =  parseFloat(value);
	        
	        current.getString("weather");
	        
	        
	        // Get the forecask JSON object
	        JSONObject forecast = json.getJSONObject("forecast");
	        JSONArray forecastday = forecast.getJSONObject("simpleforecast").getJSONArray("forecastday");
	        
	       
	        
	        // The current observation's icon name sets the right-now condition fields, separately
	        // from the per-day icons below.
	        String _icon = current.getString("icon");
			DayProperties _dp = Weather.FillDayPropertiesWundrgroundIco(_icon);
			Weather.isClouds = _dp.isClouds;
			Weather.isRaining = _dp.isRaining;
			Weather.isSnow = _dp.isSnow;
			Weather.isLightning = _dp.isLightning;
	        
			
	        // Any exception while recycling is ignored, so the new forecast still replaces the old
	        // one.
	        try{
	        	if (Weather.days!=null){
		        	for (int i=0;i<Weather.days.length;i++)
		        		Weather.days[i].RecycleBitmap();
		        }
		        
		        }
		        catch(Exception ex8){
		        }
	        
	        int dayscount =  forecastday.length();
	        // Fewer than two forecast days counts as failure, so the worker moves on to
	        // OpenWeatherMap.
	        Weather.days = new DayProperties[dayscount];
	        
	        if (dayscount<2){
	        	return false;
	        }
	        // Dates are computed locally as today plus i days, rather than read from the feed.
	        int addDays = 0;
	        for (int i = 0; i < dayscount; i++) {
	             Weather.days[i] = new DayProperties();
	            JSONObject day = forecastday.getJSONObject(i);
	            day.getJSONObject("date");
	            JSONObject avewind = day.getJSONObject("avewind");



	           Weather.days[i].windSpeed = parseFloat(avewind.getString("kph"));
	           // icon_url is assigned before GenereteBitmapFromURL is called on the same day
	           // object.
	           Weather.days[i].icon_url =  day.getString("icon_url");
	            Weather.days[i].GenereteBitmapFromURL();
	            
	            
	           Weather.days[i].Humidity = parseFloat(day.getString("avehumidity"));

	            _icon = day.getString("icon");
	            // Each day's icon name goes through the same mapping as the current icon.
	            _dp = Weather.FillDayPropertiesWundrgroundIco(_icon);
	            
	            
	             Weather.days[i].isClouds = _dp.isClouds;
	             Weather.days[i].isRaining = _dp.isRaining;
	             Weather.days[i].isSnow = _dp.isSnow;
	             Weather.days[i].isLightning = _dp.isLightning;
	             
	             Weather.days[i].cal = Calendar.getInstance();
	             Weather.days[i].cal.add(Calendar.DAY_OF_YEAR, addDays);
	             addDays++;
	             

	            // Get Tempetature from JSON
	            if (Weather.prfTemperatureinCelsius){
	            Weather.days[i].tempLow = day.getJSONObject("low").getString("celsius");
	            }
	            else{
	                Weather.days[i].tempLow = day.getJSONObject("low").getString("fahrenheit");
	            }

	            if (Weather.prfTemperatureinCelsius){
	            Weather.days[i].tempHigh = day.getJSONObject("high").getString("celsius");
	            }
	            else{
	                Weather.days[i].tempHigh = day.getJSONObject("high").getString("fahrenheit");
	            }

	        }
	        // The success path here sends this broadcast; the other sources in this file do not.
	        Intent intent = new Intent("melmevio.weather.android.UPDATE_UI");
	        context.sendBroadcast(intent);
	        return true;
	}
	/**
	 * Pool of 51 key strings; GetWundergorundKey picks one for each request.
	 */
	public static final String[] WUNDERGROUNDKEYS = {"YOUR_WUNDERGROUND_KEY_01","YOUR_WUNDERGROUND_KEY_02","YOUR_WUNDERGROUND_KEY_03","YOUR_WUNDERGROUND_KEY_04","YOUR_WUNDERGROUND_KEY_05","YOUR_WUNDERGROUND_KEY_06","YOUR_WUNDERGROUND_KEY_07","YOUR_WUNDERGROUND_KEY_08","YOUR_WUNDERGROUND_KEY_09","YOUR_WUNDERGROUND_KEY_10","YOUR_WUNDERGROUND_KEY_11","YOUR_WUNDERGROUND_KEY_12","YOUR_WUNDERGROUND_KEY_13","YOUR_WUNDERGROUND_KEY_14","YOUR_WUNDERGROUND_KEY_15","YOUR_WUNDERGROUND_KEY_16","YOUR_WUNDERGROUND_KEY_17","YOUR_WUNDERGROUND_KEY_18","YOUR_WUNDERGROUND_KEY_19","YOUR_WUNDERGROUND_KEY_20","YOUR_WUNDERGROUND_KEY_21","YOUR_WUNDERGROUND_KEY_22","YOUR_WUNDERGROUND_KEY_23","YOUR_WUNDERGROUND_KEY_24","YOUR_WUNDERGROUND_KEY_25","YOUR_WUNDERGROUND_KEY_26","YOUR_WUNDERGROUND_KEY_27","YOUR_WUNDERGROUND_KEY_28","YOUR_WUNDERGROUND_KEY_29","YOUR_WUNDERGROUND_KEY_30","YOUR_WUNDERGROUND_KEY_31","YOUR_WUNDERGROUND_KEY_32","YOUR_WUNDERGROUND_KEY_33","YOUR_WUNDERGROUND_KEY_34","YOUR_WUNDERGROUND_KEY_35","YOUR_WUNDERGROUND_KEY_36","YOUR_WUNDERGROUND_KEY_37","YOUR_WUNDERGROUND_KEY_38","YOUR_WUNDERGROUND_KEY_39","YOUR_WUNDERGROUND_KEY_40","YOUR_WUNDERGROUND_KEY_41","YOUR_WUNDERGROUND_KEY_42","YOUR_WUNDERGROUND_KEY_43","YOUR_WUNDERGROUND_KEY_44","YOUR_WUNDERGROUND_KEY_45","YOUR_WUNDERGROUND_KEY_46","YOUR_WUNDERGROUND_KEY_47","YOUR_WUNDERGROUND_KEY_48","YOUR_WUNDERGROUND_KEY_49","YOUR_WUNDERGROUND_KEY_50","YOUR_WUNDERGROUND_KEY_51"};
	/**
	 * nextInt(length) gives an index from 0 to 50, each equally likely.
	 */
	private static String GetWundergorundKey() {
		return WUNDERGROUNDKEYS[rand.nextInt(WUNDERGROUNDKEYS.length)];
	}

	/**
	 * Returns null if any stage fails: the request, reading, or JSON parsing. Callers must check
	 * for null. The request is sent as POST, and the body is decoded as UTF-8.
	 */
	static JSONObject getJSONfromURL(String url){

        //initialize
        InputStream is = null;
        String result = "";
        
        JSONObject jArray = null;

        //http post
        try{
                DefaultHttpClient httpclient = new DefaultHttpClient();
                HttpPost httppost = new HttpPost(url);
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                is = entity.getContent();

        }catch(Exception e){
        }

        //convert response to string
        try{
                // Reads line by line and joins the lines with "\n". If the request above failed,
                // is is still null, the read throws and is caught, and the later parse fails, so
                // null is returned.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                }
                result=sb.toString();
        }catch(Exception e){
        }finally{
                // Closes the stream on every path; a null stream's exception is ignored.
                try{ is.close(); }catch(Exception e){}
        }

        //try parse the string to a JSON object
        try{
                // The JSON parse is the last stage; it is the only step whose success makes the
                // return value non-null.
                jArray = new JSONObject(result);
               
        }catch(Exception e){
        }

        return jArray;
}
	
	/**
	 * An hour outside 0..23, a minute outside 0..59, or a sunrise not before sunset puts both
	 * times back to the defaults used everywhere else (6:00 and 22:00).
	 */
	public static void CheckSunriseSunsetTimes(){
		// Minutes since midnight are compared. Sunrise 7:30 (450) against sunset 7:15 (435) resets
		// both times; 6:41 against 19:45 (1185) passes.
		if (sunriseH < 0 || sunriseH > 23 || sunriseM < 0 || sunriseM > 59 ||
				sunsetH < 0 || sunsetH > 23 || sunsetM < 0 || sunsetM > 59 ||
				sunriseH * 60 + sunriseM >= sunsetH * 60 + sunsetM) {
			sunriseH = 6;
			sunriseM = 0;
			sunsetH = 22;
			sunsetM = 0;
		}
	}
	
	/**
	 * Maps a Wunderground icon name to a lightning flag and SD_ levels. A null name returns a new
	 * DayProperties untouched, and so does any name that no block matches. The checks are separate
	 * ifs, but the names differ, so at most one block applies.
	 */
	public static DayProperties FillDayPropertiesWundrgroundIco(String code){
		DayProperties dp = new DayProperties();
		
		if (code==null){
			return dp;
		}
		else{
			if (code=="")
				return null;
		}
		if (code.equals("chanceflurries")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_LITTLE;
		}
		if (code.equals("chancerain")){
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
		}
		if (code.equals("chancesleet")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}
		if (code.equals("chancesnow")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_LITTLE;
		}
		if (code.equals("chancetstorms")){
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}
		// "mostlysunny" gets the same all-clear levels as "clear".
		if (code.equals("clear") || code.equals("mostlysunny")){
			dp.isLightning = false;
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}
		if (code.equals("flurries") || code.equals("snow")){
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
		}
		if (code.equals("fog") || code.equals("hazy") ||
				code.equals("mostlycloudy")){
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}
		if (code.equals("partlycloudy") || code.equals("partlysunny")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}
		if (code.equals("sleet")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
		}
		if (code.equals("rain")){
			dp.isLightning = false;
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
		}
		if (code.equals("tstorms")){
			dp.isLightning = true;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
		}
		if (code.equals("cloudy")){
			dp.isLightning = false;
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
		}



		
		return dp;
	}
	/**
	 * Maps a Yahoo condition code from 0 to 47 to a lightning flag and SD_ levels. Any other
	 * value, such as the 3200 fallback from parseCode, returns a new DayProperties untouched.
	 */
	public static DayProperties FillDayPropertiesByYahooCode(int code)
	{
		DayProperties dp = new DayProperties ();
		switch (code){
			case 0: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 1: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 2: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 3: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 4: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 5: 
			dp.isLightning = false;	
			dp.isClouds = SD_LITTLE;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_LITTLE;
			break;
		case 6: 
			dp.isLightning = false;	
			dp.isClouds = SD_LITTLE;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_LITTLE;
			break;
		case 7: 
			dp.isLightning = false;	
			dp.isClouds = SD_LITTLE;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_MEDIUM;
			break;
		case 8: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_LITTLE;
			break;
		case 9: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_NO;
			break;
		case 10: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_LITTLE;
			break;
		case 11: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 12: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 13: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_BIG;
			break;
		case 14: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
			break;
		case 15: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
			break;
		case 16: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_MEDIUM;
			break;
		case 17: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 18: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_LITTLE;
			dp.isSnow=SD_LITTLE;
			break;
		case 19: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 20: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		
		case 21: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 22: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 23: 
			dp.isLightning = false;	
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 24: 
			dp.isLightning = false;	
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 25: 
			dp.isLightning = false;	
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 26: 
		case 27:
		case 28:
		case 29: 
		case 30: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 31: 
		case 32: 
		case 33: 
		case 34: 
			dp.isLightning = false;	
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
			
			
		case 35: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_MEDIUM;
			dp.isSnow=SD_NO;
			break;
		case 36: 
			dp.isLightning = false;	
			dp.isClouds = SD_NO;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		case 37: 
		case 38: 
		case 39: 
		case 40: 
		case 45: 
		case 47: 
			dp.isLightning = true;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_BIG;
			dp.isSnow=SD_NO;
			break;
		case 41: 
		case 42: 
		case 43: 
		case 46: 
			dp.isLightning = false;	
			dp.isClouds = SD_MEDIUM;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_BIG;
			break;
		case 44: 
			dp.isLightning = false;	
			dp.isClouds = SD_BIG;
			dp.isRaining = SD_NO;
			dp.isSnow=SD_NO;
			break;
		}
		return dp;
		
	}
	
	
    /**
     * Builds four boundaries for today: sunrise minus 2 h, sunrise, sunset, and sunset plus 2 h.
     * Three half-open ranges between them give morning, day and evening; any other time is night.
     * With 6:00 and 22:00: 04:00–05:59 is morning, 06:00–21:59 day, 22:00–23:59 evening and
     * 00:00–03:59 night.
     */
    public static int GetPeriodOfDay(){
		// Returned whenever none of the three ranges below matches.
		int curPeriodOfDay = NIGHT_BEGIN;

		Calendar calCur = Calendar.getInstance();
		
		// Only hour and minute are set, so seconds and milliseconds come from the current time,
		// and boundaries line up with calCur to the second.
		Calendar calMorningBeg =  Calendar.getInstance();
		calMorningBeg.set(Calendar.HOUR_OF_DAY, sunriseH);
		calMorningBeg.set(Calendar.MINUTE, sunriseM);
		// Adding -2 hours rolls back past midnight when sunrise is before 2:00, so morning then
		// starts on the previous day.
		calMorningBeg.add(Calendar.HOUR_OF_DAY, -2);
		
		Calendar calDayBeg =  Calendar.getInstance();
		calDayBeg.set(Calendar.HOUR_OF_DAY, sunriseH);
		calDayBeg.set(Calendar.MINUTE, sunriseM);
		
		Calendar calNightBeg = Calendar.getInstance();
		calNightBeg.set(Calendar.HOUR_OF_DAY, sunsetH);
		calNightBeg.set(Calendar.MINUTE, sunsetM);
		// With sunset at 22:00 this rolls to 00:00 tomorrow, so evening lasts until midnight.
		calNightBeg.add(Calendar.HOUR_OF_DAY, 2);
		
		
		Calendar calEveningBeg = Calendar.getInstance();
		calEveningBeg.set(Calendar.HOUR_OF_DAY, sunsetH);
		calEveningBeg.set(Calendar.MINUTE, sunsetM);
	
			
		
		// compareTo != -1 means at or after the start, so each range includes its start and
		// excludes its end.
		if (calCur.before(calDayBeg) && calCur.compareTo(calMorningBeg) != -1)
			curPeriodOfDay = MORNING_BEGIN;
	
		// The ranges do not overlap when sunrise is before sunset, which CheckSunriseSunsetTimes
		// enforces after each source.
		if (calCur.before(calEveningBeg) && calCur.compareTo(calDayBeg) != -1)
			curPeriodOfDay = DAY_BEGIN;
		
		if (calCur.before(calNightBeg) && calCur.compareTo(calEveningBeg) != -1)
			curPeriodOfDay = EVENING_BEGIN;
		
		return curPeriodOfDay;
	}
	
		

	/**
	 * SAX handler for the place lookup. It stores the text of woeid and city elements; each
	 * characters call replaces the stored value instead of appending to it.
	 */
	static class YahooPlacefinderHandler extends DefaultHandler {
    	boolean gatheringWoeId = false;
    	boolean gatheringCity = false;
        String woeId = "";
        String city = "";
        public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                if (localName.equals("woeid")){
                	gatheringWoeId = true;
                }else
                if (localName.equals("city")){
                	gatheringCity = true;
                }
              
        }
        public void endElement(String uri, String localName, String qName)
                        throws SAXException {
            if (localName.equals("woeid")){
            	gatheringWoeId = false;
            }else
            if (localName.equals("city")){
            	gatheringCity = false;
            }
        }
        /**
         * The woeid flag is tested first, so text inside a woeid element never goes to city.
         */
        public void characters(char[] ch, int start, int length)
                        throws SAXException {
        	if (gatheringWoeId){
        		woeId=new String(ch, start, length);
        	}
        	else
            if (gatheringCity){
            	city=new String(ch, start, length);
            }
            
        }
        public String getCity() {
                return city;
        }
        public String getWoeId() {
            return woeId;
    	}
	}
	
	/**
	 * SAX handler for the forecast feed. It writes current humidity, wind, sun times, temperature
	 * and condition levels straight into Weather while it parses, and collects one DayProperties
	 * per forecast element in the order they appear.
	 */
	static class YahooWeatherHandler extends DefaultHandler {
		String text = "";
		/**
		 * 3200 until a condition element is parsed, matching the parseCode fallback.
		 */
		int code = 3200;
		String temp = "";
		String date_string = "";
		int addDays=0;
		/**
		 * Set by the units element; it only affects a wind element that comes after it.
		 */
		boolean speedInMiles=false;

		
		
		List<DayProperties> forecasts;
        public YahooWeatherHandler() {
                forecasts = new ArrayList<DayProperties>();
        }
        public void startElement(String uri, String localName, String qName,Attributes attributes) throws SAXException {
        	if (localName.equals("atmosphere")){
                String humidityStr = attributes.getValue("humidity");
                // The percent sign is stripped before parsing, as in the Wunderground path.
                if (humidityStr.endsWith("%")) {
                	humidityStr = humidityStr.replaceAll("%", "");
                }
                Weather.curHumidity = parseFloat(humidityStr);
        	}
        	
        	if (localName.equals("wind")){
        		String speedStr =  attributes.getValue("speed");
        		// Reset first, so an unparsable speed leaves 0 instead of the previous source's
        		// value.
        		Weather.windSpeed=0;
        		try{
        			Weather.windSpeed = Float.parseFloat(speedStr);
        		}
        		catch(Exception ex){
        			
        		}
        	}
        	
        	if (localName.equals("units")){
        		String speedUnitsSting = attributes.getValue("speed");
        		if (speedUnitsSting.equals("mph"))
        			speedInMiles = true;
        	}
        	
                if (localName.equals("astronomy")) {
                	
                	String _sunrise_str = attributes.getValue("sunrise");
                	try{
                		int index, index1;
                		
                		//assume that 12h format: 11:09 pm or 9:41 am
                		_sunrise_str.trim();
                		// The hour is the text before ':' and the minutes lie between ':' and the
                		// first space: "6:41 am" gives 6 and 41. The hour is kept as written.
                		index =_sunrise_str.indexOf(":");                		
                		Weather.sunriseH = parseInt(_sunrise_str.substring(0, index));
                		index1 = _sunrise_str.indexOf(" ");
                		Weather.sunriseM =parseInt(_sunrise_str.substring(index+1, index1));
                		                		

                	}
                	catch(Exception ex){
                	}
                	
                	String _sunset_str = attributes.getValue("sunset");
                	try{
                		int index, index1;
                		
                		//assume that 12h format: 11:09 pm or 9:41 am
                		_sunset_str.trim();
                		index =_sunset_str.indexOf(":");                		
                		Weather.sunsetH = parseInt(_sunset_str.substring(0, index));
                		index1 = _sunset_str.indexOf(" ");
                		Weather.sunsetM =parseInt(_sunset_str.substring(index+1, index1));
                		// A "pm" sunset gets 12 added: "7:45 pm" becomes 19:45.
                		if (_sunset_str.endsWith("pm"))
                			Weather.sunsetH=Weather.sunsetH+12;

                	}
                	catch(Exception ex){
                	}
                	
                	
                	// Runs after both times are parsed, so a sunrise not before sunset falls back
                	// to 6:00 and 22:00.
                	CheckSunriseSunsetTimes();
                }
                else
                if (localName.equals("condition")) {
                    text = attributes.getValue("text");
                    // A missing or non-numeric code becomes 3200, which maps to no conditions.
                    code = parseCode(attributes.getValue("code"));
                    
                    
                    DayProperties condProps = FillDayPropertiesByYahooCode(code);
                    Weather.isClouds = condProps.isClouds;
					Weather.isRaining = condProps.isRaining;
					Weather.isSnow = condProps.isSnow;
					Weather.isLightning = condProps.isLightning;
                    
                    temp = attributes.getValue("temp");
                    Weather.currentTemp = temp;
                    date_string = attributes.getValue("date");
                  }
                  else
                  if (localName.equals("forecast")){
                        DayProperties fc = new DayProperties();
                        fc.tempLow = attributes.getValue("low");
                        fc.tempHigh = attributes.getValue("high");
                        fc.cal = Calendar.getInstance();
                        // Forecast dates are today plus the element's position, so the first
                        // forecast is today.
                        fc.cal.add(Calendar.DAY_OF_YEAR, addDays);
                        addDays++;
                        
                        int _code = parseCode(attributes.getValue("code"));
                        
                        DayProperties forecastProps = FillDayPropertiesByYahooCode(_code);
                        fc.isClouds = forecastProps.isClouds;
						fc.isRaining = forecastProps.isRaining;
						fc.isSnow = forecastProps.isSnow;
						fc.isLightning = forecastProps.isLightning;
						
                        
                        // Forecast elements carry no humidity or wind, so each day copies the
                        // current values read from the atmosphere and wind elements earlier in the
                        // same feed, the wind already in kph.
                        fc.Humidity = Weather.curHumidity;
                        // These copies depend on the atmosphere and wind elements coming before
                        // the forecasts in the feed; otherwise a forecast gets whatever values
                        // were there before.
                        fc.windSpeed = Weather.windSpeed;
                        
                        
                        forecasts.add(fc);

                        
                  }
                  // Runs after the wind branch above has stored the speed, so an mph value becomes
                  // km/h: 10 mph gives 16.09. It requires units to come before wind in the feed.
                  if (speedInMiles && localName.equals("wind"))//convert to kph
                  	Weather.windSpeed*=1.609344f;
          }
          public int getCode() {
                  return code;
          }
          public String getTemp() {
                  return temp;
          }
          public String getText() {
                  return text;
          }
          public List<DayProperties> getForecasts(){
              return forecasts;
          }
}
	
	
	/**
	 * SAX handler that keeps the text of the sunrise and sunset elements. Its getters read the
	 * hour from characters 0–2 and the minute from characters 3–5, so "07:05" gives 7 and 5. A
	 * getter that finds no text or no number returns its default and sets waserror, so the flag
	 * means something only after the getters have run.
	 */
	static class EarthtoolsHandler extends DefaultHandler {
    	boolean gatheringmorning = false;
    	boolean gatheringevening = false;
  	    boolean waserror = false;
        String sunset = "";
        String sunrise = "";
        public void startElement(String uri, String localName, String qName,
                        Attributes attributes) throws SAXException {
                if (localName.equals("sunrise")){
                	gatheringmorning = true;
                }else
                if (localName.equals("sunset")){
                	gatheringevening = true;
                }
              
        }
        public void endElement(String uri, String localName, String qName)
                        throws SAXException {
            if (localName.equals("sunrise")){
            	gatheringmorning = false;
            }else
            if (localName.equals("sunset")){
            	gatheringevening = false;
            }
        }
        public void characters(char[] ch, int start, int length)
                        throws SAXException {
        	if (gatheringmorning){
        		sunrise=new String(ch, start, length);
        	}
        	else
            if (gatheringevening){
            	sunset=new String(ch, start, length);
            }
            
        }
        
        public int getsunriseH()
        {
        	int result = 6;
        	// An empty sunrise returns the 6:00 default hour and marks the result as failed.
        	if (sunrise.length()==0){
        		waserror = true;
        		return result;
        	}
        	String t = sunrise.substring(0, 2);
        	try{
        		result=Integer.parseInt(t);
        	}
        	catch(Exception ex){
        		waserror = true;
        	}
        	return result;
        }
        public int getsunriseM()
        {
        	int result = 0;
        	if (sunrise.length()==0){
        		waserror = true;
        		return result;
        	}
        	String t = sunrise.substring(3, 5);
        	try{
        		result=Integer.parseInt(t);
        	}
        	catch(Exception ex){
        		waserror = true;
        	}
        	return result;
        }
        public int getsunsetH()
        {
        	// The default matches the 22:00 fallback used elsewhere in this class.
        	int result = 22;
        	if (sunset.length()==0){
        		waserror = true;
        		return result;
        	}
        	String t = sunset.substring(0, 2);
        	try{
        		result=Integer.parseInt(t);
        	}
        	catch(Exception ex){
        		waserror = true;
        	}
        	return result;
        }
        public int getsunsetM()
        {
        	int result = 0;
        	if (sunset.length()==0){
        		waserror = true;
        		return result;
        	}
        	String t = sunset.substring(3, 5);
        	try{
        		result=Integer.parseInt(t);
        	}
        	catch(Exception ex){
        		waserror = true;
        	}
        	return result;
        }
	}
}
