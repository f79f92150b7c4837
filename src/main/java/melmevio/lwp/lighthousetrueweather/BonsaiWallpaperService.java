/*
 * Runs the scene as a live wallpaper: each engine owns one BonsaiSoul and passes it offsets,
 * touches and surface changes, then draws it on a Handler loop. Showing the engine draws one frame
 * at once, and DrawFrame posts itself again every LoopThread.FRAME_DELAY ms while the visible flag
 * holds. Hiding, losing the surface or destroying clears the flag and drops the pending post,
 * which ends the loop.
 */
package melmevio.lwp.lighthousetrueweather;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

/**
 * The live wallpaper: each engine draws a BonsaiSoul on the home screen while it is visible.
 */
public class BonsaiWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new BonsaiEngine();
	}

	class BonsaiEngine extends Engine {
		/**
		 * Bound to the looper of the thread that builds the engine, so every frame runs on that
		 * thread.
		 */
		private final Handler handler = new Handler();
		/**
		 * Null until onCreate, so every later callback relies on onCreate having run first.
		 */
		BonsaiSoul bonsaiSoul = null;
		private boolean visible = false;

		private final Runnable drawRunner = new Runnable() {
			public void run() {
				DrawFrame();
			}
		};

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
			// Without this the engine gets no onTouchEvent calls and the soul never sees touches.
			setTouchEventsEnabled(true);
			bonsaiSoul = new BonsaiSoul(BonsaiWallpaperService.this);
		}

		@Override
		public void onDestroy() {
			// The flag and the pending post are cleared before the soul frees its resources, so no
			// later frame draws with freed images.
			visible = false;
			handler.removeCallbacks(drawRunner);
			bonsaiSoul.FreeResources();
			super.onDestroy();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// DrawFrame reads this flag to decide whether to post the next frame.
			this.visible = visible;
			if (visible) {
				DrawFrame();
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			// Hands each surface change to the soul as a request to reload its images.
			bonsaiSoul.NeedRealoadImages();
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
			visible = false;
			handler.removeCallbacks(drawRunner);
		}

		@Override
		public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
			bonsaiSoul.onOffsetsChanged(xOffset, yOffset, xStep, yStep, xPixels, yPixels);
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			// The soul sees the touch before the framework's default handling.
			bonsaiSoul.TouchScreen(event);
			super.onTouchEvent(event);
		}

		void DrawFrame() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();
			// A null canvas (no surface) draws nothing.
			if (c != null) {
				try {
					bonsaiSoul.DrawOnCanvas(c);
				} finally {
					// Posting in finally releases the canvas even if drawing throws; a canvas left
					// locked would block later locks.
					holder.unlockCanvasAndPost(c);
				}
			}

			// Dropping any waiting post first keeps at most one frame queued, even when
			// onVisibilityChanged(true) calls DrawFrame while a post is pending.
			handler.removeCallbacks(drawRunner);
			if (visible) {
				handler.postDelayed(drawRunner, LoopThread.FRAME_DELAY);
			}
		}
	}
}
