/*
 * Keeps the latest accelerometer reading in public fields that other code reads directly. The
 * constructor registers this object with the system sensor service at game rate, and each sensor
 * callback overwrites the three axis values and the sensor's maximum range. StopListenSensor
 * unregisters it, and finalization calls it as well.
 */
package melmevio.lwp.lighthousetrueweather;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

@SuppressWarnings( "deprecation" )
public class Accelerometer implements SensorEventListener 
{
	public float mSensorX;
	public float mSensorY;
	public float mSensorZ;
	private SensorManager mSensorManager;
	
	public float max_range = 0f;
	
	/**
	 * Set only when registration finished without an exception; onSensorChanged ignores events
	 * while it is false.
	 */
	public boolean enabled = false; 
	
	public Accelerometer(Context context)
	{
		try {
			mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
			enabled = true;
		} catch (Exception e) {
			enabled = false;
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		StopListenSensor();
		super.finalize();
	}
	
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void StopListenSensor()
	{
		// Exceptions are swallowed, for example when the constructor failed before the manager was
		// assigned.
		try {
			mSensorManager.unregisterListener(this);
		} catch (Exception e) {
		};
	}
	public void onSensorChanged(SensorEvent event) 
	{
		if ((enabled)&&(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER))
		{
			mSensorX = event.values[0];
			mSensorY = event.values[1];
			mSensorZ = event.values[2];
			// Refreshed on every event, so it stays 0 until the first reading arrives.
			max_range = event.sensor.getMaximumRange();
		}
	}
	

}
