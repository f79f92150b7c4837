/*
 * Runs the live wallpaper end to end against the local weather servers. It sets a GPS fix from the
 * lat and lon system properties (59.91 and 10.75 by default), starts the engine on a 480x800
 * surface and makes it visible. It then steps the main looper until a fetch stamps
 * Weather.lastForecast and prints the place and sun times. Finally it scrolls through five home
 * screens, printing each screen's drawn text and bitmap layers, and shuts the engine down.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.os.Looper;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import melmevio.weather.Weather;
import weatherservers.WeatherServers;

/**
 * The start, not a test (README): runs the live wallpaper the way Android runs it when a user
 * picks it, with the weather servers' stand-in and the device at -Dlat, -Dlon.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperStart {

	@Test
	public void run() throws Exception {
		WeatherServers.start();
		TestHost.setLastFix(Double.parseDouble(System.getProperty("lat", "59.91")),
				Double.parseDouble(System.getProperty("lon", "10.75")));

		TestHost.Surface surface = new TestHost.Surface(480, 800);
		BonsaiWallpaperService.BonsaiEngine engine = TestHost.startEngine(surface, 480, 800);
		engine.onVisibilityChanged(true);
		// The sleep gives the fetch thread time, and idleFor runs the main-looper tasks due within
		// each 50 ms, up to 10 s in all.
		for (int i = 0; i < 200 && Weather.lastForecast == 0; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		System.out.println("Forecast for " + Weather.curLatitude + "," + Weather.curLongitute + ": " + Weather.curCity
				+ ", " + Weather.curCountryName + "; sunrise " + Weather.sunriseH + ":" + Weather.sunriseM
				+ ", sunset " + Weather.sunsetH + ":" + Weather.sunsetM);

		for (int screen = 0; screen < 5; screen++) {
			// The x offsets go 0, 0.25, …, 1 in steps of 0.25, and the pixel offset moves −120 per
			// screen.
			engine.onOffsetsChanged(screen * 0.25f, 0f, 0.25f, 0f, -screen * 120, 0);
			Canvas c = surface.newCanvas(480, 800);
			// One frame delay of looper time lets the engine draw one frame on the fresh canvas.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LoopThread.FRAME_DELAY));
			// the canvas shadow's description, one line per bitmap drawn, counted by drawable
			Map<String, Integer> layers = new LinkedHashMap<String, Integer>();
			for (String line : shadowOf(c).getDescription().split("\n")) {
				// For example, two lines naming drawable/sea count as sea=2.
				if (line.contains("drawable/")) layers.merge(line.replaceAll(".*drawable/(\\w+).*", "$1"), 1, Integer::sum);
			}
			System.out.println("\n=== home screen " + (screen + 1) + " ===\n" + TestHost.texts(c) + "layers: " + layers);
		}
		engine.onVisibilityChanged(false);
		engine.onDestroy();
	}
}
