/*
 * Twinkles a fixed number of star bitmaps, each fading in from transparent by one alpha step per
 * Draw. When a star reaches full alpha, it jumps back to transparent at a new random spot within
 * the canvas width and the top cloudHeight pixels. Stars get bitmaps round-robin over the
 * consecutive resource range and keep them. SetParameters re-scatters positions and alphas for new
 * dimensions.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class MbmpStars {

	
	private final int ALPHA_DECREMENT = 1;
	
	



	private Bitmap[] bmps = null;
	private int[] x_coords = null;
	private int[] y_coords = null;
	private int[] alpha = null;
	int cloudHeight;
	int [] imgIndecies = null;
	Random rr = new Random();
	Paint paint = new Paint();

	MbmpStars(Context context, int min_img, int max_img, int count, int cloudHeight, int canvasWidth){


		bmps = new Bitmap[max_img - min_img + 1];
		this.cloudHeight = cloudHeight;

		
		this.x_coords = new int[count];
		this.y_coords = new int[count];
		this.imgIndecies = new int[count];
		this.alpha = new int[count];
		
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;


		for (int i = min_img; i <= max_img; i++)
		{

			bmps[i - min_img] = BitmapFactory.decodeResource(context.getResources(), i,options);


		}

		int curIndex = 0;
		// A count of zero leaves every array empty, so Draw has nothing to draw. cloudHeight and
		// canvasWidth must be positive for nextInt.
		for (int i=0; i< count;i++)
		{
			if (curIndex >= bmps.length) curIndex = 0;
			y_coords[i] = rr.nextInt(cloudHeight);
			x_coords[i] =  rr.nextInt(canvasWidth);
			imgIndecies[i] = curIndex;
			// Random starting alphas in 0..254 stagger the stars so they don't all reset on the
			// same frame. A star starting at 0 is drawn for 255 frames before its first jump.
			alpha[i] = rr.nextInt(255);
			curIndex++;
		}
	}

	public void SetParameters(int cloudHeight, int canvasWidth)
	{
		this.cloudHeight = cloudHeight;
		
		int curIndex = 0;
		for (int i=0; i< this.x_coords.length;i++)
		{
			if (curIndex >= bmps.length) curIndex = 0;
			y_coords[i] = rr.nextInt(cloudHeight);
			x_coords[i] = rr.nextInt(canvasWidth);
			alpha[i] = rr.nextInt(255);
			curIndex++;
		}
	}

	public void Draw(Canvas c){



		if (c == null) return;
	
		for (int i =0; i<this.x_coords.length; i++)
		{

			
		
			// The reset happens before drawing, so a star is never drawn at alpha 255.
			if (alpha[i] >= 255)
			{
				alpha[i] = 0;
				x_coords[i] = rr.nextInt(c.getWidth());
				y_coords[i] = rr.nextInt(cloudHeight);

			}
	
			paint.setAlpha(alpha[i]);
			c.drawBitmap(bmps[imgIndecies[i]],x_coords[i],y_coords[i] ,paint);

			alpha[i]++;
		}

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
