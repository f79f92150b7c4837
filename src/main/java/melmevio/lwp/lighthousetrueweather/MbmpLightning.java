/*
 * Flashes lightning bitmaps from a consecutive resource range at a random x, 10 px above the top
 * edge, one bitmap per strike. Each Draw steps alpha by 50 between 0 and 255. Each time alpha hits
 * a limit, the cycle counter grows, and once it passes 2 the next bitmap and a new x are chosen,
 * starting again at full opacity.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public class MbmpLightning {


	private Bitmap[] bmps = null;
	int alpha = 0;
	int x; //Bitmap x coords
	int cycle = -1;
	int curImage = 0;
	private final int MAX_CYCLES = 2;
	private final int MIN_ALPHA = 50;
	private final int ALPHA_STEP = 50;
	boolean increment = false;
	Random rr = new Random();
	Paint paint = new Paint();

	MbmpLightning(Context context, int min_img, int max_img){
		
		

		bmps = new Bitmap[max_img - min_img + 1];


		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;

		for (int i = min_img; i <= max_img; i++)
		{

			bmps[i - min_img] = BitmapFactory.decodeResource(context.getResources(), i,options);


		}

	}

	public void free()
	{
		if (bmps != null)
		{
			try
			{
				for (int i = 0; i < this.bmps.length; i++)
				{
					this.bmps[i].recycle();
				}
			}
			catch(Exception e){}
		}
		bmps = null;
		
	}
	
	public void Draw(Canvas c){

		if (c == null) return;

		// A cycle of -1 marks the first call. Trace: 255 is drawn, then 205 down to 5, then a
		// clamp to 0 (cycle 1), a climb to 255 (cycle 2) and a fall to 0 (cycle 3). The next call
		// then starts a new strike.
		if ((this.cycle == -1) || (this.cycle > MAX_CYCLES)){
			
			this.curImage++;
			if (curImage >= bmps.length) this.curImage = 0;
			cycle = 0;
			alpha = 255;
			x = rr.nextInt(c.getWidth());
			this.increment = false;
		}

		paint.setAlpha(alpha);
		c.drawBitmap(bmps[curImage],x,-10,paint);
		if (increment)
		{
			alpha +=ALPHA_STEP;
		}
		else
		{
			alpha -=ALPHA_STEP;
		}

		if (alpha <= 0)
		{
			alpha = 0;
			increment = true;
			cycle++;
		}
		if (alpha >= 255)
		{
			alpha = 255;
			increment = false;
			cycle++;
		}



	}






}
