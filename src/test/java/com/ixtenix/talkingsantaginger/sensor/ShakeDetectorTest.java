/*
 * Tests Main's shakeDetector against a fake accelerometer held by Robolectric's sensor manager.
 * One test follows the listener through resume, pause and two engine events. The other feeds three
 * readings and reads the private acceleration field, which holds the rate of change per second. It
 * also checks that the state machine is not moved by the shake.
 */
package com.ixtenix.talkingsantaginger.sensor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ixtenix.statemachine.State;
import com.ixtenix.talkingsantaginger.Main;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
	/**
	 * One sensor instance is used throughout, since hasListener compares the sensor as well as the
	 * listener.
	 */
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/**
	 * The sensor is added before each activity is built so that Main finds an accelerometer when
	 * it registers on resume.
	 */
	private ShadowSensorManager sensors() {
		ShadowSensorManager shadow = shadowOf((SensorManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.SENSOR_SERVICE));
		shadow.addSensor(accelerometer);
		return shadow;
	}

	@Test
	public void listensOnResumeAndStopsOnPauseAndDestroy() {
		ShadowSensorManager sensors = sensors();
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		Main main = controller.get();
		assertTrue(sensors.hasListener(main.shakeDetector, accelerometer));
		controller.pause();
		assertFalse(sensors.hasListener(main.shakeDetector));
		// Event -1 on the event bus registers the listener again, and -7 removes it.
		main.eventBus.fireEvent(-1, null);
		assertTrue(sensors.hasListener(main.shakeDetector));
		main.eventBus.fireEvent(-7, null);
		assertFalse(sensors.hasListener(main.shakeDetector));
	}

	@Test
	public void shakeIsFastChangeToOppositeDirectionAndHasNoEffect() throws Exception {
		ShadowSensorManager sensors = sensors();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		State state = Main.getStateManager().getCurrentState();
		// acceleration is private, so it is read by reflection after each reading.
		Field acceleration = ShakeDetector.class.getDeclaredField("acceleration");
		acceleration.setAccessible(true);

		// The first reading only sets the value and time the next change is measured against.
		send(sensors, 0f, 2f, 0f);
		Thread.sleep(20);
		// a change of 50 in 20 ms or a little more: up to 2500 per second, above 200; it turned around
		send(sensors, 0f, -48f, 0f);
		float rate = acceleration.getFloat(main.shakeDetector);
		assertTrue(String.valueOf(rate), rate > 200f && rate <= 2500f);
		Thread.sleep(20);
		// a change of 1 in 20 ms or more: at most 50 per second
		send(sensors, 0f, -49f, 0f);
		assertTrue(acceleration.getFloat(main.shakeDetector) <= 50f);

		// The same state object is current before and after, so the shake changed nothing in the
		// state machine.
		assertSame(state, Main.getStateManager().getCurrentState());
	}

	private void send(ShadowSensorManager sensors, float x, float y, float z) {
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { x, y, z }).build());
	}
}
