/*
 * Robolectric checks of the preview activity. They cover its view's frame loop across surface
 * lifetimes, a touch on the crow, the menu's two actions with and without a matching app, and ads
 * by run count. Each test starts at local noon with one forecast day that draws clouds, so the
 * scene is predictable.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import melmevio.weather.DayProperties;
import melmevio.weather.Weather;

@RunWith(RobolectricTestRunner.class)
public class BonsaiHouseActivityTest {

	@Before
	public void setUp() {
		TestHost.reset();
		TestHost.setLocalHour(12);
		Weather.days = new DayProperties[] {TestHost.day(0, "3", "9", 2, 0, 0, false)};
	}

	/**
	 * Polls every 20 ms for at most 500 tries, about 10 s, because the loop draws on its own
	 * thread. It fails if the frame count never gets there.
	 */
	private static void waitForFrames(TestHost.Surface surface, int frames) throws InterruptedException {
		for (int i = 0; i < 500 && surface.frames < frames; i++) {
			Thread.sleep(20);
		}
		assertTrue(surface.frames >= frames);
	}

	@Test
	public void previewDrawsTheSceneWhileTheSurfaceLives() throws Exception {
		BonsaiHouseActivity activity = Robolectric.setupActivity(BonsaiHouseActivity.class);
		// The view's shadow holds TestHost's surface, whose canvas records draw calls and whose
		// counter counts frames.
		TestHost.SurfaceViewShadow view = Shadow.extract(activity.bonsaiview);
		TestHost.Surface surface = view.surface;
		// Firing the holder callbacks by hand plays the system creating the surface, which starts
		// the view's loop. surfaceDestroyed then stops it before the canvas is read.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
		waitForFrames(surface, 3);
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceDestroyed(surface);
		String scene = shadowOf(surface.canvas).getDescription();
		assertTrue(scene.contains("drawable/hsky_day") && scene.contains("drawable/cl"));
		assertTrue(TestHost.texts(surface.canvas).contains("3..9 C"));

		// a new surface gets a new loop
		int frames = surface.frames;
		// The same surface created again must draw two more frames, which shows a new loop was
		// started.
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceCreated(surface);
		waitForFrames(surface, frames + 2);
		for (SurfaceHolder.Callback callback : surface.getCallbacks()) callback.surfaceDestroyed(surface);

		MbmpCrow crow = activity.bonsaiview.bonsaiSoul.mbmpCrow;
		float speed = crow.CROW_SPEED_X;
		// A touch 2 px inside the crow's position reverses its horizontal speed.
		assertTrue(activity.bonsaiview.dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, crow.crowX + 2, crow.crowY + 2, 0)));
		assertEquals(-speed, crow.CROW_SPEED_X, 0f);
	}

	@Test
	public void menuOpensTheMarketAndTheWallpaperChooser() {
		BonsaiHouseActivity activity = Robolectric.setupActivity(BonsaiHouseActivity.class);
		// The download item opens a market search as a view intent.
		shadowOf(activity).clickMenuItem(BonsaiHouseActivity.IDM_DOWNLOAD_MORE);
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertTrue(market.getDataString().startsWith("market://search"));

		// The wallpaper item starts the live wallpaper chooser, toasts instructions and finishes
		// the activity.
		shadowOf(activity).clickMenuItem(BonsaiHouseActivity.IDM_SETWALLPAPER);
		assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Choose Lighthouse Weather"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuToastsWhenNothingCanOpenIt() {
		// checkActivities(true) makes startActivity throw when no activity resolves an intent.
		// Each item then falls back to its toast, and the activity stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		BonsaiHouseActivity activity = Robolectric.setupActivity(BonsaiHouseActivity.class);
		shadowOf(activity).clickMenuItem(BonsaiHouseActivity.IDM_DOWNLOAD_MORE);
		assertEquals("No markets installed", ShadowToast.getTextOfLatestToast());
		shadowOf(activity).clickMenuItem(BonsaiHouseActivity.IDM_SETWALLPAPER);
		assertEquals("Your device does not support live wallpapers", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void adsOnlyFromTheSecondRunOn() {
		// The first setup records the first run, so there is no ad controller. Clearing
		// wasWriteCount lets the next setup count a second run, which gets one.
		assertNull(Robolectric.setupActivity(BonsaiHouseActivity.class).adController);
		App.wasWriteCount = false;
		assertNotNull(Robolectric.setupActivity(BonsaiHouseActivity.class).adController);
	}
}
