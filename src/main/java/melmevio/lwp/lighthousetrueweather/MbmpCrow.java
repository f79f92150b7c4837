/*
 * Animates one crow that bounces around the sky band, showing the next frame of a consecutive
 * drawable range on each DrawCrow call. DrawCrow moves the bird and turns it at the bounds or at
 * random. ScatterObjects shares the same position and speed fields and reverses the bird when a
 * touch lands on it.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

public class MbmpCrow {


	private Bitmap[] bmps = null;
	int currentCrow = 0;

	

	float CROW_SPEED_X = 5.0f;
	float CROW_SPEED_Y = 5.0f;

	float crowX = 0.0f;
	float crowY = 0.0f;

	int skyHeight = 0;

	Random rr = new Random();

	MbmpCrow(Context context, int min_img, int max_img, int skyHeight){


		this.skyHeight = skyHeight;
		bmps = new Bitmap[max_img - min_img + 1];


		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;

		for (int i = min_img; i <= max_img; i++)
		{

			bmps[i - min_img] = BitmapFactory.decodeResource(context.getResources(), i,options);


		}

	}

	/**
	 * RecycleAll skips null entries and keeps the array, while free also drops the array, after
	 * which ScatterObjects returns early.
	 */
	public void RecycleAll() {
		if (bmps != null) {
			for (int i = 0; i < bmps.length; i++) {
				TryRecycleImage(bmps[i]);
			}
		}
	}

	private void TryRecycleImage(Bitmap bmp) {
		try {
			if (bmp != null) {
				bmp.recycle();
			}
		} catch (Exception e) {

		}
	}
	
	public void ScatterObjects(int x, int y)
	{
		
		if (bmps == null ) return;
		// The hit box uses the first frame's size for all frames. A hit reverses both speeds and
		// then jumps two steps; for example, (200,50) with speed (5,5) becomes (190,40) with speed
		// (-5,-5).
		if ((x >= crowX) && (x <= crowX + bmps[0].getWidth()) && (y <= crowY + bmps[0].getHeight()) && (y >= crowY) )
		{
			CROW_SPEED_X *= -1.0f;
			crowX += CROW_SPEED_X * 2;
			
			CROW_SPEED_Y *= -1.0f;
			crowY += CROW_SPEED_Y * 2;
			
			
		}
		
	}



	public void DrawCrow(Canvas c){

		if (c  == null) return;


		int cWidth = c.getWidth();

		crowX += CROW_SPEED_X;
		crowY += CROW_SPEED_Y;

		// The crow may fly up to 100 px beyond either side or the top before turning, and turns 32
		// px above skyHeight. Past an edge it is always sent back inwards, so a crow that a touch or
		// a random turn pushed further out comes back.
		if ((crowX >= cWidth + 100)||(crowX < -100.0f))
		{
			CROW_SPEED_X = (crowX < -100.0f) ? Math.abs(CROW_SPEED_X) : -Math.abs(CROW_SPEED_X);
		} 

		if ((crowY >= skyHeight - 32)||(crowY < -100.0f))
		{
			CROW_SPEED_Y = (crowY < -100.0f) ? Math.abs(CROW_SPEED_Y) : -Math.abs(CROW_SPEED_Y);
		} 



		// Each axis reverses independently with a 1-in-500 chance per frame, so the flight path
		// wanders.
		if (rr.nextInt(500) == 50) CROW_SPEED_X *= -1.0f;
		if ( rr.nextInt(500) == 50) CROW_SPEED_Y *= -1.0f;

		// The frame index advances before drawing, so with two or more frames the first frame
		// drawn is index 1.
		this.currentCrow++;
		if (this.currentCrow >= this.bmps.length) this.currentCrow = 0;
		c.drawBitmap(bmps[currentCrow],crowX,crowY,null);



	}

	public void free()
	{
		try
		{
			if (bmps != null)
			{
				for (int i =0; i< bmps.length;i++)
				{
					bmps[i].recycle();
				}
			}
			bmps = null;
		}
		catch(Exception e)
		{

		}
	}




}
