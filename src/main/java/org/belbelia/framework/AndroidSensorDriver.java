/*
 * Bridges the Android accelerometer and magnetic field sensors to native code. enableDriver
 * creates the one listener instance and tells native code which sensors exist. The start and stop
 * methods register or unregister that listener for one sensor type at the fastest rate, and
 * onSensorChanged passes each reading on. sensorManager, set by AndroidApplication, must exist
 * before any call. disableDriver unregisters the listener from every sensor and clears the
 * instance.
 */
package org.belbelia.framework;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.belbelia.Log;

public class AndroidSensorDriver implements SensorEventListener
{
	public static void enableDriver()
	{
		Log.info(AndroidSensorDriver.class.getName(), "enable");
		// A second enable call while the instance exists does nothing, so native code is told only
		// once.
		if( driverSingleton==null )
		{
			driverSingleton =  new AndroidSensorDriver();
			Log.info(AndroidSensorDriver.class.getName(), "call jni");
			// getSensors returns an int of sensor flags, which native code receives as its
			// enumerator handle.
			jniEnableDriver(sensorManager.getSensors());
		}
	}
		
	public static void disableDriver()
	{
		Log.finest(AndroidSensorDriver.class.getName(), "disable");
		sensorManager.unregisterListener(driverSingleton);
		driverSingleton = null;
		jniDisableDriver();
	}
	
	
	public static void startUpdatingMagneticField(long sensorId)
	{
		sensorManager.registerListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_FASTEST);
	}

	public static void stopUpdatingMagneticField(long sensorId)
	{
		sensorManager.unregisterListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD));
	}
	
	public static void startUpdatingAccelerometer(long sensorId)
	{
		sensorManager.registerListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
	}

	public static void stopUpdatingAccelerometer(long sensorId)
	{
		sensorManager.unregisterListener(driverSingleton, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER));
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
	}

	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		switch( event.sensor.getType() )
		{
		case Sensor.TYPE_ACCELEROMETER:
			// normalize to units of g
			jniUpdateAccelerometerSensorValue(-event.values[0]/9.82f, -event.values[1]/9.82f, -event.values[2]/9.82f);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:			
			// The reference components are sent as zero.
			jniUpdateMagneticFieldSensorValue(event.values[0], event.values[1], event.values[2], 0f,0f,0f);
			break;		
		}						
	}
		
	static public SensorManager sensorManager;
	
	public static AndroidSensorDriver driverSingleton = null; 
	
	private static native void jniEnableDriver(int sensorEnumeratorHandle);
	private static native void jniDisableDriver();
	private static native void jniUpdateAccelerometerSensorValue(float x, float y, float z);
	private static native void jniUpdateMagneticFieldSensorValue(float x, float y, float z, float referenceX, float referenceY, float referenceZ);
}
