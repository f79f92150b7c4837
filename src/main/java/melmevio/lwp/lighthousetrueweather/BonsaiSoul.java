/*
 * Draws a layered, animated weather scene onto a canvas on each call of DrawOnCanvas, with a block
 * of forecast text for one day. Each frame may start a forecast request. It reloads and rescales
 * the scene bitmaps when the canvas height, the period of day or the reload flag changes. It then
 * maps the current home screen to a forecast day, and that day's weather flags, written into
 * Weather, decide which layers draw. onOffsetsChanged supplies the scroll fraction and screen
 * count, and TouchScreen forwards touches to the crow, window light and snowflakes. FreeResources
 * releases every bitmap, stops the location service and turns all later drawing into a no-op.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.view.MotionEvent;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import melmevio.weather.DayProperties;
import melmevio.weather.Weather;

/**
 * Owns all scene bitmaps and layer objects and the Weather statics it reads and writes.
 */
public class BonsaiSoul {
	Bitmap bmpSky = null;
	Bitmap bmpHouse = null;
	/**
	 * Water animation frames, decoded from five consecutive resource ids and drawn in turn under
	 * the sky.
	 */
	Bitmap[] bmpsWater = new Bitmap[5];

	MbmpCrow mbmpCrow = null;
	MbmpClouds mbmpCloud = null;
	MbmpLight mbmplight = null;
	WindowLight windowlight = null;
	MbmpStars mbmpStars = null;
	MbmpsSnowflakes mbmpSnowflake = null;
	MbmpRain mbmpRain = null;
	MbmpLightning mbmpThunder = null;

	/**
	 * Horizontal scroll fraction from onOffsetsChanged; DrawWith*Offset turn it into
	 * bkgOffsetInPixels, which touch handling and the window light reuse.
	 */
	private float bkg_offset = 0;
	float bkgOffsetInPixels = 0;

	/**
	 * Sky height after scaling to the canvas; the water frames are drawn starting at this y.
	 */
	int newSkyHeight = 0;
	int currentWaterFrame = 0;
	/**
	 * Counts draws of the current water frame; with SHOW_WATER_FRAME_TIMES = 2, each of the 5
	 * frames shows for two draws, so a full cycle takes 10 calls.
	 */
	int currentWaterFrameShowTimes = 0;
	private static final int SHOW_WATER_FRAME_TIMES = 2;

	/**
	 * Zero until onOffsetsChanged sees a nonzero step; GetWeatherForCurrentScreen then treats it
	 * as 1.
	 */
	int homeScreensCount = 0;
	int currentScreen = 0;
	/**
	 * Maps each home screen index to an index into Weather.days; indexedDaysCount is the days
	 * length it was built for.
	 */
	int[] daysIndexes = null;
	int indexedDaysCount = 0;

	Paint paint = new Paint();
	Rect rect = new Rect();
	
	Context context;
	BitmapFactory.Options options;

	/**
	 * Cloud alpha per period, passed to MbmpClouds: nearly clear at dawn and dusk, 50 at night,
	 * opaque by day.
	 */
	private static final int MORNING_CLOUD_TRASPARANCY = 5;
	private static final int EVENING_CLOUD_TRASPARANCY = 5;
	private static final int NIGHT_CLOUD_TRASPARANCY = 50;
	private static final int DAY_CLOUD_TRASPARANCY = 255;

	int currentPeriodOfDay = -1;
	private boolean reloadImages = false;
	/**
	 * Starts at -1, which no canvas height equals, so the first DrawOnCanvas always loads images.
	 */
	private int canvasHeight = -1;

	/**
	 * Set once by FreeResources and never cleared; DrawOnCanvas returns early while it is true.
	 */
	boolean resRecycled = false;

	/**
	 * Loads app prefs and the stored position, falls back to the last known location when none is
	 * stored, then starts the location listener service.
	 */
	BonsaiSoul(Context ctx){
		this.context = ctx;

		paint.setAntiAlias(true);

		options = new BitmapFactory.Options();
		// These options apply to every decode in LoadImages.
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		App.ReloadPrefs = true;
		App.OnStart(ctx);
		App.WriteRunCount(ctx);

		Weather.GetPositionFromPrefs(ctx);
		// A stored position of exactly 0,0 counts as "no position yet".
		if (Weather.curLatitude == 0 && Weather.curLongitute == 0){
			Location loc = Weather.GetLastKnownPosition(ctx);
			if (loc != null){
				Weather.curLatitude = loc.getLatitude();
				Weather.curLongitute = loc.getLongitude();
				Weather.GetPositionNames(ctx);
				Weather.SavePrefs(ctx);
			}
		}

		// Started here and stopped again in FreeResources.
		ComponentName locationListenerServiceName = new ComponentName( ctx.getPackageName(), LocationListenerService.class.getName());
		ctx.startService( new Intent().setComponent( locationListenerServiceName ) );
	}

	/**
	 * Recycles layer objects and base bitmaps, nulling each one so nothing uses a recycled bitmap,
	 * then stops the location service.
	 */
	public void FreeResources(){
		resRecycled = true;
		try{
			if (mbmpSnowflake != null) { mbmpSnowflake.RecycleAll(); mbmpSnowflake = null;}
			if (mbmpRain != null) { mbmpRain.free(); mbmpRain = null;}
			if (mbmpThunder != null) { mbmpThunder.free(); mbmpThunder = null;}
			if (mbmpCloud != null) { mbmpCloud.free(); mbmpCloud = null;}
			if (mbmpCrow != null) { mbmpCrow.free(); mbmpCrow = null;}
			if (mbmplight != null) { mbmplight.free(); mbmplight = null;}
			if (windowlight != null) { windowlight.free(); windowlight = null;}
			if (mbmpStars != null) { mbmpStars.free(); mbmpStars = null;}

			if (bmpSky != null) { bmpSky.recycle(); bmpSky = null;}
			if (bmpHouse != null ) { bmpHouse.recycle(); bmpHouse = null;}
			if (bmpsWater != null ) { 
				for (int i = 0; i < bmpsWater.length; i++)
					bmpsWater[i].recycle();
				bmpsWater = null;
			}
		}
		catch(Exception ex){
		}	

		// Kept in a separate try, so the service is still stopped even if recycling throws.
		try{
			ComponentName locationListenerServiceName = new ComponentName( context.getPackageName(), LocationListenerService.class.getName());
			context.stopService(new Intent().setComponent( locationListenerServiceName));
		}
		catch(Exception ex){
		}	
	}

	public void DrawOnCanvas(Canvas c){
		if (c == null || resRecycled) return; 
		
		//requests forecast in case if not yet received
		if (System.currentTimeMillis() - Weather.lastForecast > Weather.PERIODFORUPDATEWEATHER && !Weather.nowGettingForecast &&
			Weather.isOnline(context)){
			// Requests a forecast only when the last one is older than the update period, none is
			// in progress and the device is online.
			Weather.GetWeather(context);
		}
		
		try{

			// Reloads on a canvas height change (for example, rotation), after NeedRealoadImages,
			// or when the period of day changes.
			if (c.getHeight() != canvasHeight || reloadImages ||
					currentPeriodOfDay != Weather.GetPeriodOfDay()){
				LoadImages(c);
				reloadImages = false;
			}

			// Cleared to black first, since a scaled bitmap may not cover the whole canvas.
			c.drawColor(android.graphics.Color.BLACK);
			
			// Must run before the layers, because they read the isRaining, isClouds, isSnow and
			// isLightning flags it sets.
			GetWeatherForCurrentScreen();

			// Layers are painted back to front: sky, stars, lightning, crow, clouds, house, water,
			// light, window light, snow, rain, then text.
			if (bmpSky != null){
				DrawWithXOffset(bmpSky, c);
			}

			if (mbmpStars!=null) mbmpStars.Draw(c);

			if (mbmpThunder!=null && Weather.isLightning) mbmpThunder.Draw(c);

			if (mbmpCrow!=null) mbmpCrow.DrawCrow(c);

			if (mbmpCloud!=null) {
				mbmpCloud.Draw(c, Weather.isClouds);
			}

			if (bmpHouse != null){ 
				DrawWithXOffset(bmpHouse, c);
			}
			// Wraps the frame index before use, since it is only incremented after drawing.
			if (currentWaterFrame >= bmpsWater.length){
				currentWaterFrame = 0;
			}
			if (bmpsWater != null){ 
				DrawWithXYOffset(bmpsWater[currentWaterFrame], c, newSkyHeight);
			}

			currentWaterFrameShowTimes++;
			if (currentWaterFrameShowTimes >= SHOW_WATER_FRAME_TIMES){
				currentWaterFrame++;
				currentWaterFrameShowTimes = 0;
			}

			if (mbmplight!=null) mbmplight.Draw(c);

			// Gets the pixel offset set by the last DrawWithXYOffset call, so the window light
			// scrolls with the scene.
			if (windowlight!=null) windowlight.Draw(c, bkgOffsetInPixels);

			if (mbmpSnowflake!=null) mbmpSnowflake.DrawFlakes(c, Weather.isSnow);

			if (mbmpRain!=null) mbmpRain.Draw(c, Weather.isRaining);

			// Text is drawn last so it sits above every layer.
			DrawWeather(c);
		}
		catch(Exception ex){
		}
	}

	/**
	 * Picks the forecast day for the current home screen and copies its weather flags into
	 * Weather. Screens take consecutive day indexes, wrapping around; for example, 3 screens with
	 * 2 days give [0, 1, 0].
	 */
	private void GetWeatherForCurrentScreen(){
		boolean needReindexation = false;
		int curDayIndex;

		if (Weather.days == null || Weather.days.length == 0){
			return;
		}

		if (homeScreensCount == 0) homeScreensCount = 1;
		// Guards against a screen index left over from a larger screen count.
		if (currentScreen >= homeScreensCount) currentScreen = 0;  

		if (daysIndexes == null){
			daysIndexes = new int[homeScreensCount];
			needReindexation = true;
		} 

		// Rebuilds the mapping when the screen count or the number of forecast days has changed.
		if (daysIndexes.length != homeScreensCount || indexedDaysCount != Weather.days.length){
			daysIndexes = new int[homeScreensCount];
			needReindexation = true;
		}

		if (daysIndexes.length==0) return;

		if (needReindexation){
			indexedDaysCount = Weather.days.length;
			curDayIndex = 0;
			for (int i = 0; i < daysIndexes.length; i++){
				if (curDayIndex >= Weather.days.length)
					curDayIndex = 0;
				daysIndexes[i] = curDayIndex;
				curDayIndex++;
			}
		}

		DayProperties _dp = Weather.days[daysIndexes[currentScreen]];
		Weather.isRaining = _dp.isRaining;
		Weather.isClouds = _dp.isClouds;
		Weather.isSnow = _dp.isSnow;
		Weather.isLightning = _dp.isLightning;
	}

	/**
	 * Draws the date, temperature range and optional humidity and wind lines as a right-aligned
	 * block. Its position comes from percentages of the canvas size, clamped so the block stays on
	 * screen.
	 */
	private void DrawWeather(Canvas c){  
		if (c == null) return;

		if (Weather.days == null || Weather.days.length==0) return;

		DayProperties _dp = Weather.days[daysIndexes[currentScreen]];

		String month_name;
		// The month abbreviation uses the default locale, so "5 Mar" varies by language.
		SimpleDateFormat month_date = new SimpleDateFormat("MMM");
		month_name = month_date.format(_dp.cal.getTime());
		String _date = Integer.toString(_dp.cal.get(Calendar.DAY_OF_MONTH)) + " " + month_name;
		String _temp = _dp.tempLow +".." + _dp.tempHigh;
		if (Weather.prfTemperatureinCelsius){
			_temp += " C";    
		}
		else{
			_temp += " F";
		}

		// A humidity of 0 is treated as unknown, and that line is skipped when drawing.
		String _humidity="";
		if (_dp.Humidity != 0)
			_humidity = Float.toString(_dp.Humidity)+"%";

		String windSpeed;
		if (Weather.prfTemperatureinCelsius){
			windSpeed = Float.toString(_dp.windSpeed) + " " + context.getString(R.string.kmph);
		}
		else{
			// Converts km/h to mph; for example, 20 km/h becomes (int)(12.42) = 12.
			windSpeed = Integer.toString((int)(_dp.windSpeed * 0.621f)) + " " + context.getString(R.string.mph);
		}

		paint.setTextSize(20);
		// Line spacing is the measured height of "ABC" plus 5 pixels.
		int BETWEEN_STRING_INTERVAL = GetTextHeight();
		// Offsets are percentages of the canvas size; for example, 10 on an 800-pixel-high canvas
		// gives 80 pixels.
		int distanceFromTopInPixels = Weather.prfDistanceFromTop * c.getHeight() / 100;
		int distanceFromRightCorner = Weather.prfDistanceFromRightCorner * c.getWidth() / 100;

		int y_output = distanceFromTopInPixels;
		int x_output = c.getWidth() - distanceFromRightCorner;

		// Date and temperature always take two lines. Humidity and wind reserve a line when their
		// preference is on, even if the line is later skipped for a zero value.
		int sumTextHight = BETWEEN_STRING_INTERVAL + BETWEEN_STRING_INTERVAL;
		if (Weather.prfShowHumidity) 
			sumTextHight += BETWEEN_STRING_INTERVAL;
		if (Weather.prfShowWindSpeed)
			sumTextHight += BETWEEN_STRING_INTERVAL;

		// Moves the block up so its last line fits; for example, start 780, block 90, canvas 800
		// gives y = 710.
		if (y_output + sumTextHight > c.getHeight()){
			y_output = c.getHeight() - sumTextHight; 
		}

		int MaxTextWidth = GetTextWidth(_date);
		if (MaxTextWidth < GetTextWidth(_temp)){
			MaxTextWidth = GetTextWidth(_temp);
		} 
		if (Weather.prfShowHumidity && MaxTextWidth < GetTextWidth(_humidity)){
			MaxTextWidth = GetTextWidth(_humidity);
		} 
		if (Weather.prfShowWindSpeed && MaxTextWidth < GetTextWidth(windSpeed)){
			MaxTextWidth = GetTextWidth(windSpeed);
		} 

		// x_output is the block's right edge; if the widest line would start left of 0, the right
		// edge moves so that line starts at 0.
		if (x_output - MaxTextWidth < 0) 
			x_output = MaxTextWidth; 

		// Each line is right-aligned by subtracting its own width from the shared right edge.
		c.drawText(_date, x_output - GetTextWidth(_date), y_output, paint);
		y_output += BETWEEN_STRING_INTERVAL; 
		c.drawText(_temp, x_output - GetTextWidth(_temp), y_output, paint);

		y_output += BETWEEN_STRING_INTERVAL;
		if (Weather.prfShowHumidity && _dp.Humidity != 0){
			c.drawText(_humidity, x_output - GetTextWidth(_humidity), y_output, paint);
			y_output += BETWEEN_STRING_INTERVAL; 
		}

		if (Weather.prfShowWindSpeed && _dp.windSpeed != 0){
			c.drawText(windSpeed, x_output - GetTextWidth(windSpeed), y_output, paint);
		}
	}


	/**
	 * Measures tight text bounds into the shared rect, so the result reflects the paint's current
	 * text size.
	 */
	private int GetTextWidth(String text) {
		paint.getTextBounds(text, 0, text.length(), rect);
		return rect.right - rect.left;
	}

	private int GetTextHeight(){
		String t = "ABC";
		paint.getTextBounds(t, 0, t.length(), rect);
		return rect.bottom - rect.top + 5;
	}

	/**
	 * The crow and window light get x shifted by the scroll pixel offset into bitmap coordinates;
	 * snowflakes cover the canvas and take screen coordinates.
	 */
	public void TouchScreen(MotionEvent event){
		if (event == null) return; 

		int x = (int)event.getX();
		int y = (int)event.getY();

		if (mbmpCrow != null)
			mbmpCrow.ScatterObjects((int)(x+this.bkgOffsetInPixels), y);

		// The window light only reacts outside daytime.
		if (windowlight!=null && currentPeriodOfDay != Weather.DAY_BEGIN) windowlight.Touch((int)(x+this.bkgOffsetInPixels), y);

		if (mbmpSnowflake!=null) mbmpSnowflake.ScatterObjects(x, y);
	}

	/**
	 * Picks portrait or landscape bitmaps for the current period, then scales sky, house and water
	 * so sky plus water fill the canvas height. It then creates or updates the layer objects for
	 * the new sizes.
	 */
	private void LoadImages(Canvas c){
		if (c == null) return;
		int drawableHouse;
		int drawableSky;
		int drawableWaterBeg;
		int drawableWaterEnd;
		int drawableLight;
		int cloudTransparancy;
		boolean widthStratch = false;
		boolean isHeightImage = false;

		TryRecycleImage(bmpHouse);
		TryRecycleImage(bmpSky);

		for (int i = 0; i < bmpsWater.length; i++){
			TryRecycleImage(bmpsWater[i]);
		}

		// Asks for collection after recycling, before the new, large decodes.
		System.gc();

		currentPeriodOfDay = Weather.GetPeriodOfDay();  

		drawableHouse = R.drawable.house_height;
		drawableSky = R.drawable.hsky_day;
		drawableWaterBeg = R.drawable.hwater_day00;
		drawableWaterEnd = R.drawable.hwater_day04;
		cloudTransparancy = DAY_CLOUD_TRASPARANCY;
		
		try{
			// Portrait uses the "h" bitmaps; landscape uses the "w" bitmaps and always stretches
			// to the canvas width.
			if (c.getWidth() <= c.getHeight()){
				drawableLight = R.drawable.hlight;
				isHeightImage = true;

				switch (currentPeriodOfDay){
					case Weather.DAY_BEGIN:
						drawableHouse = R.drawable.house_height;
						drawableSky = R.drawable.hsky_day;
						drawableWaterBeg = R.drawable.hwater_day00;
						drawableWaterEnd = R.drawable.hwater_day04;
						// By day no light bitmap is used; mbmplight is only built when the period
						// is not DAY_BEGIN.
						drawableLight = -1;
						cloudTransparancy = DAY_CLOUD_TRASPARANCY;
						break;

					// Evening and morning share the same dark house, sky and water bitmaps.
					case Weather.EVENING_BEGIN:
						drawableHouse = R.drawable.house_height_dark;
						drawableSky = R.drawable.hsky_evening;
						drawableWaterBeg = R.drawable.hwater_evening00;
						drawableWaterEnd = R.drawable.hwater_evening04;
						cloudTransparancy = EVENING_CLOUD_TRASPARANCY;
						break;

					case Weather.MORNING_BEGIN:
						drawableHouse = R.drawable.house_height_dark;
						drawableSky = R.drawable.hsky_evening;
						drawableWaterBeg = R.drawable.hwater_evening00;
						drawableWaterEnd = R.drawable.hwater_evening04;
						cloudTransparancy = MORNING_CLOUD_TRASPARANCY;
						break;

					case Weather.NIGHT_BEGIN:
						drawableHouse = R.drawable.house_height_dark;
						drawableSky = R.drawable.hsky_night;
						drawableWaterBeg = R.drawable.hwater_night00;
						drawableWaterEnd = R.drawable.hwater_night04;
						cloudTransparancy = NIGHT_CLOUD_TRASPARANCY;
						break;
				}
			}
			else{
				drawableLight = R.drawable.wlight;
				widthStratch = true; 

				switch (currentPeriodOfDay){
					case Weather.DAY_BEGIN:
						drawableHouse = R.drawable.house_width;
						drawableSky = R.drawable.wsky_day;
						drawableWaterBeg = R.drawable.wwater_day00;
						drawableWaterEnd = R.drawable.wwater_day04;
						drawableLight = -1;
						cloudTransparancy = DAY_CLOUD_TRASPARANCY;
						break;

					case Weather.EVENING_BEGIN:
						drawableHouse = R.drawable.house_width_dark;
						drawableSky = R.drawable.wsky_evening;
						drawableWaterBeg = R.drawable.wwater_evening00;
						drawableWaterEnd = R.drawable.wwater_evening04;
						cloudTransparancy = EVENING_CLOUD_TRASPARANCY;
						break;

					case Weather.MORNING_BEGIN:
						drawableHouse = R.drawable.house_width_dark;
						drawableSky = R.drawable.wsky_evening;
						drawableWaterBeg = R.drawable.wwater_evening00;
						drawableWaterEnd = R.drawable.wwater_evening04;
						cloudTransparancy = MORNING_CLOUD_TRASPARANCY;
						break;

					case Weather.NIGHT_BEGIN:
						drawableHouse = R.drawable.house_width_dark;
						drawableSky = R.drawable.wsky_night;
						drawableWaterBeg = R.drawable.wwater_night00;
						drawableWaterEnd = R.drawable.wwater_night04;
						cloudTransparancy = NIGHT_CLOUD_TRASPARANCY;
						break;
				}
			}

			int oldSkyHeight;
			int oldSkyWidth;

			bmpHouse = BitmapFactory.decodeResource(context.getResources(), drawableHouse, options);
			bmpSky = BitmapFactory.decodeResource(context.getResources(), drawableSky, options);

			// The unscaled sky size is kept so MbmpLight can map its light onto the scaled sky.
			oldSkyHeight = bmpSky.getHeight();
			oldSkyWidth = bmpSky.getWidth();


			//water frames have to be at consecutive resource ids from drawableWaterBeg to drawableWaterEnd
			int i;
			for (i=drawableWaterBeg; i <= drawableWaterEnd; i++){
				bmpsWater[i-drawableWaterBeg] = BitmapFactory.decodeResource(context.getResources(), i, options);
			}


			// Scales the sky by canvas/(sky+water) and gives the water the rest; for example, sky
			// 600, water 200, canvas 1000 gives a 750-pixel sky and 250-pixel water.
			int AllHeight = bmpSky.getHeight()+bmpsWater[0].getHeight();
			int CanvasHeight = c.getHeight(); 
			newSkyHeight = bmpSky.getHeight();
			if (AllHeight != CanvasHeight && AllHeight !=0){
				newSkyHeight = bmpSky.getHeight()*CanvasHeight/AllHeight;  
				int newWaterHeight = CanvasHeight - newSkyHeight;

				// If the sky, scaled with its aspect kept, would be narrower than the canvas,
				// everything is stretched to the canvas width; for example, 480 wide at 600 high
				// scaled to 750 gives 600, which is less than 720.
				if (!widthStratch && bmpSky.getHeight() != 0){
					int _tmpWidth = bmpSky.getWidth() * newSkyHeight / bmpSky.getHeight();
					if (c.getWidth() > _tmpWidth) widthStratch = true;
				}

				bmpHouse = getResizedBitmap(bmpHouse, newSkyHeight, c.getWidth(), widthStratch);
				bmpSky = getResizedBitmap(bmpSky, newSkyHeight, c.getWidth(), widthStratch);
				for (i=0; i < bmpsWater.length; i++){
					bmpsWater[i] = getResizedBitmap(bmpsWater[i], newWaterHeight, c.getWidth(), widthStratch);
				}
			}

			// The crow is created once and keeps its first sky height on later reloads.
			if (mbmpCrow == null){
				mbmpCrow = new MbmpCrow(context, R.drawable.crow01, R.drawable.crow20, newSkyHeight);
			}

			if (mbmpCloud==null){
				// Clouds are limited to 70 pixels less than the sky height, and their alpha
				// follows the period.
				mbmpCloud = new MbmpClouds(context, R.drawable.cl1, R.drawable.cl7, newSkyHeight-70, c.getWidth(), cloudTransparancy);
			}else {
				mbmpCloud.SetParameters(newSkyHeight-70, c.getWidth(), cloudTransparancy); 
			}

			// The light layer is rebuilt on every load because it depends on both the old and new
			// sky sizes.
			if (mbmplight != null){
				mbmplight.free();
				mbmplight = null;
			}

			if (currentPeriodOfDay != Weather.DAY_BEGIN){
				mbmplight = new MbmpLight(context, drawableLight, oldSkyHeight, oldSkyWidth, bmpSky.getHeight(), bmpSky.getWidth());
			}

			if (windowlight == null){
				windowlight = new WindowLight(context, bmpSky.getHeight(), bmpSky.getWidth(), widthStratch, isHeightImage);
			}else{
				windowlight.SetParameters(bmpSky.getWidth(), bmpSky.getHeight(), widthStratch, isHeightImage);
			}

			// Stars exist only outside daytime and are freed when day begins.
			if (currentPeriodOfDay != Weather.DAY_BEGIN){
				if (mbmpStars==null){
					mbmpStars = new MbmpStars(context, R.drawable.star1, R.drawable.star3, 100, bmpSky.getHeight() - 70, c.getWidth());
				}else{
					mbmpStars.SetParameters(bmpSky.getHeight(), c.getWidth());
				}
			}
			else{
				if (mbmpStars != null)
					mbmpStars.free();
				mbmpStars = null;
			}

			if (mbmpSnowflake==null){
				mbmpSnowflake = new MbmpsSnowflakes(context, R.drawable.sf01, R.drawable.sf05, c.getWidth(), c.getHeight());
			}

			if (mbmpRain==null){
				mbmpRain = new MbmpRain(context, c.getWidth(), c.getHeight());
			}

			if (mbmpThunder==null){
				mbmpThunder = new MbmpLightning(context, R.drawable.lighting1, R.drawable.lighting2);
			} 

		}
		catch (OutOfMemoryError ex){
			// On running out of memory, canvasHeight is still updated below, so loading is not
			// retried every frame.
			Toast.makeText(context, "Not enough memory on your device!!!", Toast.LENGTH_LONG).show();
		}

		canvasHeight = c.getHeight();   		
	}

	private void TryRecycleImage(Bitmap bmp){
		try{
			if (bmp!=null) bmp.recycle();
		}catch(Exception ex) {}
	}

	/**
	 * Consumed by the next DrawOnCanvas, which reloads and then clears it.
	 */
	public void NeedRealoadImages(){
		reloadImages = true; 
	}

	/**
	 * The screen count is derived from the step; for example, xStep 0.25 gives 5 screens, and
	 * xOffset 0.5 gives screen 2.
	 */
	public void onOffsetsChanged(float xOffset, float yOffset, float xStep, float yStep, int xPixels, int yPixels) {
		bkg_offset = xOffset;
		if (xStep != 0){
			homeScreensCount = (int)(1f/xStep) + 1;
			currentScreen = (int)(xOffset/xStep);
		}
	}

	/**
	 * Scales bm to the given height, either stretched to the canvas width or keeping its aspect
	 * ratio. It recycles bm when a new bitmap is made and returns bm itself when no scaling
	 * happens.
	 */
	private Bitmap getResizedBitmap(Bitmap bm, int CanvasHeight, int CanvasWidth, boolean widthStratch){
		if (bm==null) return null;

		if (bm.getHeight()==CanvasHeight) return bm;

		int width = bm.getWidth();
		int height = bm.getHeight(); 

		if (width==0 || height==0 || CanvasHeight == 0) return bm;

		float scaleWidth;
		float scaleHeight;
		float newHeight;
		float newWidth;

		if (widthStratch){
			newHeight = CanvasHeight;
			newWidth = CanvasWidth;
		}
		else{
			newHeight = CanvasHeight;
			// Integer arithmetic; for example, 480 wide, 600 high, target 750 gives 480*750/600 =
			// 600.
			newWidth = width * CanvasHeight / height;
		}

		// calculate the scale
		scaleWidth = newWidth / width;
		scaleHeight = newHeight / height;

		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		bm.recycle();
		return resizedBitmap;
	}

	/**
	 * Shifts the bitmap left by its extra width times the scroll fraction; for example, bitmap
	 * 1600, canvas 800, offset 0.5 draws at x = -400.
	 */
	private void DrawWithXOffset(Bitmap bitmap, Canvas c){
		if (bitmap == null) return;
		if (c == null) return;

		if (bitmap.getWidth() == 0) return;
		int left = (int)((bitmap.getWidth() - c.getWidth()) * bkg_offset);
		bkgOffsetInPixels = left;
		c.drawBitmap(bitmap, left*-1, 0, null);
	}

	/**
	 * Same horizontal shift as DrawWithXOffset, drawn from y_offset down, and also updates
	 * bkgOffsetInPixels.
	 */
	private void DrawWithXYOffset(Bitmap bitmap, Canvas c, int y_offset){
		if (bitmap == null) return;
		if (c == null) return;

		if (bitmap.getWidth() == 0) return;
		int left = (int)((bitmap.getWidth() - c.getWidth()) * bkg_offset);
		bkgOffsetInPixels = left;
		c.drawBitmap(bitmap, left*-1, y_offset, null);
	}

	public void SendErrorMail(String HeaderErr, String BodyErr){
	}
}
