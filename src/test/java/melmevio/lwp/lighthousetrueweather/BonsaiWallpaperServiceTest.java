/*
 * Runs the wallpaper engine against TestHost's surface on Robolectric's paused main looper, so
 * frames happen only as the test moves the clock. The single test walks the engine's life.
 * Creating the soul starts the location service, and showing draws the first screen's day. A new
 * offset switches to the second day, hiding stops frames, and destroying recycles images and stops
 * the service.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import melmevio.weather.DayProperties;
import melmevio.weather.Weather;

@RunWith(RobolectricTestRunner.class)
public class BonsaiWallpaperServiceTest {

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.setLocalHour(12);
		// A clear day of 3..9 and a -4..1 day that draws snow and clouds.
		Weather.days = new DayProperties[] {
				TestHost.day(0, "3", "9", 0, 0, 0, false), TestHost.day(1, "-4", "1", 2, 0, 2, false)};
	}

	private static void runFor(int millis) {
		// idleFor moves the looper clock forward and runs whatever falls due, including each
		// postDelayed frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	@Test
	public void engineDrawsEachHomeScreensDayWhileVisibleAndFreesOnDestroy() {
		Application app = RuntimeEnvironment.getApplication();
		TestHost.Surface surface = new TestHost.Surface(480, 800);
		BonsaiWallpaperService.BonsaiEngine engine = TestHost.startEngine(surface, 480, 800);
		assertEquals(LocationListenerService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
		engine.onVisibilityChanged(true);
		// 200 ms at 40 ms per frame, plus the frame drawn at once on showing, gives at least 5
		// frames.
		runFor(200);
		assertTrue(surface.frames >= 5);
		String scene = shadowOf(surface.canvas).getDescription();
		assertTrue(scene.contains("drawable/hsky_day"));
		assertTrue(scene.contains("drawable/house_height"));
		// Both water frames show up because all frames so far were drawn onto the one recording
		// canvas.
		assertTrue(scene.contains("drawable/hwater_day00") && scene.contains("drawable/hwater_day01"));
		String text = TestHost.texts(surface.canvas);
		assertTrue(text.contains("3..9 C\n70.0%\n20.0 km/h\n"));
		assertFalse(scene.contains("drawable/sf0"));

		// the second home screen shows the second day: snow and clouds
		engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, -120, 0);
		// A fresh canvas, so the checks below see only frames drawn after the offset change.
		surface.newCanvas(480, 800);
		runFor(100);
		assertTrue(TestHost.texts(surface.canvas).contains("-4..1 C"));
		assertTrue(shadowOf(surface.canvas).getDescription().contains("drawable/sf0"));
		assertTrue(shadowOf(surface.canvas).getDescription().contains("drawable/cl"));

		engine.onVisibilityChanged(false);
		int frames = surface.frames;
		// After hiding, no frame is posted, so 500 ms pass with the count unchanged.
		runFor(500);
		assertEquals(frames, surface.frames);

		engine.onDestroy();
		assertTrue(engine.bonsaiSoul.resRecycled);
		assertEquals(LocationListenerService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}
}
