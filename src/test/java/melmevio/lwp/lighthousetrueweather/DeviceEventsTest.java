/*
 * Robolectric checks of two small pieces. The boot receiver must be the only receiver for boot
 * completed and must start nothing. Accelerometer registers for the accelerometer on construction,
 * keeps the last event's values and the sensor's maximum range, and unregisters on
 * StopListenSensor.
 */
package melmevio.lwp.lighthousetrueweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
	Application app = RuntimeEnvironment.getApplication();

	@Test
	public void bootCompletedReachesTheBootReceiverWhichDoesNothing() {
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		// The receiver list comes from what the application registers, so exactly one BootReceiver
		// must answer boot completed.
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(boot);
		assertEquals(1, receivers.size());
		assertTrue(receivers.get(0) instanceof BootReceiver);
		app.sendBroadcast(boot);
		// The broadcast is delivered only when the main looper idles; after that, neither a
		// service nor an activity was started.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedService());
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void accelerometerKeepsTheLastReadingUntilStopped() {
		SensorManager sensors = app.getSystemService(SensorManager.class);
		// A sensor with a known range is added before construction so the Accelerometer finds it.
		Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensor).setMaximumRange(39.2f);
		shadowOf(sensors).addSensor(sensor);

		Accelerometer accelerometer = new Accelerometer(app);
		assertTrue(shadowOf(sensors).hasListener(accelerometer, sensor));
		// One event with x 0.5, y -1 and z 9.8; the fields must hold the values as given.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setTimestamp(1).setValues(new float[] {0.5f, -1f, 9.8f}).build());
		assertEquals(0.5f, accelerometer.mSensorX, 0);
		assertEquals(9.8f, accelerometer.mSensorZ, 0);
		assertEquals(39.2f, accelerometer.max_range, 0);

		accelerometer.StopListenSensor();
		assertFalse(shadowOf(sensors).hasListener(accelerometer));
	}
}
