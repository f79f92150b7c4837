/*
 * Loads one glow bitmap and stretches it to the new sky width and to a height scaled by the ratio
 * of new to old sky height. Draw paints it at the top-left with an alpha that pulses between 20
 * and 240. Each call moves the alpha 10 toward the current limit and reverses direction at that
 * limit, so each rise or fall takes 22 frames.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class MbmpLight {


	private Bitmap bmp = null;
	private static final int TRANSPARANCY_INCREMENT = 10;
	int curTransparancy = 0;
	boolean positiveIncrement = true; 
	Paint paint = new Paint();
	MbmpLight(Context context, int drawableLight, int oldSkyHeight, int oldSkyWidth, int newSkyHeight, int newSkyWidth)
	{

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inDither=true;
		options.inPreferredConfig=Bitmap.Config.ARGB_8888;


		this.bmp = BitmapFactory.decodeResource(context.getResources(),drawableLight,options );


		int h = this.bmp.getHeight();
		int newWidth;
		int newHeight;

		// An old height of 0 gives no ratio, so the decoded height is kept. Otherwise the height
		// is scaled; for example, h 300 with old 800 and new 1200 gives 450. The multiplication
		// comes before the integer division so less precision is lost.
		if (oldSkyHeight ==  0)
		{
			newHeight = h;
			newWidth = newSkyWidth;
		}
		else
		{
			newHeight = h  * newSkyHeight / oldSkyHeight;
			newWidth = newSkyWidth;
		}

		this.bmp = getResizedBitmap(this.bmp, newHeight, newWidth);


	}


	private Bitmap getResizedBitmap(Bitmap bm,int CanvasHeight, int CanvasWidth) {

		if (bm == null) return null;

		int height = bm.getHeight();
		// Only the height is compared, so a bitmap that already has the target height is returned
		// unscaled even if its width differs.
		if (height == CanvasHeight) return bm;


		int width = bm.getWidth();



		// A zero size would produce a zero or infinite scale factor, so the source is returned
		// unchanged.
		if (width == 0 || height == 0 || CanvasHeight == 0)
		{
			return bm;
		}


		float newHeight = CanvasHeight;
		float newWidth = CanvasWidth;

		// calculate the scale
		float scaleWidth = newWidth / width;
		float scaleHeight = newHeight / height;

		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
				false);
		// The source is recycled once it has been copied, so only the returned bitmap may be used
		// afterwards.
		bm.recycle();
		return resizedBitmap;
	}  


	public void free()
	{
		if (this.bmp != null)
		{
			try
			{
				bmp.recycle();
				
			}
			catch(Exception e)
			{
				
			}
			bmp = null;
		}
	}

	public void Draw(Canvas c)
	{

		if (c == null) return;

		if (positiveIncrement) curTransparancy +=TRANSPARANCY_INCREMENT;
		else
		{
			curTransparancy -=TRANSPARANCY_INCREMENT;
		}

		if (curTransparancy <= 20)
		{
			curTransparancy = 20;
			positiveIncrement = true;
		}

		if (curTransparancy >= 240)
		{
			curTransparancy = 240;
			positiveIncrement = false;
		}

		paint.setAlpha(curTransparancy);


		c.drawBitmap(bmp, 0, 0, paint);


	}

}
