/*
 * Runs the main clinometer screen under Robolectric, launched with the manifest's launcher intent.
 * The tests cover startup and shutdown of the engine window, and the fullscreen buttons. They also
 * cover camera-mode permission handling and the effect of other settings keys. Settings changes
 * are made by committing to the default shared preferences, which the activity reacts to.
 * Engine.reset clears shared statics first, and Engine's call log shows which native calls were
 * made.
 */
package com.dalmelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalmelia.clinometer.activity.ClinometerActivity;
import com.dalmelia.clinometer.activity.OfferPurchasesActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClinometerActivityTest {

  /**
   * Preference key for the camera mode, used as it stands. The tests write "3" to ask for the
   * camera and "0" to turn it off.
   */
  private static final String CAMERA_MODE = "febcc570a8baf4fd";

  private ActivityController<ClinometerActivity> controller;
  private ClinometerActivity activity;
  private SharedPreferences preferences;

  @Before
  public void setUp() throws Exception {
    Engine.reset();
    Application application = RuntimeEnvironment.getApplication();
    // started the way the launcher starts it
    Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
    Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    assertEquals(ClinometerActivity.class, launcher);
    controller = Robolectric.buildActivity(ClinometerActivity.class, launch).setup();
    activity = controller.get();
    preferences = PreferenceManager.getDefaultSharedPreferences(activity);
  }

  @After
  public void tearDown() {
    controller.close();
  }

  /**
   * Advances the main looper clock, running any tasks posted with a delay up to millis.
   */
  private void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  /**
   * Depth-first in child order, so list positions follow the view tree: the fullscreen button
   * comes first, then the normal-screen button.
   */
  private static void collectImageButtons(View view, List<ImageButton> buttons) {
    if (view instanceof ImageButton) {
      buttons.add((ImageButton) view);
    } else if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        collectImageButtons(((ViewGroup) view).getChildAt(i), buttons);
      }
    }
  }

  private boolean fullscreen() {
    // Fullscreen is read from the SYSTEM_UI_FLAG_FULLSCREEN bit of the decor view's system UI
    // flags.
    return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
  }

  @Test
  public void startsTheApplicationInItsEngineWindowAndStopsItOnDestroy() {
    // Startup sets the static context and fills preferences: one key holds 1 and another key is
    // present.
    assertNotNull(AndroidApplication.context);
    assertEquals(1, AndroidApplication.getPreference(-1091349880919388733L, 0));
    assertTrue(AndroidApplication.hasPreference(-2255200500737210288L));

    // The activity is mapped to a window id other than 0 or -1. The engine shadow logs a
    // startApplication call with that same id.
    long windowId = AbstractApplicationController.activityToWindowId.get(activity);
    assertNotEquals(0L, windowId);
    assertNotEquals(-1L, windowId);
    assertTrue(Engine.called("startApplication " + windowId));
    assertFalse(AndroidApplication.isTablet);
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

    // Destroying the activity lowers the active count by exactly one and drops its window mapping.
    int active = AndroidApplication.getActiveApplicationCount();
    controller.pause().stop().destroy();
    assertEquals(active - 1, AndroidApplication.getActiveApplicationCount());
    assertFalse(AbstractApplicationController.activityToWindowId.containsKey(activity));
  }

  @Test
  public void fullscreenButtonsToggleTheModeAndHideThemselves() {
    List<ImageButton> buttons = new ArrayList<>();
    collectImageButtons(activity.findViewById(android.R.id.content), buttons);
    ImageButton full = buttons.get(0);
    ImageButton normal = buttons.get(1);
    assertEquals(View.VISIBLE, full.getVisibility());
    assertEquals(View.INVISIBLE, normal.getVisibility());

    // The switch to fullscreen takes effect after 300 ms of looper time.
    full.performClick();
    idle(300);
    assertTrue(fullscreen());

    // in fullscreen, the full button hides the buttons
    full.performClick();
    assertTrue(AndroidApplication.getPreference(ClinometerActivity.PREF_HIDE_BUTTONS, false));
    assertEquals(View.INVISIBLE, full.getVisibility());
    assertEquals(View.VISIBLE, normal.getVisibility());

    // The normal button leaves fullscreen and resets the hide-buttons preference to false.
    normal.performClick();
    idle(300);
    assertFalse(fullscreen());
    assertFalse(AndroidApplication.getPreference(ClinometerActivity.PREF_HIDE_BUTTONS, false));
  }

  @Test
  public void cameraModeAsksForThePermissionThenTurnsAugmentedModeOn() {
    // Committing "3" makes the activity request the CAMERA permission, which Robolectric records
    // as the last request.
    preferences.edit().putString(CAMERA_MODE, "3").commit();
    String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    assertEquals(Manifest.permission.CAMERA, requested[0]);
    // Augmented mode stays off until the permission result arrives.
    assertFalse(activity.getAugmentedMode());

    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    // The permission result, with request code 200, is delivered by hand, as the system would
    // after the user allows it.
    activity.onRequestPermissionsResult(200, requested, new int[] {PackageManager.PERMISSION_GRANTED});
    assertTrue(activity.getAugmentedMode());

    preferences.edit().putString(CAMERA_MODE, "0").commit();
    assertFalse(activity.getAugmentedMode());
  }

  @Test
  public void deniedCameraPermissionShowsItsMessagesOnceAndForever() {
    preferences.edit().putString(CAMERA_MODE, "3").commit();
    // A denial shows the first toast and leaves augmented mode off.
    activity.onRequestPermissionsResult(200, new String[] {Manifest.permission.CAMERA},
        new int[] {PackageManager.PERMISSION_DENIED});
    assertEquals("Camera permission is required for augmented reality features.", ShadowToast.getTextOfLatestToast());
    assertFalse(activity.getAugmentedMode());

    // Switching off and back to "3" after a denial shows the settings message.
    preferences.edit().putString(CAMERA_MODE, "0").commit();
    preferences.edit().putString(CAMERA_MODE, "3").commit();
    assertEquals("Camera permission is required. Please enable it in settings.", ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void otherSettingsKeysReachTheMainScreen() {
    // the camera pause key stops and restarts the preview
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    // Permission is granted before the pause and resume, so the delayed start can open the default
    // camera added at id 0.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    controller.pause().resume();
    idle(2100);
    Camera camera = activity.previewViewGroup.camera;
    assertNotNull(camera);
    // The preview is started by hand so the effect of the pause key can be seen.
    camera.startPreview();
    preferences.edit().putBoolean("f0ffd70b3fcb17a9", true).commit();
    assertFalse(shadowOf(camera).isPreviewing());
    preferences.edit().putBoolean("f0ffd70b3fcb17a9", false).commit();
    assertTrue(shadowOf(camera).isPreviewing());

    // A "2" under this key flags the activity for a menu rebuild.
    preferences.edit().putString("92e89cdcf139a5c8", "2").commit();
    assertEquals(Boolean.TRUE, AbstractApplicationController.rebuildMenu.get(activity));

    // Both boolean keys open the purchase offer screen. Each check takes the next intent the
    // activity started.
    preferences.edit().putBoolean("9c6a27ea1444e730", true).commit();
    assertEquals(OfferPurchasesActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    preferences.edit().putBoolean("e679025f25f4cc30", true).commit();
    assertEquals(OfferPurchasesActivity.class.getName(),
        shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

    // After this key is set to "1" and 10 ms pass, the controller holds a new activity instance,
    // so the screen was recreated.
    preferences.edit().putString("809d2fe36e9e21f9", "1").commit();
    idle(10);
    assertNotSame(activity, controller.get());
  }
}
