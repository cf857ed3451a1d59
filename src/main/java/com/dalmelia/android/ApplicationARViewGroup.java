/*
 * Hosts a SurfaceView that shows the back-facing camera's preview. The camera is opened on resume
 * and released on pause. The host must forward its onResume and onPause. The camera is opened on a
 * posted Runnable, and the preview display is attached once both the camera exists and the surface
 * has been created, whichever happens last. adjustCameraOrientation sets the display rotation and
 * the preview size, then requests a layout, and onLayout centers the SurfaceView at the preview's
 * aspect ratio. The preview runs only while augmented mode is on, and onPictureTaken restarts it
 * and logs focal length values read from the JPEG's EXIF data.
 */
package com.dalmelia.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class ApplicationARViewGroup extends ViewGroup
  implements SurfaceHolder.Callback, Camera.PictureCallback {
  private static final String TAG = ApplicationARViewGroup.class.getName();

  /**
   * Chosen by getBestPreviewSize. While it is null, onLayout gives the child the view's own width
   * and height, so the child fills the view.
   */
  Camera.Size mPreviewSize;

  public Camera camera;
  /**
   * Stays -1 when no back-facing camera is found. adjustCameraOrientation passes this id to
   * Camera.getCameraInfo, and it is only called while a camera is open.
   */
  public int cameraId = -1;

  protected boolean augmentedMode = false;
  protected boolean surfaceCreated = false;
  /**
   * Only the first onResume after construction waits 2000 ms before opening the camera. Later
   * resumes post with no delay.
   */
  private boolean cameraFirstStartInActivityLifecycle = true;
  /**
   * Set true in portrait, which makes onLayout and getBestPreviewSize exchange the preview size's
   * width and height. A configuration that is neither portrait nor landscape leaves the previous
   * value.
   */
  private boolean swapWidthHeightOfCamera = false;
  /**
   * Requested orientation saved by startPreview and restored by stopPreview, when the landscape
   * preference is on.
   */
  private int previousOrientation;

  /**
   * Created on each onResume. onPause clears its pending callbacks, so a delayed camera open
   * cannot run after the pause.
   */
  Handler handler = null;
  /**
   * Stays -1 until onMeasure runs. adjustCameraOrientation recomputes the preview size only when
   * both dimensions are positive.
   */
  int viewWidth = -1;
  int viewHeight = -1;

  /**
   * Preference key read by startPreview and stopPreview. When it is true, the activity is held in
   * landscape while the preview runs.
   */
  public final long PREF_CAMERA_PREVIEW_IN_LANDSCAPE = -1845842939329198393L;

  /**
   * This is the SurfaceView, which is used for the camera preview.
   */
  protected SurfaceView cameraSurfaceView = null;

  protected ApplicationARViewGroup(Context context) {
    super(context);

    // adds preview
    cameraSurfaceView = new SurfaceView(context);
    // The SurfaceView is the only child, which onLayout reads as child 0.
    addView(cameraSurfaceView);
    // Surface lifecycle callbacks on this view decide when the preview display can be attached.
    cameraSurfaceView.getHolder().addCallback(this);

    cameraFirstStartInActivityLifecycle = true;
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    Log.d(TAG, "surfaceCreated");
    // Recorded so that a camera opened later by onResume can attach the preview at once.
    surfaceCreated = true;
    // If the camera opened first, the preview is attached now. Otherwise the onResume Runnable
    // attaches it once the camera opens.
    if (camera != null) {
      assignPreviewOnCameraSurface();
    }
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    Log.d(TAG, "surfaceDestroyed");
    // Clearing the flag stops setAugmentedMode and the onResume Runnable from using a surface that
    // no longer exists. The camera stays open until onPause.
    surfaceCreated = false;
  }

  @Override
  synchronized public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    Log.d(TAG, "surfaceChanged");
    if (camera != null) {
      // A running preview is stopped so that rotation and preview size are applied to a stopped
      // camera. assignPreviewOnCameraSurface restarts it when augmented mode is on.
      if (augmentedMode) {
        try {
          stopPreview();
        } catch (Exception e) {
          Log.e(TAG, e.getLocalizedMessage());
        }
      }
      adjustCameraOrientation();
      assignPreviewOnCameraSurface();
    }
  }

  protected void onResume() {
    Log.d(TAG, "onResume");

    // the first camera start in the activity lifecycle is delayed
    int delay = 0;
    // Either way the open runs on the handler, never inline. Example: the first resume waits 2000
    // ms, and a resume after a pause waits 0 ms.
    if (cameraFirstStartInActivityLifecycle) delay = 2000;

    cameraFirstStartInActivityLifecycle = false;

    handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        try {
          // Reset so that a failed search leaves -1 rather than the id from an earlier resume.
          cameraId = -1;
          int numberOfCameras = Camera.getNumberOfCameras();
          // Takes the first back-facing camera in index order. Front cameras are never opened
          // here.
          for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
              cameraId = i;
              break;
            }
          }
          if (cameraId != -1) {
            camera = Camera.open(cameraId);
          }
        } catch (RuntimeException e) {
          Log.e(TAG, e.getLocalizedMessage(), e);
          return;
        }

        // Also covers a device with no back camera, where cameraId stays -1 and camera stays null.
        if (camera == null) {
          Log.e(TAG, "no camera available");
          return;
        }

        adjustCameraOrientation();

        // If the surface is not ready yet, surfaceCreated attaches the preview later.
        if (surfaceCreated) {
          assignPreviewOnCameraSurface();
        }
      }
    }, delay);
  }

  protected void onPause() {
    Log.d(TAG, "onPause");
    // Cancels a camera open still waiting out its delay.
    if (handler != null) handler.removeCallbacksAndMessages(null);
    if (camera != null) {
      // Stopping, releasing and nulling the camera lets the next onResume open it again. It also
      // stops the surface callbacks from touching a released camera.
      camera.stopPreview();
      camera.release();
      camera = null;
    }
  }

  /**
   * Needs a non-null camera, and each caller checks for one first. Outside augmented mode the
   * display is attached but the preview is not started, so nothing is shown.
   */
  public void assignPreviewOnCameraSurface() {
    try {

      camera.setPreviewDisplay(cameraSurfaceView.getHolder());

      if (augmentedMode) startPreview();
    } catch (IOException exception) {
      Log.e(TAG, "Error setting camera preview: " + exception.getMessage(), exception);
    }
  }

  protected void setAugmentedMode(boolean value) {
    // A repeated call with the same value returns at once, so start and stop are not doubled.
    if (augmentedMode == value) return;
    augmentedMode = value;
    if (cameraSurfaceView == null) return;

    // Without a camera or a surface only the flag changes. assignPreviewOnCameraSurface honours
    // the flag once both are ready.
    if (camera != null && surfaceCreated) {
      if (value) {
        startPreview();
      } else {
        stopPreview();
      }
    }
  }

  protected boolean getAugmentedMode() {
    return augmentedMode;
  }

  private void adjustCameraOrientation() {

    int rotation = AndroidApplication.defaultDisplay.getRotation();

    int degrees = 0;

    // Each case sets degrees from the display rotation and the swap flag from the current
    // configuration.
    switch (rotation) {
      case Surface.ROTATION_0:
        degrees = 0;
        int currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          swapWidthHeightOfCamera = true;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          swapWidthHeightOfCamera = false;
        }
        break;
      case Surface.ROTATION_90:
        degrees = 90;
        currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          swapWidthHeightOfCamera = true;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          swapWidthHeightOfCamera = false;
        }
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          swapWidthHeightOfCamera = true;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          swapWidthHeightOfCamera = false;
        }
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        currentOrientation = getResources().getConfiguration().orientation;
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
          swapWidthHeightOfCamera = true;
        } else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
          swapWidthHeightOfCamera = false;
        }
        break;
    }

    Camera.CameraInfo info = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, info);
    int result;
    if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
      // Example for a front camera with sensor orientation 270 at display rotation 90: (270 + 90)
      // % 360 = 0, then (360 - 0) % 360 = 0.
      result = (info.orientation + degrees) % 360;
      result = (360 - result) % 360;  // compensate the mirror
    } else {  // back-facing
      // Adding 360 keeps the value non-negative. Example: sensor 90 at rotation 270 gives (90 -
      // 270 + 360) % 360 = 180.
      result = (info.orientation - degrees + 360) % 360;
    }
    camera.setDisplayOrientation(result);

    try {
      Camera.Parameters parameters = camera.getParameters();
      // Before the first onMeasure the size is -1, so whatever size onMeasure last picked is kept,
      // or none.
      if (viewWidth > 0 && viewHeight > 0) {
        mPreviewSize = getBestPreviewSize(camera.getParameters().getSupportedPreviewSizes(), viewWidth, viewHeight);
      }
      if (mPreviewSize != null) {
        parameters.setPreviewSize(mPreviewSize.width, mPreviewSize.height);
        Log.d(TAG, "setting preview size to " + mPreviewSize.width + "x" + mPreviewSize.height);
      }
      camera.setParameters(parameters);
    } catch (Throwable t) {
      Log.e(TAG, t.getMessage(), t);
    }
    // The layout request is queued on the UI thread, so onLayout recenters the child with the new
    // preview size and swap flag.
    post(new Runnable() {
      @Override
      public void run() {
        requestLayout();
      }
    });
  }

  @Override
  public void onPictureTaken(byte[] data, Camera camera) {
    Log.d(TAG, "sample picture taken");
    // The camera stops its preview after taking a picture, so it is restarted first.
    camera.startPreview();
    try {
      Log.d(TAG, "writing1");
      Log.d(TAG, "writing2");
      // ExifInterface is built here from a file path, so the JPEG bytes go through a temporary
      // cache file, which is deleted once parsed.
      File temp = File.createTempFile("determine_exif.jpg", null, getContext().getCacheDir());
      Log.d(TAG, "writing3");
      FileOutputStream fos = new FileOutputStream(temp);
      Log.d(TAG, "writing4");
      fos.write(data);
      fos.close();
      Log.d(TAG, "writing5");

      ExifInterface ei = new ExifInterface(temp.getAbsolutePath());
      temp.delete();
      // The focal length values are only logged; neither is stored or returned.
      String focalLengthIn35mmFilm = ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH_IN_35MM_FILM);
      if (focalLengthIn35mmFilm != null) {
        Log.d(TAG, "focal length in 35mm " + focalLengthIn35mmFilm);
      }
      String focalLength = ei.getAttribute(ExifInterface.TAG_FOCAL_LENGTH);
      if (focalLength != null) {
        Log.d(TAG, "focal length " + focalLength);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // We purposely disregard child measurements because act as a
    // wrapper to a SurfaceView that centers the camera preview instead
    // of stretching it.
    viewWidth = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
    viewHeight = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
    setMeasuredDimension(viewWidth, viewHeight);

    if (camera != null) {
      mPreviewSize = getBestPreviewSize(camera.getParameters().getSupportedPreviewSizes(), viewWidth, viewHeight);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // Only the SurfaceView at index 0 is laid out.
    if (getChildCount() > 0) {
      final View child = getChildAt(0);

      final int width = r - l;
      final int height = b - t;

      int previewWidth = width;
      int previewHeight = height;
      if (mPreviewSize != null) {
        // Example: in portrait, a 1280x720 preview is treated as 720x1280.
        if (swapWidthHeightOfCamera) {
          previewWidth = mPreviewSize.height;
          previewHeight = mPreviewSize.width;
        } else {
          previewWidth = mPreviewSize.width;
          previewHeight = mPreviewSize.height;
        }
      }

      // Center the child SurfaceView within the parent.
      if (width * previewHeight > height * previewWidth) {
        // Example: view 1200x600 and preview 640x480 give 576000 > 384000. The child is
        // 640*600/480 = 800 wide and spans x from 200 to 1000.
        final int scaledChildWidth = previewWidth * height / previewHeight;
        child.layout((width - scaledChildWidth) / 2, 0,
            (width + scaledChildWidth) / 2, height);
      } else {
        final int scaledChildHeight = previewHeight * width / previewWidth;
        child.layout(0, (height - scaledChildHeight) / 2,
            width, (height + scaledChildHeight) / 2);
      }
    }
  }

  /**
   * Returns the size whose aspect ratio is closest to the view's, among sizes between 0.5 and 1.2
   * times the view size divided by the magnification. If none is in range, the first size is
   * returned, and an empty list gives null. Ties keep the earlier size because the comparison is
   * strict.
   */
  private Camera.Size getBestPreviewSize(List<Camera.Size> sizes, int w, int h) {
    Camera.Size result = null;

    // Defaults to 1.0, which puts the bounds at 0.5 and 1.2 times the view size. A larger value
    // lowers both bounds.
    float optimalMagnification = AndroidApplication.getPreference(-6147246721219076613L, 1.0f);

    // Swapping puts w and h in the preview's orientation, so the aspect ratios compare like for
    // like.
    if (swapWidthHeightOfCamera) {
      int z = h;
      h = w;
      w = z;
    }

    float screenAspectRatio = (float) w / (float) h;
    // Example: a 1280x720 view at magnification 1.0 allows widths 640 to 1536 and heights 360 to
    // 864. There 1280x720 (delta 0) beats 640x480 (ratio 1.333 against 1.778).
    float minimumW = (float) w * 0.5f / optimalMagnification;
    float minimumH = (float) h * 0.5f / optimalMagnification;
    float maximumW = (float) w * 1.2f / optimalMagnification;
    float maximumH = (float) h * 1.2f / optimalMagnification;

    float bestAspectRatioDelta = Float.MAX_VALUE;
    for (Camera.Size size : sizes) {
      float sizeAspectRatio = ((float) size.width / (float) size.height);

      // The first size is a fallback. It is replaced by whichever in-range size has the smallest
      // delta.
      if (result == null) result = size;

      if (Math.abs(sizeAspectRatio - screenAspectRatio) < bestAspectRatioDelta &&
          size.width >= minimumW && size.height >= minimumH &&
          size.width <= maximumW && size.height <= maximumH) {
        bestAspectRatioDelta = Math.abs(sizeAspectRatio - screenAspectRatio);
        result = size;
      }
    }
    return result;
  }

  private void ensureFirstPictureTaken() {
  }

  private void startPreview() {
    // Only when the preference is on is the requested orientation saved and replaced by landscape.
    // This needs the context to be an Activity.
    if (AndroidApplication.getPreference(PREF_CAMERA_PREVIEW_IN_LANDSCAPE, false)) {
      previousOrientation = ((Activity) getContext()).getRequestedOrientation();
      ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    camera.startPreview();

    ensureFirstPictureTaken();
  }

  private void stopPreview() {
    // Restores the orientation saved by the matching startPreview.
    if (AndroidApplication.getPreference(PREF_CAMERA_PREVIEW_IN_LANDSCAPE, false)) {
      ((Activity) getContext()).setRequestedOrientation(previousOrientation);
    }
    camera.stopPreview();
  }
}
