/*
 * Creates GL windows that native code renders. newWindow picks a dpi, asks native code for a
 * window id, wraps the id in an AndroidOpenGLDriver view added to the given parent, and keeps that
 * driver in a static list. onRemoveWindow drops the driver with a matching id. Native-side removal
 * is done separately through jniRemoveWindow.
 */
package org.belbelia.framework;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import java.util.Vector;

import org.belbelia.Log;

public class AndroidOpenGLDevice 
{			
    public static GLSurfaceView newWindow(Context context, ViewGroup parentView, int backgroundColor, boolean opaque, boolean depthBufferEnabled, int orientation) 
    {
    	Log.info(AndroidOpenGLDriver.class.getName(), "newWindow");
    	
    	int xdpi = (int)AndroidApplication.displayMetrics.xdpi;
    	int ydpi = (int)AndroidApplication.displayMetrics.ydpi;
    	// fall back to the density bucket when the reported physical dpi looks implausible
    	if( (float)AndroidApplication.displayMetrics.densityDpi/(float)xdpi<=0.5f||(float)AndroidApplication.displayMetrics.densityDpi/(float)xdpi>=2f )
    	{
    		xdpi = ydpi = AndroidApplication.displayMetrics.densityDpi;
    	}
    	    	
    	long glWindowId = AndroidOpenGLDevice.jniNewWindow(0, 0, xdpi, ydpi, backgroundColor, opaque, depthBufferEnabled);

        // Create an OpenGL view first.
    	AndroidOpenGLDriver openGLDriver = new AndroidOpenGLDriver(context, glWindowId, opaque, orientation);
        
        // The list keeps each driver reachable until onRemoveWindow finds its id.
        drivers.addElement(openGLDriver);
        
        parentView.addView(openGLDriver);
    	
    	return(openGLDriver);
    }
    
    /**
     * @param windowId
     */
    public static void onRemoveWindow(long windowId) 
    {
    	Log.info(AndroidOpenGLDriver.class.getName(), "onRemoveWindow");
    	// Only the first driver with the id is removed.
    	for( int i=0; i<drivers.size(); i++ )
    	{
    		AndroidOpenGLDriver driver = drivers.elementAt(i);
    		if( driver.getGLWindowId()==windowId )
    		{
    			drivers.remove(i);
    			break;
    		}
    	}
    }
    
    static private Vector<AndroidOpenGLDriver> drivers = new Vector<AndroidOpenGLDriver>();

	public native static long jniNewWindow(int x, int y, int xdpi, int ydpi, int backgroundColor, boolean opaque, boolean depthBufferEnabled);
	public native static void jniRemoveWindow(long windowId);
}
