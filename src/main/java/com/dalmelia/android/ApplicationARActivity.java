/*
 * An ApplicationGLActivity variant that adds an ApplicationARViewGroup ahead of the GL surface and
 * keeps that group's augmented mode in step with the activity. The constructor clears opaque, and
 * onCreate sets mediaOverlay before the superclass runs. Resume and pause are forwarded to the
 * view group after the superclass handles them.
 */
package com.dalmelia.android;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

public class ApplicationARActivity extends ApplicationGLActivity {
	private static final String TAG = ApplicationARActivity.class.getCanonicalName();
	
	protected ApplicationARViewGroup previewViewGroup;
	protected boolean augmentedMode = false;

	public ApplicationARActivity(int applicationIndex) {
		super(applicationIndex);
		opaque = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		// Set before super.onCreate so the value is already in place while it runs.
		mediaOverlay = true;
		super.onCreate(savedInstanceState);
		// Subclasses that set manualAddSurfaceViewAndStartApplication must call
		// addSurfaceViewAndStartApplication themselves.
		if (manualAddSurfaceViewAndStartApplication == false) {
			addSurfaceViewAndStartApplication();
		}
	}

    @Override
	protected void addSurfaceViewAndStartApplication() {    	
    	previewViewGroup = new ApplicationARViewGroup(this);
        // Copies a mode set before the view existed, so it still takes effect.
        previewViewGroup.augmentedMode = augmentedMode;
    	ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
    			ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		// With no parentView, the group is added as an extra content view on the activity.
		if (parentView == null) {
    	    this.addContentView(previewViewGroup, layoutParams);
    	} else {
    		parentView.addView(previewViewGroup, layoutParams);
    	}
		super.addSurfaceViewAndStartApplication();
	}
    
	@Override
	protected void onDestroy() {
		Log.d(TAG, "onDestroy");
		// The camera view reference is cleared before the superclass tears down.
		previewViewGroup.cameraSurfaceView = null;
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		Log.d(TAG, "onStart");
		super.onStart();
	}	

	@Override
	protected void onStop() {
		Log.d(TAG, "onStop");
		super.onStop();
	}	

	@Override
	protected void onResume() {
		Log.d(TAG, "onResume");
		super.onResume();
    	previewViewGroup.onResume();
	}	
	
	@Override
	protected void onPause() {
		Log.d(TAG, "onPause");
		super.onPause();
		previewViewGroup.onPause();
	}
	
	protected void setAugmentedMode(boolean mode) {
		augmentedMode = mode;
		// Before the view group exists, the mode is only stored, and it is applied when the group
		// is created.
		if (previewViewGroup != null) {
			previewViewGroup.setAugmentedMode(augmentedMode);
		}
	}
	
	protected boolean getAugmentedMode() {
		return augmentedMode;
	}
}
