/*
 * A GL surface view bound to one native window id, set up with a renderer and an EGL config, that
 * forwards touch input to native code together with the previous touch point.
 */
package com.dalmelia.android;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

public class AndroidOpenGLDriver extends GLSurfaceView implements SurfaceHolder.Callback {

	private long glWindowId;
	/**
	 * Volatile so a change made on another thread is seen by hasSurfaceCreated.
	 */
	protected volatile boolean surfaceCreated;

	public static final int ORIENTATION_TOP_UP = 0;
	public static final int ORIENTATION_LEFT_UP = 1;
	public static final int ORIENTATION_BOTTOM_UP = 2;
	public static final int ORIENTATION_RIGHT_UP = 3;
	public static final String TAG = AndroidOpenGLDriver.class.getName();

	public long getGLWindowId() {
		return glWindowId;
	}

	public AndroidOpenGLDriver(Context context) {
		super(context);
	}

	/**
	 * The config chooser and surface format are set before setRenderer, as GLSurfaceView requires.
	 */
	public AndroidOpenGLDriver(Context context, long glWindowId, final boolean opaque, int orientation) {
		super(context);
		this.glWindowId = glWindowId;

		AndroidOpenGLDriverRenderer r = new AndroidOpenGLDriverRenderer(this, orientation );

		setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				// alpha channel only for non-opaque surfaces, 16 bit depth buffer
				int attribs[] = new int[] { EGL10.EGL_ALPHA_SIZE, opaque?0:8, EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE };

				// Only the first matching config is requested and used.
				EGLConfig[] configs = new EGLConfig[1];
				int[] result = new int[1];
				egl.eglChooseConfig(display, attribs, configs, 1, result);
				return configs[0];
			}
		});

		// A transparent surface lets content behind the view show through where alpha is below
		// full.
		if (!opaque)
			getHolder().setFormat(PixelFormat.TRANSPARENT);
		else
			getHolder().setFormat(PixelFormat.OPAQUE);
		setRenderer(r);

	}

	/**
	 * Last touch position, -1 when there is none yet.
	 */
	private float prevX, prevY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A new gesture resets the previous point, so native code gets -1,-1 for the first touch
		// instead of where the last gesture ended.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			prevY = prevX = -1;
		}

		jniTouchEvent(glWindowId, event.getAction(), event.getX(), event.getY(), prevX, prevY);
		// Stored after the native call, so each event is sent with the position of the event
		// before it.
		prevX = event.getX();
		prevY = event.getY();
		return true;
	}

	protected static native void jniTouchEvent(long windowId, int action, float x, float y, float prevX, float prevY);

	public void onPause() {
		Log.i(TAG, "onPause");
		super.onPause();

	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume");
		super.onResume();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			Log.i(TAG, "finalize");
		} finally {
			super.finalize();

		}
	}

	public boolean hasSurfaceCreated() {
		return surfaceCreated;
	}

}
