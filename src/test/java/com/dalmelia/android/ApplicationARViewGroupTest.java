/*
 * Exercises the camera preview view group on the main screen under Robolectric, with two cameras
 * installed: a front camera at id 0 and a back camera at id 1. The camera is opened only after a
 * start delay on the main looper. It is the back camera, and its preview size is picked and
 * centred for the view's shape. The preview runs only while augmented mode is on, and the camera
 * is released on pause. Pausing before the delay ends pushes the opening to the next resume.
 */
package com.dalmelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.View;

import com.dalmelia.clinometer.activity.ClinometerActivity;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ApplicationARViewGroupTest {

  private ActivityController<ClinometerActivity> controller;

  @Before
  public void setUp() {
    // Clears app statics left by an earlier test in the same sandbox.
    Engine.reset();
    ShadowCamera.clearCameraInfo();
    // The front camera takes id 0 and the back camera id 1, so an asserted id of 1 shows that the
    // back camera was picked.
    Camera.CameraInfo front = new Camera.CameraInfo();
    front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    Camera.CameraInfo back = new Camera.CameraInfo();
    back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    ShadowCamera.addCameraInfo(0, front);
    ShadowCamera.addCameraInfo(1, back);
  }

  @After
  public void tearDown() {
    controller.close();
    ShadowCamera.clearCameraInfo();
  }

  /**
   * requestLayout followed by exact measure specs makes the group measure and lay out its child at
   * exactly this size.
   */
  private static void layout(ApplicationARViewGroup group, int width, int height) {
    group.requestLayout();
    group.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    group.layout(0, 0, width, height);
  }

  @Test
  public void backCameraPreviewIsSizedCentredAndFollowsAugmentedMode() {
    controller = Robolectric.buildActivity(ClinometerActivity.class).setup();
    ClinometerActivity activity = controller.get();
    ApplicationARViewGroup group = activity.previewViewGroup;
    assertNull(group.camera);
    // Before idling, no camera is open. Advancing the main looper by 2.1 seconds runs the delayed
    // start.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    assertEquals(1, group.cameraId);
    Camera camera = group.camera;
    assertEquals(1, ShadowCamera.getLastOpenedCameraId());

    Camera.Parameters parameters = camera.getParameters();
    // Starts the supported list empty, so only the four sizes added below are offered.
    shadowOf(parameters).initSupportedPreviewSizes();
    int[][] sizes = {{1280, 960}, {640, 480}, {800, 480}, {320, 240}};
    for (int[] size : sizes) {
      shadowOf(parameters).addSupportedPreviewSize(size[0], size[1]);
    }
    camera.setParameters(parameters);

    // portrait: the camera's landscape sizes are turned; the closest aspect ratio in range wins
    layout(group, 600, 900);
    // Worked example: 640x480 turned for portrait is 480 wide by 640 tall. Scaled to width 600 it
    // is 800 tall, and centring that in 900 gives top 50 and bottom 850.
    assertEquals(640, group.mPreviewSize.width);
    assertEquals(480, group.mPreviewSize.height);
    View preview = group.getChildAt(0);
    assertEquals(0, preview.getLeft());
    assertEquals(50, preview.getTop());
    assertEquals(600, preview.getRight());
    assertEquals(850, preview.getBottom());

    // With the preference under this key at 2.0, the next layout picks the 320-wide size instead.
    AndroidApplication.setPreference(-6147246721219076613L, 2.0f);
    layout(group, 600, 900);
    assertEquals(320, group.mPreviewSize.width);

    // The surface callback is called by hand. Even with a surface, the preview stays off until
    // augmented mode turns on.
    group.surfaceCreated(group.cameraSurfaceView.getHolder());
    assertFalse(shadowOf(camera).isPreviewing());
    activity.setAugmentedMode(true);
    assertTrue(shadowOf(camera).isPreviewing());
    activity.setAugmentedMode(false);
    assertFalse(shadowOf(camera).isPreviewing());

    // Pausing releases the camera and clears the field.
    controller.pause();
    assertNull(group.camera);
    assertTrue(shadowOf(camera).isReleased());
  }

  @Test
  public void cameraWaitsForTheNextResumeWhenPausedWithinTheStartDelay() {
    controller = Robolectric.buildActivity(ClinometerActivity.class).setup();
    ApplicationARViewGroup group = controller.get().previewViewGroup;
    // The pause comes before the start delay has passed, so idling past the delay opens nothing.
    controller.pause();
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    assertNull(group.camera);
    // Resuming and then running the pending looper tasks opens the back camera again, unreleased.
    controller.resume();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(1, group.cameraId);
    assertFalse(shadowOf(group.camera).isReleased());
  }
}
