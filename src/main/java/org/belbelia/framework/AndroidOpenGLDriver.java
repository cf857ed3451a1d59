/*
 * A GLSurfaceView bound to one native window id. It picks an EGL config with a 16-bit depth buffer
 * and with alpha only when the view isn't opaque, and sets a matching holder pixel format. An
 * AndroidOpenGLDriverRenderer forwards surface and frame callbacks to native code. Each touch
 * event is sent along with the previous position, so native code can track movement.
 */
package org.belbelia.framework;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

import org.belbelia.Log;

public class AndroidOpenGLDriver extends GLSurfaceView
{
    public long getGLWindowId()
    {
    	return(glWindowId);
    }

    // Constructor.
    public AndroidOpenGLDriver(Context context, long windowId, boolean opaque, int orientation)
    {
        super(context);
        this.glWindowId = windowId;

        AndroidOpenGLDriverRenderer renderer = new AndroidOpenGLDriverRenderer(this, orientation);
		this.setEGLConfigChooser(new GLSurfaceView.EGLConfigChooser() {
			
			@Override
			public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
				int[] configSpec = new int[] {
						EGL10.EGL_ALPHA_SIZE, opaque==true?0:8, 
						EGL10.EGL_DEPTH_SIZE, 16,
						EGL10.EGL_NONE };
				EGLConfig[] configs = new EGLConfig[1];
				int[] num_config = new int[1];
				// At most one matching config is requested, and that first match is used.
				egl.eglChooseConfig(display, configSpec, configs, 1, num_config);
				return(configs[0]);
			}
		});
		
		// The holder format must agree with the alpha size chosen above, so a transparent view can
		// show what lies behind it.
		if( opaque==false )
			this.getHolder().setFormat(PixelFormat.TRANSPARENT);
		else
			this.getHolder().setFormat(PixelFormat.OPAQUE);

	    // Set the renderer responsible for frame rendering
        this.setRenderer(renderer);        
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) 
    {
    	if( event.getAction()==MotionEvent.ACTION_DOWN ) 
		{
    		// Minus one marks a new gesture with no earlier point. A down at (10,20) sends
    		// previous (-1,-1), and the next move sends previous (10,20).
    		this.prevX = this.prevY = -1;
		}
		jniTouchEvent(glWindowId, event.getAction(), event.getX(), event.getY(), this.prevX, this.prevY);
		this.prevX = event.getX();
		this.prevY = event.getY();
		
		return(true);
    }	
    
    @Override
	public void onPause() 
    {
		Log.info(getClass().getName(), "onPause");
		super.onPause();
	}

    @Override
	public void onResume() 
    {
		Log.info(getClass().getName(), "onResume");
		super.onResume();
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

	private long glWindowId;	
	private float prevX, prevY;
	
    protected static native void jniTouchEvent(long windowId, int action, float x, float y, float prevX, float prevY);
	
	/**
	 * These values are passed through the renderer to jniUpdateWindow.
	 */
	public static final int ORIENTATION_TOP_UP		= 0;
	public static final int ORIENTATION_LEFT_UP		= 1;
	public static final int ORIENTATION_BOTTOM_UP	= 2;
	public static final int ORIENTATION_RIGHT_UP	= 3;
}
