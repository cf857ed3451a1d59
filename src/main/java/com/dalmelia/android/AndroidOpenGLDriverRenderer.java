/*
 * Forwards GLSurfaceView renderer callbacks to native code, each call keyed by the window id read
 * from the owning AndroidOpenGLDriver. Surface creation runs native setup and then marks the view
 * as having a surface. Size changes pass the new width and height plus the orientation fixed at
 * construction, and each frame's drawing is done entirely on the native side.
 */
package com.dalmelia.android;

import android.opengl.GLSurfaceView;
import android.util.Log;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class AndroidOpenGLDriverRenderer implements GLSurfaceView.Renderer {
	
	public static final String TAG = AndroidOpenGLDriverRenderer.class.getCanonicalName();
	
	AndroidOpenGLDriver surfaceView;
	int orientation;

	private native static void jniSurfaceCreated(long glWindowId);
	public native static void jniUpdateWindow(long glWindowId, int width, int height, int orientation); 
	private native static void jniDrawFrame(long glWindowId);
	
	public AndroidOpenGLDriverRenderer(AndroidOpenGLDriver surfaceView, int orientation) {
		super();
		this.surfaceView = surfaceView;
		this.orientation = orientation;
	}

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        Log.i(TAG, "onSurfaceCreated");
        jniSurfaceCreated(surfaceView.getGLWindowId());
        // The flag is set only after native setup returns, so code that checks surfaceCreated
        // never sees true before the native side knows the surface.
        surfaceView.surfaceCreated = true;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        Log.i(TAG, "onSurfaceChanged");
        // Orientation is the constructor value and is never re-read here, so a later rotation
        // reaches native code only through whatever creates a new renderer.
        jniUpdateWindow(surfaceView.getGLWindowId(), width, height, orientation);
    }
    
	@Override
	public void onDrawFrame(GL10 unused) {
		jniDrawFrame(surfaceView.getGLWindowId());
	}
		
    @Override
    protected void finalize() throws Throwable {
    	try {
            Log.i(TAG, "finalize");
    	} finally {
    		super.finalize();
    	}        
    }
}
