/*
 * Turns Android sensor events into native updates through one static listener. enableDriver
 * creates that listener and reports the available sensors to native code. The start and stop
 * methods register or unregister it per sensor type, and running flags make repeat calls harmless.
 * The activity lifecycle hooks stop running sensors and mark them blocked, then restart exactly
 * the blocked ones. sensorManager must be set before enableDriver, and enableDriver must come
 * before any start call, because every registration passes driverSingleton as the listener.
 */
package com.dalmelia.android;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Surface;

public class AndroidSensorDriver implements SensorEventListener {

	public static final String TAG = AndroidSensorDriver.class.getCanonicalName();

    public static boolean stopSensorsOnBackground = true;

	public static AndroidSensorDriver driverSingleton = null;
	public static SensorManager sensorManager = null;
	/**
	 * A blocked flag is set only by onLastActivityStop for a sensor it stopped, so
	 * onFirstActivityStart restarts only what the background pause stopped.
	 */
	public static boolean magneticFieldBlocked = false;
	public static boolean magneticFieldSensorRunning = false;
	public static boolean accelerometerSensorBlocked = false;
	public static boolean accelerometerSensorRunning = false;
	public static boolean gyroscopeSensorBlocked = false;
	public static boolean gyroscopeSensorRunning = false;
	
	private static native void jniEnableDriver(int sensorFlags);
	private static native void jniDisableDriver();
	private static native void jniUpdateMagneticFieldSensorValue(float x, float y, float z, float referenceX, float referenceY, float referenceZ);
	private static native void jniUpdateAccelerometerSensorValue(float x, float y, float z);
	private static native void jniUpdateGyroscopeSensorValue(float x, float y, float z);
			
	public static void enableDriver() {
		Log.i(TAG, "enable");
		// A second enable returns here, so it neither replaces the registered listener nor
		// notifies native code again.
		if (AndroidSensorDriver.driverSingleton != null) {
			return;
		}
    	AndroidSensorDriver.driverSingleton = new AndroidSensorDriver();
    	Log.i(TAG, "call jni");
    	// getSensors gives the legacy bitmask of supported sensors, which becomes the base of the
    	// flags sent to native code.
    	int sensorFlags = sensorManager.getSensors();
    	// flag gyroscope availability for the native side
    	if (sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).iterator().hasNext() == true) {
    		sensorFlags |= 1024;
    	}
    	
    	jniEnableDriver(sensorFlags);    	
	}
	
	public static void disableDriver() {
		Log.i(TAG, "disable");
		// Sensors are stopped before the singleton is cleared, because unregistering must pass the
		// same listener instance that was registered.
		stopUpdatingMagneticField(-1);
		stopUpdatingAccelerometer(-1);
		stopUpdatingGyroscope(-1);
		AndroidSensorDriver.driverSingleton = null;
		jniDisableDriver();
	}	

    public static void onLastActivityStop() {
		// Only sensors that are running get blocked, so a sensor that was already off stays off
		// when the activity comes back.
		if (magneticFieldSensorRunning) {
			stopUpdatingMagneticField(-1);
			magneticFieldBlocked = true;
		}
		if (accelerometerSensorRunning) {
			stopUpdatingAccelerometer(-1);
			accelerometerSensorBlocked = true;
		}
		if (gyroscopeSensorRunning) {
			stopUpdatingGyroscope(-1);
			gyroscopeSensorBlocked = true;
		}
    }
    
    public static void onFirstActivityStart() {
		if (magneticFieldBlocked) {
			startUpdatingMagneticField(-1);
			magneticFieldBlocked = false;
		}
		if (accelerometerSensorBlocked) {
			startUpdatingAccelerometer(-1);
			accelerometerSensorBlocked = false;
		}
		if (gyroscopeSensorBlocked) {
			startUpdatingGyroscope(-1);
			gyroscopeSensorBlocked = false;
		}
    }
    
    public static void startUpdatingMagneticField(long magneticFieldRequestId) {
    	// The running flag prevents registering the same listener twice for this sensor; updates
    	// use the fastest delivery rate.
    	if (magneticFieldSensorRunning == false) {
    		sensorManager.registerListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
    		magneticFieldSensorRunning = true;
    	}
    }
    
    public static void stopUpdatingMagneticField(long magneticFieldRequestId) {
    	if (magneticFieldSensorRunning) {
    		sensorManager.unregisterListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
    		magneticFieldSensorRunning = false;
    	}
    }

    public static void startUpdatingAccelerometer(long accelerometerRequestId) {
    	if (accelerometerSensorRunning == false) {
    		sensorManager.registerListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
    		accelerometerSensorRunning = true;
    	}
    }

    public static void stopUpdatingAccelerometer(long accelerometerRequestId) {
    	if (accelerometerSensorRunning) {
    		sensorManager.unregisterListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
    		accelerometerSensorRunning = false;
    	}
    }
    
    public static void startUpdatingGyroscope(long gyroscopeRequestId) {
    	if (gyroscopeSensorRunning == false) {
    		sensorManager.registerListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_FASTEST);
    		gyroscopeSensorRunning = true;
    	}
    }
    
    public static void stopUpdatingGyroscope(long gyroscopeRequestId) {
    	if (gyroscopeSensorRunning) {
    		sensorManager.unregisterListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE));
    		gyroscopeSensorRunning = false;
    	}
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    static int count = 0;
    static long time = 0;
    
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x, y;
		switch (event.sensor.getType()) {
		case Sensor.TYPE_MAGNETIC_FIELD:
			// The three reference values are always passed as zero.
			jniUpdateMagneticFieldSensorValue(event.values[0], event.values[1], event.values[2], 0.0f, 0.0f, 0.0f);
			break;
		case Sensor.TYPE_ACCELEROMETER:
			// Remaps device axes to screen axes for the current display rotation. For example, at
			// ROTATION_90 raw values (0, 9.82) give x = -9.82 and y = 0.
			switch (AndroidApplication.defaultDisplay.getRotation()) {
			case Surface.ROTATION_0:
				x = event.values[0];
				y = event.values[1];
				break;
			case Surface.ROTATION_90:
				x = -event.values[1];
				y = event.values[0];
				break;
			case Surface.ROTATION_180:
				x = -event.values[0];
				y = -event.values[1];
				break;
			case Surface.ROTATION_270:
				x = event.values[1];
				y = -event.values[0];
				break;
			default:
				x = event.values[0];
				y = event.values[1];
				break;
			}	        
	        // Dividing by 9.82 turns m/s² into multiples of gravity, and all three axes are
	        // negated; a device lying flat with values[2] ≈ 9.82 sends z ≈ -1.0.
	        jniUpdateAccelerometerSensorValue(-x / 9.82f, -y / 9.82f, -event.values[2] / 9.82f);
			break;
		case Sensor.TYPE_GYROSCOPE:
			// Gyroscope values are passed without any rotation remapping.
			jniUpdateGyroscopeSensorValue(event.values[0], event.values[1], event.values[2]);
			break;
		}
	}	
}
