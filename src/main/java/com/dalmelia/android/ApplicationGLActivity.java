/*
 * Activity that creates a GL surface view through AndroidOpenGLDevice and records its window id in
 * ApplicationController.activityToWindowId. It starts and stops the native application for that
 * window through AndroidApplication. Subclasses choose the setup with protected flags read in
 * onCreate. By default the view is added and the application started in onCreate. With
 * earlyStopApplication the view is added on onStart and removed on onStop. With mediaOverlay or
 * manualAddSurfaceViewAndStartApplication, the subclass calls addSurfaceViewAndStartApplication
 * itself. applicationStarted pairs start with stop, so repeated lifecycle calls start or stop at
 * most once.
 */
package com.dalmelia.android;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalmelia.ApplicationController;

public class ApplicationGLActivity extends ApplicationActivity {
  private static final String TAG = ApplicationGLActivity.class.getName();

  // toolbar buttons
  public long[] toolbarUID = null;
  public String[] toolbarTitle = null;
  public String[] toolbarImageName = null;
  public int[] toolbarTriggered = null;
  public boolean[] toolbarEnabled = null;

  private class ApplicationGLOrientationEventListener extends OrientationEventListener {
    public ApplicationGLOrientationEventListener(Context context) {
      super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
    }
  }

  ApplicationGLOrientationEventListener listener = null;
  protected AndroidOpenGLDriver glSurfaceView = null;
  protected int backgroundColor = 0;
  protected boolean opaque = true;
  protected boolean depthBufferEnabled = false;
  protected boolean mediaOverlay = false;
  protected boolean manualAddSurfaceViewAndStartApplication = false;
  protected FrameLayout parentView = null;
  protected boolean applicationStarted = false;
  protected boolean earlyStopApplication = false;
  /**
   * Passed to AndroidApplication.startApplication together with the window id.
   */
  private int applicationIndex = 0;

  public ApplicationGLActivity(int applicationIndex) {
    this.applicationIndex = applicationIndex;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.d(TAG, "onCreate");
    super.onCreate(savedInstanceState);

    if (earlyStopApplication && mediaOverlay) {
      throw new RuntimeException("earlyStopApplication and mediaOverlay are currently not compatible");
    }
    // The mediaOverlay and manual modes leave adding the view to the subclass.
    // earlyStopApplication defers it to onStart, which follows.
    if (!mediaOverlay && !manualAddSurfaceViewAndStartApplication && !earlyStopApplication) {
      addSurfaceViewAndStartApplication();
    }
  }

  protected void addSurfaceViewAndStartApplication() {

    glSurfaceView = AndroidOpenGLDevice.newWindow(
        this, backgroundColor, opaque, depthBufferEnabled,
        getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? 1 : 0
    );
    // With mediaOverlay the GL surface is placed above other surfaces in the window.
    glSurfaceView.setZOrderMediaOverlay(this.mediaOverlay);

    // A subclass may set parentView to host the GL view. Otherwise the view fills the activity's
    // content area.
    if (this.parentView == null) {
      addContentView(glSurfaceView, new ViewGroup.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
      ));
    } else {
      parentView.addView(glSurfaceView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    long windowId = glSurfaceView.getGLWindowId();

    // The activity-to-window mapping is in place before the application starts.
    ApplicationController.activityToWindowId.put(this, windowId);

    startApplication();
  }

  @Override
  protected void onDestroy() {
    Log.d(TAG, "onDestroy");
    super.onDestroy();

    // The application is stopped before its window is removed. In earlyStopApplication mode onStop
    // has already removed the window, so it is not removed twice.
    stopApplication();

    if (!earlyStopApplication) {
      AndroidOpenGLDevice.onRemoveWindow(glSurfaceView.getGLWindowId());
    }
  }

  @Override
  protected void onStart() {
    Log.d(TAG, "onStart");
    super.onStart();
    if (earlyStopApplication) {
      addSurfaceViewAndStartApplication();
    }
  }

  @Override
  protected void onStop() {
    Log.d(TAG, "onStop");
    super.onStop();
    if (earlyStopApplication) {
      if (this.parentView == null) {
        ViewGroup content = ((ViewGroup) findViewById(android.R.id.content));
        // Scans the content children, so the GL view is removed only if it is still attached
        // there.
        for (int i = 0; i < content.getChildCount(); i++) {
          View view = content.getChildAt(i);
          if (view == glSurfaceView) {
            content.removeView(glSurfaceView);
          }
        }
      } else {
        parentView.removeView(glSurfaceView);
      }
      AndroidOpenGLDevice.onRemoveWindow(glSurfaceView.getGLWindowId());
    }
  }

  @Override
  protected void onResume() {
    Log.d(TAG, "onResume");
    // After an earlyStopApplication pause this restarts the application. When the application is
    // already running, the started flag makes the call return early.
    startApplication();
    super.onResume();
    // The activity must call the GL surface view's onResume() on activity onResume().
    glSurfaceView.onResume();
  }

  @Override
  protected void onPause() {
    Log.d(TAG, "onPause");
    super.onPause();
    // The activity must call the GL surface view's onPause() on activity onPause().
    glSurfaceView.onPause();

    // Only this mode stops the application on pause. The default mode keeps it running until
    // onDestroy.
    if (earlyStopApplication) {
      stopApplication();
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfiguration) {
    super.onConfigurationChanged(newConfiguration);
  }

  protected void startApplication() {
    // one time only
    if (applicationStarted) return;

    long windowId = glSurfaceView.getGLWindowId();
    Log.d(TAG, "starting application for window id " + windowId);

    AndroidApplication.startApplication(windowId, this.applicationIndex);

    applicationStarted = true;
  }

  protected void stopApplication() {
    // A call without a prior start is ignored, so onPause followed by onDestroy stops the
    // application only once.
    if (!applicationStarted) return;

    long windowId = glSurfaceView.getGLWindowId();
    Log.d(TAG, "stop application for window id " + windowId);

    AndroidApplication.stopApplication(windowId);

    applicationStarted = false;
  }
}
