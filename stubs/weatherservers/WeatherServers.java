// Stand-in for the three weather servers that Weather's URLs name and that can't be had here:
// Wunderground (api.wunderground.com), OpenWeatherMap (openweathermap.org) and earthtools
// (www.earthtools.org). One JDK HttpServer on 127.0.0.1 port 80 answers the requests that Weather
// sends; stubs/hosts, given to the JVM with -Djdk.net.hosts.file, sends those host names here.
// Nothing is canned: the place is the nearest one of PLACES, sunrise and sunset come from the
// sunrise equation in the place's solar time (longitude / 15 hours), and each day's weather is
// derived from latitude, season and date.
package weatherservers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

public class WeatherServers {
	// A test's own call may switch a source off: it then answers 503.
	public static volatile boolean wunderground = true;
	public static volatile boolean openWeatherMap = true;
	public static volatile boolean earthtools = true;
	// 3-hourly entries in an OpenWeatherMap forecast: six days
	public static volatile int forecastEntries = 48;

	// name, country, ISO code, latitude, longitude, city id
	static final Object[][] PLACES = {
		{"Oslo", "Norway", "NO", 59.91, 10.75, 101},
		{"Reykjavik", "Iceland", "IS", 64.15, -21.94, 102},
		{"London", "United Kingdom", "GB", 51.51, -0.13, 103},
		{"New York", "United States", "US", 40.71, -74.01, 104},
		{"Cairo", "Egypt", "EG", 30.04, 31.24, 105},
		{"Tokyo", "Japan", "JP", 35.69, 139.69, 106},
		{"Singapore", "Singapore", "SG", 1.29, 103.85, 107},
		{"Sydney", "Australia", "AU", -33.87, 151.21, 108},
		{"Buenos Aires", "Argentina", "AR", -34.61, -58.38, 109},
		{"Cape Town", "South Africa", "ZA", -33.92, 18.42, 110},
	};

	// kinds of weather: Wunderground icon, OpenWeatherMap condition id, words, humidity
	static final String[] ICONS = {"clear", "partlycloudy", "cloudy", "rain", "tstorms", "flurries"};
	static final int[] CODES = {800, 802, 804, 501, 211, 601};
	static final String[] WORDS = {"Clear", "Partly Cloudy", "Overcast", "Rain", "Thunderstorm", "Snow"};
	static final int[] HUMIDITY = {45, 60, 72, 88, 82, 90};
	static final long HOUR = 3600 * 1000L;
	static final long DAY = 24 * HOUR;

	private static HttpServer server = null;

	public static synchronized void start() throws IOException {
		if (server != null) return;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		server.createContext("/", WeatherServers::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("Weather servers stand-in on 127.0.0.1:80");
	}

	static void handle(HttpExchange ex) throws IOException {
		ex.getRequestBody().readAllBytes();
		String path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getQuery();
		String[] parts = path.split("/");
		int status = 200;
		String type = "application/json";
		byte[] body;
		try {
			if (path.startsWith("/api/") && path.contains("/q/") && path.endsWith(".json")) {
				String[] latLon = path.substring(path.indexOf("/q/") + 3, path.length() - 5).split(",");
				// The key and feature segments before /q/ are ignored, and every request gets all
				// sections, unlike Wunderground, which checked the key and returned only the
				// features named.
				body = wunderground ? text(wunderground(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]),
						ex.getRequestHeaders().getFirst("Host"))) : null;
			} else if (path.equals("/data/2.0/find/city")) {
				Object[] place = nearest(Double.parseDouble(param(query, "lat")), Double.parseDouble(param(query, "lon")));
				body = openWeatherMap ? text("{\"list\":[{\"id\":" + place[5] + ",\"name\":\"" + place[0] + "\"}]}") : null;
			} else if (path.startsWith("/data/2.0/forecast/city/")) {
				body = openWeatherMap ? text(openWeatherMap(byId(Integer.parseInt(parts[5])))) : null;
			} else if (path.startsWith("/sun/") && parts.length == 8) {
				type = "text/xml";
				// The timezone and daylight-saving segments after day and month are ignored, and
				// the times are solar times, unlike earthtools, which gave them in the requested
				// zone.
				body = earthtools ? text(earthtools(Double.parseDouble(parts[2]), Double.parseDouble(parts[3]),
						Integer.parseInt(parts[4]), Integer.parseInt(parts[5]))) : null;
			} else if (path.startsWith("/icons/") && path.endsWith(".png")) {
				type = "image/png";
				body = icon(path.substring(7, path.length() - 4));
			} else {
				status = 404;
				body = text("not found");
			}
			if (body == null) {
				status = 503;
				body = text("switched off");
			}
		} catch (RuntimeException e) {
			status = 400;
			body = text("bad request: " + e);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static byte[] text(String s) {
		return s.getBytes(StandardCharsets.UTF_8);
	}

	static String param(String query, String name) {
		for (String pair : query.split("&")) {
			if (pair.startsWith(name + "=")) return pair.substring(name.length() + 1);
		}
		throw new IllegalArgumentException("no " + name);
	}

	/**
	 * Only ten cities are known, so any point is named after the nearest of them, where the real
	 * services name the actual place around the coordinates.
	 */
	static Object[] nearest(double lat, double lon) {
		Object[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Object[] place : PLACES) {
			double dLat = Math.toRadians((Double) place[3] - lat);
			double dLon = Math.toRadians((Double) place[4] - lon);
			// haversine, on the unit sphere
			double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians((Double) place[3])) * Math.pow(Math.sin(dLon / 2), 2);
			if (a < bestDistance) {
				bestDistance = a;
				best = place;
			}
		}
		return best;
	}

	static Object[] byId(int id) {
		for (Object[] place : PLACES) {
			if ((Integer) place[5] == id) return place;
		}
		throw new IllegalArgumentException("no city " + id);
	}

	// the place's solar time: UTC shifted by longitude / 15 hours, read in a UTC calendar
	static Calendar solar(long utcMillis, double lon) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(utcMillis + (long) (lon / 15 * HOUR));
		return cal;
	}

	// the day's mean temperature: warm near the equator, cold near the poles, with the seasons
	static double mean(double lat, double lon, int doy) {
		double summer = Math.cos(2 * Math.PI * (doy - 200) / 365.0);
		if (lat < 0) summer = -summer;
		return 30 - 0.4 * Math.abs(lat) + 0.15 * Math.abs(lat) * summer + 3 * Math.sin(doy * 1.7 + lon / 10);
	}

	// the temperature at a solar time: the day's mean, warmest at 15:00
	static double temperature(double lat, double lon, Calendar solarTime) {
		return mean(lat, lon, solarTime.get(Calendar.DAY_OF_YEAR))
				+ 4 * Math.cos(2 * Math.PI * (solarTime.get(Calendar.HOUR_OF_DAY) - 15) / 24.0);
	}

	// kind of weather, index into ICONS: changes from day to day and from place to place
	static int kind(double lat, double lon, int doy) {
		int kind = new int[] {0, 1, 2, 3, 3, 4, 0}[Math.floorMod((int) Math.floor(lat * 3 + lon * 7) + doy * 2, 7)];
		double high = mean(lat, lon, doy) + 4;
		if (kind >= 3 && high <= 1) return 5; // rain and thunder fall as snow in the cold
		if (kind == 4 && high < 12) return 3; // no thunder in the cold
		return kind;
	}

	// in km/h; OpenWeatherMap's metric units give it in m/s
	static int wind(double lat, int doy, int kind) {
		return (int) Math.round(8 + Math.abs(lat) / 4 + kind * 3 + 4 * Math.abs(Math.sin(doy * 2.3 + lat)));
	}

	static int fahrenheit(double celsius) {
		return (int) Math.round(celsius * 9 / 5 + 32);
	}

	// sunrise and sunset in minutes after midnight of the place's solar time, from the sunrise
	// equation; a polar day or night gives times that the app's own check puts back to defaults
	static int[] sun(double lat, int doy) {
		double declination = -23.44 * Math.cos(2 * Math.PI * (doy + 10) / 365.0);
		double cos = -Math.tan(Math.toRadians(lat)) * Math.tan(Math.toRadians(declination));
		double half = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cos)))) / 15 * 60;
		return new int[] {(int) Math.round(720 - half), (int) Math.min(1439, Math.round(720 + half))};
	}

	static String wunderground(double lat, double lon, String host) {
		Object[] place = nearest(lat, lon);
		long now = System.currentTimeMillis();
		Calendar today = solar(now, lon);
		int doy = today.get(Calendar.DAY_OF_YEAR);
		int kind = kind(lat, lon, doy);
		double temp = temperature(lat, lon, today);
		int[] sun = sun(lat, doy);
		// moon age in days since the new moon of 2000-01-06 18:14 UTC
		double age = ((now / (double) DAY - 10962.76) % 29.53 + 29.53) % 29.53;
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Locale.US, "{\"location\":{\"city\":\"%s\",\"country_name\":\"%s\",\"country_iso3166\":\"%s\"},",
				place[0], place[1], place[2]));
		sb.append(String.format(Locale.US, "\"current_observation\":{\"temp_c\":\"%.1f\",\"temp_f\":\"%.1f\",\"wind_kph\":\"%d\","
				+ "\"relative_humidity\":\"%d%%\",\"icon\":\"%s\",\"weather\":\"%s\"},",
				temp, temp * 9 / 5 + 32, wind(lat, doy, kind), HUMIDITY[kind], ICONS[kind], WORDS[kind]));
		sb.append(String.format(Locale.US, "\"moon_phase\":{\"percentIlluminated\":\"%d\",\"ageOfMoon\":\"%d\","
				+ "\"sunrise\":{\"hour\":\"%d\",\"minute\":\"%02d\"},\"sunset\":{\"hour\":\"%d\",\"minute\":\"%02d\"}},",
				Math.round((1 - Math.cos(2 * Math.PI * age / 29.53)) * 50), (int) age, sun[0] / 60, sun[0] % 60, sun[1] / 60, sun[1] % 60));
		sb.append("\"forecast\":{\"simpleforecast\":{\"forecastday\":[");
		for (int i = 0; i < 10; i++) {
			Calendar day = solar(now + i * DAY, lon);
			int d = day.get(Calendar.DAY_OF_YEAR);
			int k = kind(lat, lon, d);
			double low = mean(lat, lon, d) - 4, high = mean(lat, lon, d) + 4;
			sb.append(i == 0 ? "" : ",");
			sb.append(String.format(Locale.US, "{\"date\":{\"day\":%d,\"month\":%d,\"year\":%d},\"avewind\":{\"kph\":\"%d\"},"
					+ "\"icon_url\":\"http://%s/icons/%s.png\",\"avehumidity\":\"%d\",\"icon\":\"%s\","
					+ "\"low\":{\"celsius\":\"%d\",\"fahrenheit\":\"%d\"},\"high\":{\"celsius\":\"%d\",\"fahrenheit\":\"%d\"}}",
					day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.MONTH) + 1, day.get(Calendar.YEAR), wind(lat, d, k),
					host, ICONS[k], HUMIDITY[k] + d % 5, ICONS[k], Math.round(low), fahrenheit(low), Math.round(high), fahrenheit(high)));
		}
		return sb.append("]}}}").toString();
	}

	static String openWeatherMap(Object[] place) {
		double lat = (Double) place[3], lon = (Double) place[4];
		StringBuilder sb = new StringBuilder();
		sb.append(String.format(Locale.US, "{\"city\":{\"id\":%d,\"name\":\"%s\",\"country\":\"%s\"},\"list\":[", place[5], place[0], place[2]));
		// entries every 3 hours of UTC, from the first one after now
		long first = (System.currentTimeMillis() / (3 * HOUR) + 1) * 3 * HOUR;
		for (int i = 0; i < forecastEntries; i++) {
			long dt = first + i * 3 * HOUR;
			Calendar cal = solar(dt, lon);
			int doy = cal.get(Calendar.DAY_OF_YEAR);
			int kind = kind(lat, lon, doy);
			double temp = temperature(lat, lon, cal);
			sb.append(i == 0 ? "" : ",");
			sb.append(String.format(Locale.US, "{\"dt\":%d,\"main\":{\"temp_min\":%.1f,\"temp_max\":%.1f,\"humidity\":%d},"
					+ "\"wind\":{\"speed\":%.1f},\"weather\":[{\"id\":%d,\"main\":\"%s\"}]}",
					dt / 1000, temp - 1, temp + 1, HUMIDITY[kind], wind(lat, doy, kind) / 3.6, CODES[kind], WORDS[kind]));
		}
		return sb.append("]}").toString();
	}

	static String earthtools(double lat, double lon, int day, int month) {
		if (month < 1 || month > 12) throw new IllegalArgumentException("month " + month);
		Calendar cal = solar(System.currentTimeMillis(), lon);
		cal.set(Calendar.MONTH, month - 1);
		cal.set(Calendar.DAY_OF_MONTH, day);
		int[] sun = sun(lat, cal.get(Calendar.DAY_OF_YEAR));
		return String.format(Locale.US, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sun><location><latitude>%s</latitude>"
				+ "<longitude>%s</longitude></location><date><day>%d</day><month>%d</month></date>"
				+ "<morning><sunrise>%02d:%02d:00</sunrise></morning><evening><sunset>%02d:%02d:00</sunset></evening></sun>",
				lat, lon, day, month, sun[0] / 60, sun[0] % 60, sun[1] / 60, sun[1] % 60);
	}

	// a small image in a colour of its own for each icon name
	static byte[] icon(String name) throws IOException {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < 16; x++) {
			for (int y = 0; y < 16; y++) {
				img.setRGB(x, y, rgb);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
