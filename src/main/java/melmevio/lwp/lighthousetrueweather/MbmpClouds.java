/*
 * Loads a consecutive range of drawable resource ids as cloud bitmaps and drifts up to fifteen
 * clouds rightwards across a canvas, moving each cloud 2 px per frame. The constructor assigns
 * each cloud slot a bitmap round-robin, and that assignment never changes. SetParameters
 * re-scatters the positions for a new band height and width. Draw chooses how many slots to show,
 * and at what alpha, from the density value.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

import melmevio.weather.Weather;

public class MbmpClouds {

	


	private Bitmap[] bmps = null;
	private int[] x_coords = null;
	private int[] y_coords = null;
	private final float CLOUD_SPEED = 2.0f;
	int cloudHeight;
	int tranparancy;
	int [] imgIndecies = null;
	Random rr = new Random();
	Paint paint = new Paint();

	final int COUNT_BIG = 15;
	final int COUNT_MIDDLE = 10;
	final int COUNT_SMALL= 7;


	MbmpClouds(Context context, int min_img, int max_img, int cloudHeight, int canvasWidth, int tranparancy){

		int count = this.COUNT_BIG; // This is count of clouds

		// The resource ids must be consecutive integers because the array index is the id minus
		// min_img; for example, ids 100..102 fill slots 0..2.
		bmps = new Bitmap[max_img - min_img + 1];
		this.cloudHeight = cloudHeight;
		this.tranparancy = tranparancy;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;


		for (int i = min_img; i <= max_img; i++)
		{

			bmps[i - min_img] = BitmapFactory.decodeResource(context.getResources(), i,options);


		}

		this.x_coords = new int[count];
		this.y_coords = new int[count];
		this.imgIndecies = new int[count];
		int curIndex = 0;
		for (int i=0; i< count;i++)
		{
			if (curIndex >= bmps.length) curIndex = 0;
			// y is random in [0, cloudHeight) minus the bitmap height, so a cloud can start partly
			// above the top edge. cloudHeight must be positive, or nextInt throws.
			y_coords[i] = rr.nextInt(cloudHeight)- bmps[curIndex].getHeight();
			// x = -a + 2b with a and b each in [0, canvasWidth). For example, with width 480,
			// a=300 and b=100 give x=-100, just off the left edge.
			x_coords[i] = (rr.nextInt(canvasWidth)*-1) + (rr.nextInt(canvasWidth))*2;
			imgIndecies[i] = curIndex;
			curIndex++;
		}
	}

	public void SetParameters(int cloudHeight, int canvasWidth, int tranparancy)
	{
		this.cloudHeight = cloudHeight;
		this.tranparancy = tranparancy;
		int curIndex = 0;
		for (int i=0; i< this.x_coords.length;i++)
		{
			if (curIndex >= bmps.length) curIndex = 0;
			y_coords[i] = rr.nextInt(cloudHeight)- bmps[curIndex].getHeight();
			x_coords[i] = (rr.nextInt(canvasWidth) * -1) + (rr.nextInt(canvasWidth)) * 2;
			curIndex++;
		}
	}

	public void Draw(Canvas c,int density){


		if (c == null || this.x_coords == null || bmps == null || density==Weather.SD_NO) return;

		// The default is ten clouds at alpha 180, little density gives seven at 100, and big
		// density gives all fifteen at 210. This replaces any transparency passed to the
		// constructor or to SetParameters.
		int count_to_show = this.COUNT_MIDDLE;
		tranparancy = 180;

		if (density == Weather.SD_LITTLE)
		{
			count_to_show = this.COUNT_SMALL;
			tranparancy = 100;
		}
		
		if (density == Weather.SD_BIG)
		{
			count_to_show = this.COUNT_BIG;
			tranparancy = 210;
		}

		for (int i =0; (i<this.x_coords.length)&&(i < count_to_show); i++)
		{

			// The float speed is narrowed by the compound assignment, so each cloud moves exactly
			// 2 px per frame.
			x_coords[i] += CLOUD_SPEED;
			if (x_coords[i] > c.getWidth())
			{

				// A cloud whose x passes the right edge restarts off-screen to the left and gets a
				// new random height. For example, width 480 gives x in -958..0.
				x_coords[i] = rr.nextInt(c.getWidth()) * -2;
				y_coords[i] = rr.nextInt(cloudHeight) - bmps[imgIndecies[i]].getHeight();

			} 

			if (tranparancy == 255)
			{
				c.drawBitmap(bmps[imgIndecies[i]],x_coords[i],y_coords[i],null);
			}
			else
			{
				paint.setAlpha(tranparancy);
				c.drawBitmap(bmps[imgIndecies[i]],x_coords[i],y_coords[i],paint);
			}

		}

	}

	public void free()
	{
		try
		{
			if (this.bmps != null)
			{
				for (int i = 0; i< this.bmps.length;i++)
				{
					this.bmps[i].recycle();
				}
			}
		}
		catch(Exception ed)
		{

		}
		// free recycles the bitmaps but leaves the bmps array in place. Nulling x_coords makes any
		// later Draw return early.
		this.x_coords = null;
		this.y_coords = null;
		imgIndecies = null;
	}




}
