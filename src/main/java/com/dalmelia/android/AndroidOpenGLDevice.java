/*
 * Creates native windows with their GL views and keeps a list of live drivers. newWindow asks
 * native code for a window id using the corrected ppi, wraps it in a driver and records it;
 * onRemoveWindow drops the first driver with a matching id.
 */
package com.dalmelia.android;

import android.content.Context;
import android.util.Log;

import java.util.Vector;

public class AndroidOpenGLDevice {

	public static final String TAG = AndroidOpenGLDevice.class.getName();
	private static Vector<AndroidOpenGLDriver> drivers = new Vector<AndroidOpenGLDriver>();

	public static AndroidOpenGLDriver newWindow(Context context, int backgroundColor, boolean opaque, boolean depthBufferEnabled, int orientation ) {
		Log.i(TAG, "newWindow " + drivers.size() );

		// Position is 0,0 and the ppi values are truncated to whole numbers, so 326.4 becomes 326.
		long windowId = jniNewWindow(0, 0,
				(int)AndroidApplication.getXppi(),
				(int)AndroidApplication.getYppi(), 
				backgroundColor, opaque, depthBufferEnabled);

		AndroidOpenGLDriver driver = new AndroidOpenGLDriver(context, windowId, opaque, orientation );
		drivers.addElement(driver);

		return driver;
	}

	public static void onRemoveWindow(long windowId) {
		Log.i(TAG, "onRemoveWindow");

		for (int i = 0; i < drivers.size(); i++) {
			AndroidOpenGLDriver driver = drivers.elementAt(i);
			if (driver.getGLWindowId() == windowId) {
				drivers.remove(i);
				break;
			}
		}
	}

	public static native long jniNewWindow(int x, int y, int xdpi, int ydpi, int backgroundColor, boolean opaque, boolean depthBufferEnabled);
	public static native void jniRemoveWindow(long windowId);
}
