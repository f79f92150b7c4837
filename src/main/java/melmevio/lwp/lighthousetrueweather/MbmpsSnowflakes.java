/*
 * Animates a fixed pool of snowflake bitmaps falling over a canvas. The constructor decodes one
 * bitmap per resource id and places 150 flakes at random. DrawFlakes draws and moves the first 30,
 * 80 or 150 of them each frame, ScatterObjects pushes flakes away from a touch, and RecycleAll
 * frees the bitmaps. Positions persist between calls, so flakes keep falling from where they were.
 * After RecycleAll, drawing stops but scattering still moves positions.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Random;

import melmevio.weather.Weather;

public class MbmpsSnowflakes {

	private Bitmap[] bmps = null;
	/**
	 * Parallel arrays indexed by flake: its x, its y and the bmps entry it draws.
	 */
	int[] x_coords = null;
	int[] y_coords = null;
	int[] imgIndecies = null;
	private final int SNOW_SPEED = 3;
	// a touch sends away the flakes within this many pixels, by SCATTER_DISTANCE
	private final int SCATTER_RADIUS = 60;
	private final int SCATTER_DISTANCE = 120;
	Random rr = new Random();

	/**
	 * Also the length of all three flake arrays, so 150 flakes always exist even when fewer are
	 * shown.
	 */
	final int COUNT_BIG = 150;
	final int COUNT_MIDDLE = 80;
	final int COUNT_SMALL= 30;

	/**
	 * min_img..max_img is an inclusive range of resource ids, one bitmap each; flakes start at
	 * random places on a width x height canvas.
	 */
	MbmpsSnowflakes(Context context, int min_img, int max_img, int width, int height){

		// The range is inclusive: ids 5..7 give three bitmaps.
		bmps = new Bitmap[max_img - min_img + 1];

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;

		for (int i = min_img; i <= max_img; i++)
		{
			bmps[i - min_img] = BitmapFactory.decodeResource(context.getResources(), i,options);
		}

		x_coords = new int[COUNT_BIG];
		y_coords = new int[COUNT_BIG];
		imgIndecies = new int[COUNT_BIG];

		for (int i=0; i< this.x_coords.length;i++)
		{
			// Random.nextInt needs a positive bound, so width and height must be above zero here.
			x_coords[i] = rr.nextInt(width);
			y_coords[i] = rr.nextInt(height);
			// Flakes cycle through the bitmaps: with 3 bitmaps, flakes 0, 1, 2, 3 use bitmaps 0,
			// 1, 2, 0.
			imgIndecies[i] = i % bmps.length;
		}
	}

	/**
	 * density 1 shows 30 flakes, 3 shows 150, any other non-zero value 80; 0 draws nothing.
	 */
	public void DrawFlakes(Canvas c, int density){

		if ((c == null)||(x_coords == null)||(bmps == null) || (density ==Weather.SD_NO)) return;

		// The loop's length check never cuts the count, since the arrays are always COUNT_BIG
		// long. Flakes past count_to_show stay where they are until the density rises.
		int count_to_show = this.COUNT_MIDDLE;

		if (density == Weather.SD_LITTLE)
		{
			count_to_show = this.COUNT_SMALL;
		}

		if (density == Weather.SD_BIG)
		{
			count_to_show = this.COUNT_BIG;
		}

		for (int i =0; (i<this.x_coords.length)&&(i<count_to_show); i++)
		{
			// A flake below the bottom comes back just above the top at a new random x.
			if (y_coords[i] > c.getHeight())
			{
				// The flake starts wholly above the top edge: a 20 px high flake with nextInt
				// giving 10 goes to y = -30.
				y_coords[i] = rr.nextInt(50)* -1 - bmps[imgIndecies[i]].getHeight();
				x_coords[i] = rr.nextInt(c.getWidth());
			}
			c.drawBitmap(bmps[imgIndecies[i]],x_coords[i],y_coords[i],null);
			// Falls 3 to 5 px and drifts up to 2 px sideways per frame.
			y_coords[i] += rr.nextInt(3) + SNOW_SPEED;
			x_coords[i] += rr.nextInt(5) - 2;
		}
	}

	/**
	 * Sends the flakes near x, y away from it.
	 */
	public void ScatterObjects(int x, int y)
	{
		if (x_coords == null) return;

		for (int i = 0; i < x_coords.length; i++)
		{
			int dx = x_coords[i] - x;
			int dy = y_coords[i] - y;
			// The test is a square, one axis at a time, and covers all 150 flakes, hidden ones
			// too. Example: flake (100, 200), touch (110, 210) gives dx = dy = -10, so the flake
			// moves to (-20, 80). A flake exactly on the touch point (dx = 0) goes right and down.
			// An x pushed off the canvas is not corrected, while a y pushed below the bottom
			// respawns on the next draw.
			if (Math.abs(dx) <= SCATTER_RADIUS && Math.abs(dy) <= SCATTER_RADIUS)
			{
				x_coords[i] += (dx < 0) ? -SCATTER_DISTANCE : SCATTER_DISTANCE;
				y_coords[i] += (dy < 0) ? -SCATTER_DISTANCE : SCATTER_DISTANCE;
			}
		}
	}

	public void RecycleAll()
	{
		// An exception ends the loop. bmps is nulled either way, so DrawFlakes returns early from
		// then on.
		try
		{
			if (bmps != null)
			{
				for (int i = 0; i < bmps.length; i++)
				{
					bmps[i].recycle();
				}
			}
		}
		catch(Exception e)
		{

		}
		bmps = null;
	}
}
