/*
 * Draws a fading glow over any of three lighthouse windows when the user touches near it.
 * SetParameters maps each window center from a reference image to the current drawing size:
 * 1024x420 for the wide image, 500x500 for the tall one. Touch lights any window within 15 pixels
 * on both axes. Each Draw call paints the glow and dims it until it is gone. free releases the
 * bitmap when the owner is done with it.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;

public class WindowLight {
	// alpha drop per frame
	private static final int TRANSPARANCY_DECREMENT=10;
	// pixels
	private static final int TOUCH_GROUPING=15;
	// IMAGE CONSTANTS
	private static final int HEIGHT_WINDOW1_X=215;
	/**
	 * Window centers in the 500x500 tall reference image.
	 */
	private static final int HEIGHT_WINDOW1_Y=168;
	private static final int HEIGHT_WINDOW2_X=216;
	private static final int HEIGHT_WINDOW2_Y=253;
	private static final int HEIGHT_WINDOW3_X=218;
	private static final int HEIGHT_WINDOW3_Y=350;
    private static final int HHEIGHT=500;
    private static final int HWIDTH=500;
	/**
	 * Window centers in the 1024x420 wide reference image.
	 */
	private static final int WIDTH_WINDOW1_X=824;
	private static final int WIDTH_WINDOW1_Y=143;
	private static final int WIDTH_WINDOW2_X=825;
	private static final int WIDTH_WINDOW2_Y=213;
	private static final int WIDTH_WINDOW3_X=825;
	private static final int WIDTH_WINDOW3_Y=294;
    private static final int WHEIGHT=420;
    private static final int WWIDTH=1024;
    // this values changes by Square and portarit of the houses
	int WINDOW1_X=0,WINDOW1_Y=0;
	int WINDOW2_X=0,WINDOW2_Y=0;
	int WINDOW3_X=0,WINDOW3_Y=0;

    // cur bright
    int currentAlpha1 = 0;
    int currentAlpha2 = 0;
    int currentAlpha3 = 0;
    
    Paint paint = new Paint();
    /**
     * newWidth and newHeight keep the last size passed to SetParameters.
     */
    int newHeight,newWidth;
    /**
     * Half the glow bitmap's size, subtracted in Draw so the bitmap is centered on the window
     * point.
     */
    int halfWindowWidth,halfWindowHeight;
    Bitmap bmp;
    
    /**
     * Height comes before width in this argument list, while SetParameters takes width first. The
     * glow bitmap is decoded as ARGB_8888 with dithering.
     */
    WindowLight(Context context, int _height, int _width, boolean widthStratch, boolean isHeightImage) {
        // Creating window light Bitmap
    	BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.windowlight, options);
        halfWindowWidth=bmp.getWidth()/2;
        halfWindowHeight=bmp.getHeight()/2;
        // Params
        SetParameters(_width,_height,widthStratch,isHeightImage);
    }
    
	public void SetParameters(int _width, int _height, boolean widthStratch, boolean isHeightImage){
		newWidth=_width;
		newHeight=_height;
		if (!isHeightImage) {
			// Integer math truncates. For example, a 2048x840 surface gives WINDOW1 =
			// (2048*824/1024, 840*143/420) = (1648, 286).
			WINDOW1_X=_width*WIDTH_WINDOW1_X/WWIDTH;
			WINDOW1_Y=_height*WIDTH_WINDOW1_Y/WHEIGHT;
			WINDOW2_X=_width*WIDTH_WINDOW2_X/WWIDTH;
			WINDOW2_Y=_height*WIDTH_WINDOW2_Y/WHEIGHT;
			WINDOW3_X=_width*WIDTH_WINDOW3_X/WWIDTH;
			WINDOW3_Y=_height*WIDTH_WINDOW3_Y/WHEIGHT;
		} else {
			WINDOW1_X=_width*HEIGHT_WINDOW1_X/HWIDTH;
			WINDOW1_Y=_height*HEIGHT_WINDOW1_Y/HHEIGHT;
			WINDOW2_X=_width*HEIGHT_WINDOW2_X/HWIDTH;
			WINDOW2_Y=_height*HEIGHT_WINDOW2_Y/HHEIGHT;
			WINDOW3_X=_width*HEIGHT_WINDOW3_X/HWIDTH;
			WINDOW3_Y=_height*HEIGHT_WINDOW3_Y/HHEIGHT;
		}
	}
	
	/**
	 * Each window accepts touches in a 31x31 pixel square centered on it; one touch lights several
	 * windows if their squares overlap.
	 */
	public void Touch(int x, int y) {
		if (x>=WINDOW1_X-TOUCH_GROUPING && x<=WINDOW1_X+TOUCH_GROUPING) {
			if (y>=WINDOW1_Y-TOUCH_GROUPING && y<=WINDOW1_Y+TOUCH_GROUPING) {
				currentAlpha1=255;
			}
		}
		if (x>=WINDOW2_X-TOUCH_GROUPING && x<=WINDOW2_X+TOUCH_GROUPING) {
			if (y>=WINDOW2_Y-TOUCH_GROUPING && y<=WINDOW2_Y+TOUCH_GROUPING) {
				currentAlpha2=255;
			}
		}
		if (x>=WINDOW3_X-TOUCH_GROUPING && x<=WINDOW3_X+TOUCH_GROUPING) {
			if (y>=WINDOW3_Y-TOUCH_GROUPING && y<=WINDOW3_Y+TOUCH_GROUPING) {
				currentAlpha3=255;
			}
		}
	}
	
	/**
	 * A window lit to 255 is drawn at alpha 255, 245, ..., 15, which is 25 frames, and stops once
	 * alpha drops to 5. Only x is shifted by bkgOffsetInPixels.
	 */
	public void Draw(Canvas c, float bkgOffsetInPixels) {
		if (c==null) return;
        if (currentAlpha1>TRANSPARANCY_DECREMENT) {
        	paint.setAlpha(currentAlpha1);
    		c.drawBitmap(bmp, WINDOW1_X-halfWindowWidth-bkgOffsetInPixels, WINDOW1_Y-halfWindowHeight, paint);
        	currentAlpha1-=TRANSPARANCY_DECREMENT;
        }
        if (currentAlpha2>TRANSPARANCY_DECREMENT) {
        	paint.setAlpha(currentAlpha2);
    		c.drawBitmap(bmp, WINDOW2_X-halfWindowWidth-bkgOffsetInPixels, WINDOW2_Y-halfWindowHeight, paint);
        	currentAlpha2-=TRANSPARANCY_DECREMENT;
        }
        if (currentAlpha3>TRANSPARANCY_DECREMENT) {
        	paint.setAlpha(currentAlpha3);
    		c.drawBitmap(bmp, WINDOW3_X-halfWindowWidth-bkgOffsetInPixels, WINDOW3_Y-halfWindowHeight, paint);
        	currentAlpha3-=TRANSPARANCY_DECREMENT;
        }
	}
	
	/**
	 * Recycles the bitmap and drops the reference, so Draw must not be called on a lit window
	 * afterwards.
	 */
	public void free(){
		try {
			if (bmp!=null) bmp.recycle();
			bmp=null;
		} catch (Exception e){}
	}
}
