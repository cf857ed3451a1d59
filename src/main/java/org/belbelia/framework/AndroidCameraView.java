/*
 * A surface view that shows the device camera's preview. onResume opens the camera, and each
 * surfaceChanged restarts the preview on this surface, at the surface size when the camera lists
 * that size. onPause and surfaceDestroyed stop the preview and release the camera. previewMode
 * records whether a preview is running, so it can be stopped before parameters change. Camera
 * operations are synchronized on the view.
 */
package org.belbelia.framework;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

import org.belbelia.Log;

public class AndroidCameraView extends SurfaceView implements SurfaceHolder.Callback
{
	public AndroidCameraView(Context context) 
	{
		super(context);
		
		Log.info(getClass().getName(), "camera constructor");
        
        // Install a SurfaceHolder.Callback so we get notified when the
        // underlying surface is created and destroyed.
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        // Camera preview surfaces needed the push-buffer type on older Android releases.
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}
	
	public synchronized void onPause()
	{
		Log.info(getClass().getName(), "onPause");
		stopCamera();
	}
	
	public void onResume()
	{
		Log.info(getClass().getName(), "onResume");
		startCamera();
	}

	protected synchronized void stopCamera()
	{
		Log.info(getClass().getName(), "stopCamera");
        if( mCamera!=null )
        {
        	if( previewMode==true )
        	{
        		mCamera.stopPreview();
        		previewMode = false;
        	}
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
	}
	
	protected synchronized void startCamera()
	{
		Log.info(getClass().getName(), "startCamera");
        // Repeated onResume calls keep the same open camera instead of opening it again.
        if( mCamera==null )
        {
        	this.mCamera = Camera.open();
        }
	}

	boolean previewMode = false;
	
	/**
     * Called when the surface is created.
     */ 
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		Log.info(getClass().getName(), "surfaceCreated");        
    }
    
    /**
     * Called when the surface is destroyed.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) 
    {
    	Log.info(getClass().getName(), "surfaceDestroyed");
        this.onPause();
    }   
    
    @Override
    public synchronized void surfaceChanged(SurfaceHolder holder, int format, int w, int h) 
    {
    	Log.info(getClass().getName(), "surfaceChanged");        
        // A surface change that arrives before onResume finds no camera and does nothing; the
        // preview starts on a later change.
        if( mCamera!=null )
        {
            try
            {
            	if( previewMode )
            	{
            		mCamera.stopPreview();
            		previewMode = false;
            	}
            	Camera.Parameters parameters = mCamera.getParameters();
            	// If the surface size is not a listed preview size, the camera keeps its current
            	// preview size.
            	if( parameters.getSupportedPreviewSizes().contains(mCamera.new Size(w, h)) )
            	{
            		parameters.setPreviewSize(w, h);
            	}
            	mCamera.setParameters(parameters);            	
        		mCamera.setPreviewDisplay(holder);            	
        		mCamera.startPreview();                		
        		previewMode = true;
	        }
            catch (IOException ioe)
            {
            	// If the display can't be attached, the camera is released, and onResume must run
            	// again before the next surfaceChanged can show a preview.
            	this.stopCamera();
            }
        }
    }
	
	
	Camera mCamera;
	Intent childIntent = null;
}
