/*
 * Captures Android services and device facts when constructed and keeps them in statics that the
 * other framework classes read. It then hands language, device id, model, OS, CPU and memory size
 * to native code. It counts applications started and stopped by native code and can poke the power
 * manager to stop the screen locking, depending on one string preference. It also reads and writes
 * shared preferences as strings. The constructor must run before any other static here, since
 * preferences and powerManager stay null until then.
 */
package org.belbelia.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.belbelia.Log;
import org.belbelia.BelbeLia;

public class AndroidApplication 
{
	public static PowerManager powerManager;
	public static DisplayMetrics displayMetrics;
	
 	protected AndroidApplication(Activity context)
    {	    	
		AndroidApplication.preferences = PreferenceManager.getDefaultSharedPreferences(context);
		AndroidApplication.powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		AndroidApplication.id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
		
		// register broadcast receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		// The time tick arrives once a minute, giving AndroidBroadcastReveiver a regular chance to
		// repeat the user-activity poke.
		filter.addAction(Intent.ACTION_TIME_TICK);
		AndroidBroadcastReveiver androidBroadcastReveiver = new AndroidBroadcastReveiver();
		// Registering on the application context ties the receiver to the process rather than to
		// this one activity.
		context.getApplicationContext().registerReceiver(androidBroadcastReveiver, filter);
		
	    Log.setLogger(new AndroidLogger());
		Log.setLogLevel(30);
				
		// assets
		AndroidAssetAccessor.assetManager = context.getAssets();
		
		// sensors
		AndroidSensorDriver.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		// get display metrics
		AndroidApplication.displayMetrics = new DisplayMetrics();
		// The metrics filled here are read later by AndroidOpenGLDevice.newWindow to pick the
		// window dpi.
		Display display = context.getWindowManager().getDefaultDisplay();
		display.getMetrics(AndroidApplication.displayMetrics);

		// init
		initApplicationContext(context.getResources().getConfiguration().locale.getLanguage(), AndroidApplication.getId(), Build.MODEL+" ("+Build.DEVICE+")", "Android OS "+Build.VERSION.RELEASE, getCpu(), getMemsize()); 
    } 	 
	private static SharedPreferences preferences;
	private static String id;
 	private static int activeApplicationCount = 0;
	
 	public static String getId()
 	{
 		return(id);
 	}
 	
	public static long getMemsize() 
	{
		long memsize = 0;
		try
		{
			// A line "MemTotal: 2048000 kB" yields 2048000*1024 = 2097152000 bytes. If no line
			// matches or the file can't be read, 0 is returned.
			Pattern pattern = Pattern.compile("\\s*MemTotal\\s*\\:\\s*([0-9]+)\\s*kB");
			BufferedReader in = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			String line = in.readLine();
			while( line!=null )
			{
				Matcher matcher = pattern.matcher(line);
				if( matcher.matches() )
				{
					memsize = Long.parseLong(matcher.group(1))*1024;
					break;
				}
				line = in.readLine();
			}
			in.close();
		} 
		catch (Exception e)
		{
			Log.severe(AndroidApplication.class.getName(), e);
		}
		return(memsize);
	}
	 	
	public static String getCpu()
	{
		// The ABI string is the fallback, kept when no Processor line matches.
		String cpu = Build.CPU_ABI;
		try
		{
			Pattern pattern = Pattern.compile("\\s*Processor\\s*\\:\\s*(.*)$");
			BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String line = in.readLine();
			while( line!=null )
			{
				Matcher matcher = pattern.matcher(line);
				if( matcher.matches() )
				{
					cpu = matcher.group(1);
					break;
				}
				line = in.readLine();
			}
			in.close();
		} 
		catch (Exception e)
		{
			Log.severe(AndroidApplication.class.getName(), e);
		}
		try
		{
			// A second pass over the file appends the BogoMIPS figure; a value of 38.40 adds "
			// (38.40BogoMIPS)" to the processor name.
			Pattern pattern = Pattern.compile("\\s*BogoMIPS\\s*\\:\\s*(.*)$");
			BufferedReader in = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String line = in.readLine();
			while( line!=null )
			{
				Matcher matcher = pattern.matcher(line);
				if( matcher.matches() )
				{
					cpu += " ("+matcher.group(1)+"BogoMIPS)";
					break;
				}
				line = in.readLine();
			}
			in.close();
		} 
		catch (Exception e)
		{
			Log.severe(AndroidApplication.class.getName(), e);
		}
		return(cpu);
	}
		
	public static synchronized int getActiveApplicationCount()
	{
		return(activeApplicationCount);
	}
			
	/**
	 * The count rises even when windowId is 0. A zero id only means there is no native window to
	 * start.
	 */
	public synchronized static void startApplication(long windowId, int coreId) 
	{
		activeApplicationCount++;
		if( "true".equals(getPreference("a65b72d5a56ac67d", "false"))==true )
		{
			simulateUserActivity();
		}
		if( windowId!=0 )
		{
			startApplicationInternal(windowId, coreId);
		}
	}
	
	/**
	 * Pairs with startApplication; the count drops whatever windowId is, and only a nonzero id
	 * removes a native window.
	 */
	public synchronized static void stopApplication(long windowId)
	{
		activeApplicationCount--;
		if( windowId!=0 )
		{
			AndroidOpenGLDevice.jniRemoveWindow(windowId);
		}
	}	
	
	public static void simulateUserActivity()
    {
    	Log.info(AndroidApplication.class.getName(), "simulate user activity to prevent lock");
    	powerManager.userActivity(SystemClock.uptimeMillis(), false);
    }
			
	/**
	 * Tries getString first. A stored value of another type throws ClassCastException, and the
	 * lookup falls through boolean, long, float and int in turn, converting defValue with
	 * BelbeLia.saveStringToValue for each. The hit is returned as text, so a stored boolean true
	 * gives "true". If every type fails, null is returned.
	 */
	public static String getPreference(String name, String defValue) 
	{	
		String result = null;
		try
		{
			result = AndroidApplication.preferences.getString(name, defValue);
		}
		catch (ClassCastException e0)
		{
			try
			{
				result = ""+AndroidApplication.preferences.getBoolean(name, (Boolean) BelbeLia.saveStringToValue(BelbeLia.BOOLEAN, defValue));
			}
			catch (ClassCastException e1)
			{
				try
				{
					result = ""+AndroidApplication.preferences.getLong(name, (Long) BelbeLia.saveStringToValue(BelbeLia.LONG, defValue));
				}
				catch (ClassCastException e2)
				{
					try
					{
						result = ""+AndroidApplication.preferences.getFloat(name, (Float) BelbeLia.saveStringToValue(BelbeLia.FLOAT, defValue));
					}
					catch (ClassCastException e3)
					{
						try
						{
							result = ""+AndroidApplication.preferences.getInt(name, (Integer) BelbeLia.saveStringToValue(BelbeLia.INTEGER, defValue));
						}
						catch (ClassCastException e4)
						{
						}
					}
				}
			}
		}
		return(result);
	}
	
	public static void setPreference(String name,String value)
	{
		SharedPreferences.Editor editor = AndroidApplication.preferences.edit();
		editor.putString(name, value);
		// commit writes synchronously before returning.
		editor.commit();
	}	
	
	private native static void initApplicationContext(String language, String id, String model, String os, String cpu, long memsize);
	private native static void startApplicationInternal(long windowId, int coreId);
	public native static void sendGenericEvent(int eventId, long value); 
	public native static void invalidatePreference(long nativePreferenceId);
 }
