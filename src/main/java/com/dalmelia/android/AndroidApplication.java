/*
 * Holds process-wide Android services and device facts and passes them to native code. The
 * constructor stores the application context, preferences and system services, measures the
 * display, gathers locale, model, CPU and memory details for native initialization, and updates
 * the start counters. Preferences are keyed by the hex form of a long id, and every setter tells
 * native code through invalidatePreference after a commit. Other classes read the static fields
 * filled here, so those fields are valid only after the constructor has run.
 */
package com.dalmelia.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidApplication {
	public static final String TAG = AndroidApplication.class.getName();
	/**
	 * The application context rather than the activity, so holding it statically does not keep an
	 * activity alive.
	 */
	public static Context context;
	public static PowerManager powerManager;
	private static SharedPreferences preferences;
	public static ApplicationSharedPreferencesUpdateListener sharedPreferencesUpdateListener;
	public static Display defaultDisplay;
	public static DisplayMetrics displayMetrics;

	/**
	 * Set by the constructor from the stored start counters and the stored version code.
	 */
	public static boolean freshInstall = false;
	public static boolean updateFirstStart = false;
	public static int startTimes;
	public static int startTimesOfVersion;

	private static String id;
	public static boolean isTablet = false;

	/**
	 * Run from internalOnCreate under its once-only flag; displayMetrics must be filled before
	 * getXppi and getYppi are used, and preferences must be set before any preference call.
	 */
	protected AndroidApplication(Activity activity) {
		context = activity.getApplicationContext();

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);

		// Device id later returned by getId and passed to native initialization.
		id = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

		// Hands the asset and sensor managers to the static fields that AndroidAssetAccessor and
		// AndroidSensorDriver use.
		AndroidAssetAccessor.assetManager = context.getAssets();
		AndroidSensorDriver.sensorManager = (SensorManager) context
				.getSystemService(Context.SENSOR_SERVICE);

		displayMetrics = new DisplayMetrics();
		defaultDisplay = activity.getWindowManager().getDefaultDisplay();
		defaultDisplay.getMetrics(displayMetrics);

		// Screen diagonal in inches from pixels divided by the corrected ppi: a 1200 by 1920
		// screen at 320 ppi gives 6 and 3.75 inches, a diagonal of about 7.07, so it counts as a
		// tablet.
		float tabletW = displayMetrics.heightPixels / AndroidApplication.getXppi();
		float tabletH = displayMetrics.widthPixels / AndroidApplication.getYppi();
		double deviceSize = Math.sqrt(tabletW * tabletW + tabletH * tabletH);

		isTablet = deviceSize > 5.2;

		String locale = context.getResources().getConfiguration().locale.getLanguage();
		String device = Build.MODEL + " (" + Build.DEVICE + ")";
		String androidVersion = "Android OS " + Build.VERSION.RELEASE;
		String cpu = getCpu();

		long mem = getMemsize();

		// Both native calls receive the same device details; the result of the first is only
		// logged.
		Log.d(TAG, "stringFromJNI " + stringFromJNI(locale, id, device, androidVersion, cpu, mem, isTablet));
		initApplicationContext(locale, id, device, androidVersion, cpu, mem, isTablet);

		// Stores whether the device has a camera, as the string "true" or "false".
		setPreference(-2255200500737210288L, "" + context.getPackageManager().hasSystemFeature("android.hardware.camera"));

		sharedPreferencesUpdateListener = new ApplicationSharedPreferencesUpdateListener();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		prefs.registerOnSharedPreferenceChangeListener(sharedPreferencesUpdateListener);

		startTimes = getPreference(-1091349880919388733L, 0);
		startTimesOfVersion = getPreference(-3416492113000668651L, 0);

		// A stored start count of 0, which includes a missing value, marks a fresh install.
		if (startTimes == 0) {
			freshInstall = true;
		}

		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			int currentVersion = info.versionCode;

			// The last seen version code is kept under a plain string key; when it differs from
			// the current one, the per-version start count restarts from 0.
			if (prefs.getInt("a2ab7e34c81e0caa", 0) != currentVersion) {
				Editor editor = prefs.edit();
				editor.putInt("a2ab7e34c81e0caa", currentVersion);
				editor.commit();
				updateFirstStart = true;
				startTimesOfVersion = 0;

			}
		} catch (NameNotFoundException e) {
			Log.e(TAG, e.getMessage(), e);
		}

		// Both counters are saved after incrementing, so the first start stores 1.
		setPreference(-1091349880919388733L, ++startTimes);
		setPreference(-3416492113000668651L, ++startTimesOfVersion);

	}

	// some firmwares report implausible dpi values, fall back to the density based value
	public static float getXppi() {
		// Keeps xdpi only between density times 140 and density times 180, otherwise uses density
		// times 160; with density 2.0, an xdpi of 250 becomes 320 while 300 is kept.
		if (displayMetrics.density * 140.0f > displayMetrics.xdpi) {
			Log.w(TAG, "corrected up xdpi");
			return displayMetrics.density * 160.0f;
		} else if (displayMetrics.density * 180.0f < displayMetrics.xdpi) {
			Log.w(TAG, "corrected down xdpi");
			return displayMetrics.density * 160.0f;
		} else {
			return displayMetrics.xdpi;
		}
	}

	public static float getYppi() {
		// Same bounds as getXppi, applied to ydpi.
		if (displayMetrics.density * 140.0f > displayMetrics.ydpi) {
			Log.w(TAG, "corrected up ydpi");
			return displayMetrics.density * 160.0f;
		} else if (displayMetrics.density * 180.0f < displayMetrics.ydpi) {
			Log.w(TAG, "corrected down ydpi");
			return displayMetrics.density * 160.0f;
		} else {
			return displayMetrics.ydpi;
		}
	}

	public static String getId() {
		return id;
	}

	/**
	 * Returns without starting the thread when the package's own info cannot be found; the thread
	 * itself only logs.
	 */
	public static void loadAppConfiguration() {

		int currentVersion = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			currentVersion = info.versionCode;
		} catch (NameNotFoundException e1) {
			return;
		}

		new Thread(new Runnable() {
			final Locale locale = context.getResources().getConfiguration().locale;

			@Override
			public void run() {
				Log.e(TAG, "disabled remote config in this version");
			}
		}).start();
	}

	public native String stringFromJNI(String locale, String id, String device, String androidVersion, String cpu,
			long memsize, boolean isTablet);

	public native void initApplicationContext(String locale, String id, String device, String androidVersion, String cpu,
			long memsize, boolean isTablet);

	public native void sendGenericEvent(int event, long windowId);

	/**
	 * Returns total RAM in bytes from the MemTotal line of /proc/meminfo, or 0 when the file can't
	 * be read or has no such line; "MemTotal: 2048 kB" gives 2097152.
	 */
	public static long getMemsize() {
		long memsize = 0;

		// (1) detect the total memory available
		try {
			Pattern p = Pattern.compile("\\s*MemTotal\\s*\\:\\s*([0-9]+)\\s*kB");

			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 1024);
			String line;

			line = reader.readLine();
			while (line != null) {
				Matcher m = p.matcher(line);
				if (m.matches()) {
					memsize = Long.parseLong(m.group(1)) * 1024;
					break;
				}
				line = reader.readLine();
			}

			reader.close();

		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return memsize;
	}

	/**
	 * Starts from the primary ABI, replaces it with the Processor line of /proc/cpuinfo if
	 * present, then appends any BogoMIPS value, so "ARMv7" and "38.40" give "ARMv7
	 * (38.40BogoMIPS)"; the two reads are separate, so a failure in one keeps the other's result.
	 */
	public static String getCpu() {
		String cpu = Build.CPU_ABI;

		try {
			Pattern p = Pattern.compile("\\s*Processor\\s*\\:\\s*(.*)$");

			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String line;

			line = reader.readLine();
			while (line != null) {
				Matcher m = p.matcher(line);
				if (m.matches()) {
					cpu = m.group(1);
					break;
				}
				line = reader.readLine();
			}

			reader.close();

		} catch (Exception e) {
			Log.w(TAG, e);
		}

		try {
			Pattern p = Pattern.compile("\\s*BogoMIPS\\s*\\:\\s*(.*)$");

			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"), 1024);
			String line;

			line = reader.readLine();
			while (line != null) {
				Matcher m = p.matcher(line);
				if (m.matches()) {
					cpu += " (" + m.group(1) + "BogoMIPS)";
					break;
				}
				line = reader.readLine();
			}

			reader.close();

		} catch (Exception e) {
			Log.w(TAG, e);
		}

		return cpu;
	}

	/**
	 * Turns the text into a string resource name and returns that resource, or the text itself
	 * when there is no such resource or anything fails; "Pi Rad!" is looked up as pi_rad.
	 */
	public static String localize(String text) {
		try {
			Locale loc = context.getResources().getConfiguration().locale;
			String key = text.toLowerCase(loc);
			key = key.replaceAll("\\s", "_");
			key = key.replaceAll("[^a-zA-Z0-9_]+", "");

			int id = context.getResources().getIdentifier(key, "string", context.getPackageName());
			if (id == 0)
				return text;

			return context.getString(id);
		} catch (Throwable e) {
			Log.e(TAG, e.getMessage(), e);
			return text;
		}
	}

	/**
	 * Number of startApplication calls not yet matched by stopApplication; every access goes
	 * through a synchronized static method.
	 */
	private static int activeApplicationCount = 0;

	public static synchronized int getActiveApplicationCount() {
		return activeApplicationCount;
	}

	public static synchronized void startApplication(long windowId, int applicationIndex) {

		++activeApplicationCount;

		// A window id of 0 is still counted but starts nothing in native code.
		if (windowId != 0) {
			startApplicationInternal(windowId, applicationIndex);
		}

	}

	public static synchronized void stopApplication(long windowId) {

		--activeApplicationCount;
		// Only nonzero ids are removed in native code; the count drops either way.
		if (windowId != 0) {
			AndroidOpenGLDevice.jniRemoveWindow(windowId);
		}
	}

	public static native void startApplicationInternal(long windowId, int applicationIndex);

	public static native void invalidatePreference(long uuid);

	/**
	 * Keys are Long.toHexString of the id, so a negative id uses its unsigned form: -1 becomes
	 * ffffffffffffffff.
	 */
	public static boolean hasPreference(long uuid) {

		return preferences.contains(Long.toHexString(uuid));

	}

	/**
	 * Any failure, such as a value stored with another type, yields the default.
	 */
	public static String getPreference(long uuid, String defaultValue) {
		try {
			return preferences.getString(Long.toHexString(uuid), defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static float getPreference(long uuid, float defaultValue) {
		try {
			return preferences.getFloat(Long.toHexString(uuid), defaultValue);
		} catch (Exception e) {
			return defaultValue;
		}
	}

	/**
	 * If the value was stored as a string, getBoolean throws and the string is parsed instead, so
	 * "true" still reads as true.
	 */
	public static boolean getPreference(long uuid, boolean defaultValue) {
		try {
			return preferences.getBoolean(Long.toHexString(uuid), defaultValue);
		} catch (Exception e) {
			try {
				return Boolean.parseBoolean(preferences.getString(Long.toHexString(uuid), Boolean.valueOf(defaultValue)
						.toString()));
			} catch (Exception e2) {
				return defaultValue;
			}
		}
	}

	/**
	 * Same string fallback as the boolean form: a stored "5" reads as 5, and text that cannot be
	 * parsed gives the default.
	 */
	public static int getPreference(long uuid, int defaultValue) {
		try {
			return preferences.getInt(Long.toHexString(uuid), defaultValue);
		} catch (Exception e) {
			try {
				return Integer.parseInt(preferences.getString(Long.toHexString(uuid), Integer.valueOf(defaultValue)
						.toString()));
			} catch (Exception e2) {
				return defaultValue;
			}
		}
	}

	/**
	 * Skips the write and the native notice when the same value is already stored; if a value of
	 * another type is stored, the check throws and that value is then overwritten.
	 */
	public static void setPreference(long uuid, String value) {
		// if new value equals old value, then never commit
		try {
			if (preferences.contains(Long.toHexString(uuid))
					&& preferences.getString(Long.toHexString(uuid), value).equals(value)) {

				return;
			}
		} catch (Exception e) {
			// probably of different type
		}
		Editor editor = preferences.edit();
		editor.putString(Long.toHexString(uuid), value);
		editor.commit();

		// Tells native code the value changed, after commit has written it synchronously.
		invalidatePreference(uuid);
	}

	/**
	 * Same compare-then-commit rule as the string form.
	 */
	public static void setPreference(long uuid, boolean value) {
		// if new value equals old value, then never commit
		try {
			if (preferences.contains(Long.toHexString(uuid))
					&& preferences.getBoolean(Long.toHexString(uuid), value) == value) {

				return;
			}
		} catch (Exception e) {
			// probably of different type
		}

		Editor editor = preferences.edit();
		editor.putBoolean(Long.toHexString(uuid), value);
		editor.commit();
		invalidatePreference(uuid);
	}

	public static void setPreference(long uuid, int value) {
		// if new value equals old value, then never commit
		try {
			if (preferences.contains(Long.toHexString(uuid)) && preferences.getInt(Long.toHexString(uuid), value) == value) {

				return;
			}
		} catch (Exception e) {
			// probably of different type
		}
		Editor editor = preferences.edit();
		editor.putInt(Long.toHexString(uuid), value);
		editor.commit();

		invalidatePreference(uuid);
	}

	/**
	 * For floats the check uses exact equality, so only an identical value skips the commit.
	 */
	public static void setPreference(long uuid, float value) {
		// if new value equals old value, then never commit
		try {
			if (preferences.contains(Long.toHexString(uuid)) && preferences.getFloat(Long.toHexString(uuid), value) == value) {

				return;
			}
		} catch (Exception e) {
			// probably of different type
		}
		Editor editor = preferences.edit();
		editor.putFloat(Long.toHexString(uuid), value);
		editor.commit();

		invalidatePreference(uuid);

	}

}
