/*
 * Holds one day's forecast values in public fields and loads an icon bitmap from icon_url, which
 * callers later release with RecycleBitmap.
 */
package melmevio.weather;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

public class DayProperties {    

	public String tempHigh="";
	public String tempLow="";
	public String icon_url="";
	public Calendar cal=null;       
	public float windSpeed=0;
	public float Humidity=0;      
	
	public boolean isLightning=false;
	public int isRaining=0;
	public int isSnow=0;
	public int isClouds=0;    
	
	public Bitmap bmp=null;
		
	/**
	 * This blocks on the network; any failure, including a malformed URL, is logged and leaves bmp
	 * null.
	 */
	public void GenereteBitmapFromURL()
	{    
		try 
			{    
				URL url=new URL(icon_url);
	    		HttpURLConnection connection=(HttpURLConnection)url.openConnection();        		
	    		connection.setDoInput(true);
	    		connection.connect();
	    		InputStream input=connection.getInputStream();
	    		// decodeStream returns null when the bytes are not an image.
	    		bmp=BitmapFactory.decodeStream(input);
	    		input.close();
			} 
		catch (Exception e) 
			{
				Log.e(Weather.TAG, String.valueOf(e.getMessage()));
				bmp=null;
			}
	}
	public void RecycleBitmap()
	{
		try 
			{	
			
				if(bmp!=null)
				{
					bmp.recycle();
				}	
				// bmp is cleared even when it was already null, so a second call does nothing
				// further.
				bmp=null;
			} 
		catch (Exception e) 
			{
	    	
			}
    
	}      
}
