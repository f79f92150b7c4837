/*
 * Each pass of the loop draws once and then sleeps FRAME_DELAY, so one frame takes drawing time
 * plus 40 ms. The wallpaper engine uses the same FRAME_DELAY for its own frame posts.
 */
package melmevio.lwp.lighthousetrueweather;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Draws the preview's frames: while running it locks the view's canvas, lets the view draw on it,
 * posts it and waits one frame.
 */
public class LoopThread extends Thread {
	// ms between frames, 25 frames a second
	static final long FRAME_DELAY = 40;

	private BonsaiView view;
	/**
	 * volatile, so a setRunning(false) from another thread is seen at the next check. The loop
	 * then ends after finishing the current frame and sleep. A Thread cannot be started twice, so
	 * each new run needs a new LoopThread.
	 */
	private volatile boolean running = false;

	public LoopThread(BonsaiView view)
	{
		this.view = view;
	}

	public void setRunning(boolean run)
	{
		running = run;
	}

	@Override
	public void run()
	{
		while (running)
		{
			SurfaceHolder holder = view.getHolder();
			Canvas c = holder.lockCanvas();
			// A null canvas (no surface yet) draws nothing.
			if (c != null)
			{
				try
				{
					// The view draws straight onto the locked surface canvas.
					view.onDraw(c);
				}
				finally
				{
					holder.unlockCanvasAndPost(c);
				}
			}

			try
			{
				sleep(FRAME_DELAY);
			}
			catch (InterruptedException e) { }
		}
	}
}
