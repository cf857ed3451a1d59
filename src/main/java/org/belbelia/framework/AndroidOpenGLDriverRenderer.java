/*
 * Forwards the three GLSurfaceView.Renderer callbacks to native code on the GL thread, tagging
 * each with the driver's window id. Size changes also carry the orientation fixed at construction.
 */
package org.belbelia.framework;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.belbelia.Log;

// GLSurfaceView.Renderer that delegates the calls to native code.
class AndroidOpenGLDriverRenderer implements GLSurfaceView.Renderer 
{
    public AndroidOpenGLDriverRenderer(AndroidOpenGLDriver surfaceView, int orientation) 
    {
		this.surfaceView = surfaceView;
		this.orientation = orientation;
	}
    
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) 
    { 
    	Log.info(getClass().getName(), "onSurfaceCreated");
        // This also runs when the EGL context is recreated, for example after the device sleeps,
        // so native code must rebuild its GL resources here.
        jniSurfaceCreated(surfaceView.getGLWindowId()); 
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    { 
    	Log.info(getClass().getName(), "onSurfaceChanged");

    	jniUpdateWindow(surfaceView.getGLWindowId(), width, height, orientation);
    }
    
    @Override
    public void onDrawFrame(GL10 gl) 
    { 
        // Called once per frame; GLSurfaceView renders continuously unless told otherwise.
        jniDrawFrame(surfaceView.getGLWindowId()); 
    }
    
    @Override
    protected void finalize() throws Throwable 
    {
    	try
    	{
    		Log.info(getClass().getName(), "finalize");
    	}
    	finally
    	{
    		super.finalize();
    	}
    }
    
    int orientation;
    AndroidOpenGLDriver surfaceView;
    
    private static native void jniSurfaceCreated(long windowId);
	public native static void jniUpdateWindow(long windowId, int width, int height, int orientation);
	private native static void jniDrawFrame(long windowId);	
}
