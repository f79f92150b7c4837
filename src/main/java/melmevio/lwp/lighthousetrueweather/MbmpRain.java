/*
 * Keeps 250 raindrop positions and, on each Draw, moves as many of them as the density value asks
 * for: 30, 100 or 250. The drops start scattered over the given width and height and fall 60 to 89
 * px per frame. Once a drop is below the canvas, it restarts up to 99 px above the top at a random
 * x.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

import melmevio.weather.Weather;

public class MbmpRain {



	Bitmap bmp;
	private int[] x_coords = null;
	private int[] y_coords = null;
	private final int RAIN_SPEED = 60;
	Random rr = new Random();

	final int COUNT_BIG = 250;
	final int COUNT_MIDDLE = 100;
	final int COUNT_SMALL= 30;

	int count; // This is count of drops 

	/**
	 * width and height must be positive, or nextInt throws while scattering the drops.
	 */
	MbmpRain(Context context, int width, int height){

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;

		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.raindrop,options);

		count = this.COUNT_BIG; // This is count of drops 



		x_coords = new int[count];
		y_coords = new int[count];

		for (int i=0; i< this.x_coords.length;i++)
		{
			x_coords[i] = rr.nextInt(width);
			y_coords[i] = rr.nextInt(height);
		}

	}

	public void free(){

		if (bmp != null)
		{
			try
			{
				bmp.recycle();
				bmp = null;
			}
			catch(Exception e)
			{
				
			}
		}
		
		x_coords = null;
		y_coords = null;

	}


	public void Draw(Canvas c, int density){

		if ((c == null)||(x_coords == null)||(bmp == null) || (density ==Weather.SD_NO)) return;

		int count_to_show = this.COUNT_MIDDLE;
		
		
		
		if (density == Weather.SD_LITTLE)
		{
			count_to_show = this.COUNT_SMALL;
		}
		
		if (density == Weather.SD_BIG)
		{
			count_to_show = this.COUNT_BIG;
		}


		// Only the first count_to_show slots move, so the other slots keep their last positions
		// and resume from there when density rises.
		for (int i =0; (i<this.x_coords.length)&&(i<count_to_show); i++)
		{

			if (y_coords[i] > c.getHeight())
			{
				y_coords[i] = rr.nextInt(100)* -1;
				x_coords[i] = rr.nextInt(c.getWidth());


			} 
			c.drawBitmap(bmp,x_coords[i],y_coords[i],null);
			y_coords[i] += rr.nextInt(30) + RAIN_SPEED;
		}




	}


}
