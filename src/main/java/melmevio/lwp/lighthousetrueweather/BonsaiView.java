/*
 * A SurfaceView that hands drawing, touch handling and image reloading to a BonsaiSoul, while a
 * LoopThread follows the surface's lifecycle. surfaceCreated starts the thread, first replacing it
 * with a new one if the old one has terminated, because a Java Thread can be started only once.
 * surfaceDestroyed clears the running flag and then blocks until the thread has ended.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

// ----------------------------------------------------------------------
public class BonsaiView extends SurfaceView {
	private LoopThread loopThread;
	private SurfaceHolder holder;

	BonsaiSoul bonsaiSoul = null;

	public BonsaiView(Context context) 
	{
		super(context);


		bonsaiSoul = new BonsaiSoul(context);

		// create thread only; it's started in surfaceCreated()
		loopThread = new LoopThread(this);


		holder = getHolder();
		holder.addCallback(new SurfaceHolder.Callback() 
		{
			public void surfaceDestroyed(SurfaceHolder holder) 
			{
				boolean retry = true;
				loopThread.setRunning(false);
				// The join is retried until it finishes without interruption, so this callback
				// returns only after the loop thread has stopped.
				while (retry) {
					try {
						loopThread.join();
						retry = false;
					} 
					catch (InterruptedException e) { }
				}
			}


			public void surfaceCreated(SurfaceHolder holder)
			{

				if (loopThread.getState() == Thread.State.TERMINATED)
				{

					loopThread = new LoopThread(BonsaiView.this);

				}
				loopThread.setRunning(true);
				loopThread.start();

			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
			{
				// Any size or format change of the surface marks the images for reloading, which
				// lets them be rebuilt for the new dimensions.
				bonsaiSoul.NeedRealoadImages();
			}
		});
	}

	@Override protected void onDraw(Canvas canvas) 
	{
		bonsaiSoul.DrawOnCanvas(canvas);
	}

	public void ChangeImage()
	{
		bonsaiSoul.NeedRealoadImages();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{

		bonsaiSoul.TouchScreen(event);

		// Returning true consumes each touch, so the view keeps receiving the rest of the gesture
		// after the down event.
		return true;

	}

	public void FreeResources()
	{
		try
		{
			if (bonsaiSoul!=null) bonsaiSoul.FreeResources();
		}
		catch(Exception er){}

	}



}
