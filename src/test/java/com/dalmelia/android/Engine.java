/*
 * Gives the Robolectric tests a log of the native engine calls the app makes. The nested shadows
 * replace the engine's native static methods in the app's controller, preference, sensor and sound
 * classes, and in their framework twins. Each replacement appends one formatted string to the
 * shared list. Tests then look calls up by exact text. reset runs before each test so neither the
 * log nor the app's statics carry over.
 */
package com.dalmelia.android;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the calls that reach the native engine. robolectric.properties instruments the
 * engine-facing classes and names these shadows; the other native methods (the GL window's)
 * go on to the engine stand-in built from stubs/engine.c.
 */
public class Engine {

  /**
   * Entries have the form "name arguments", and called compares whole strings. A shadow's format
   * must match the text the tests build, for example "startApplication " plus the window id.
   */
  public static final List<String> calls = new ArrayList<>();

  /** Resets the static state that the app keeps between two tests of one Robolectric sandbox. */
  public static void reset() {
    calls.clear();
    AbstractApplicationController.initialized = false;
    AbstractApplicationController.startedActivities = 0;
    AbstractApplicationController.activityToWindowId.clear();
    AbstractApplicationController.rebuildMenu.clear();
    AbstractApplicationController.toolbarButtonObserver = null;
    AndroidSensorDriver.driverSingleton = null;
    // Each chained assignment sets both the running flag and the blocked flag to false.
    AndroidSensorDriver.accelerometerSensorRunning = AndroidSensorDriver.accelerometerSensorBlocked = false;
    AndroidSensorDriver.magneticFieldSensorRunning = AndroidSensorDriver.magneticFieldBlocked = false;
    AndroidSensorDriver.gyroscopeSensorRunning = AndroidSensorDriver.gyroscopeSensorBlocked = false;
    AndroidSoundDriver.driverSingleton = null;
  }

  /**
   * Matches whole entries only, not prefixes: "disableSensors" is found, "disable" is not.
   */
  public static boolean called(String call) {
    return calls.contains(call);
  }

  @Implements(AndroidApplication.class)
  public static class ShadowAndroidApplication {
    @Implementation
    protected static void invalidatePreference(long uuid) {
      // The uuid is logged in hex, so 255 is logged as "invalidatePreference ff".
      calls.add("invalidatePreference " + Long.toHexString(uuid));
    }

    @Implementation
    protected static void startApplicationInternal(long windowId, int applicationIndex) {
      calls.add("startApplication " + windowId);
    }
  }

  @Implements(AbstractApplicationController.class)
  public static class ShadowAbstractApplicationController {
    @Implementation
    protected static void triggerToolbarButton(long toolbarUID, int triggered) {
      calls.add("triggerToolbarButton " + toolbarUID + " " + triggered);
    }
  }

  @Implements(AndroidSensorDriver.class)
  public static class ShadowAndroidSensorDriver {
    @Implementation
    protected static void jniEnableDriver(int sensors) {
      // The sensor mask is logged in decimal, as the tests build it from getSensors() | 1024.
      calls.add("enableSensors " + sensors);
    }

    @Implementation
    protected static void jniDisableDriver() {
      calls.add("disableSensors");
    }

    @Implementation
    protected static void jniUpdateAccelerometerSensorValue(float x, float y, float z) {
      // Floats are logged in Java's default text, so -1.0f reads "-1.0". The tests expect values
      // already scaled and turned.
      calls.add("accelerometer " + x + " " + y + " " + z);
    }
  }

  @Implements(AndroidSoundDriver.class)
  public static class ShadowAndroidSoundDriver {
    @Implementation
    protected static void jniSoundDeviceSystemSoundCompletionProc(long playTrackInstanceId) {
      calls.add("soundCompleted " + playTrackInstanceId);
    }
  }

  /**
   * The twins prefix their entries with "framework ", so a test can tell which class reached the
   * engine.
   */
  @Implements(org.belbelia.framework.AndroidApplication.class)
  public static class ShadowFrameworkApplication {
    @Implementation
    protected static void invalidatePreference(long uuid) {
      calls.add("framework invalidatePreference " + Long.toHexString(uuid));
    }
  }

  @Implements(org.belbelia.framework.AndroidSensorDriver.class)
  public static class ShadowFrameworkSensorDriver {
    @Implementation
    protected static void jniUpdateAccelerometerSensorValue(float x, float y, float z) {
      calls.add("framework accelerometer " + x + " " + y + " " + z);
    }
  }

  @Implements(org.belbelia.framework.AndroidSoundDriver.class)
  public static class ShadowFrameworkSoundDriver {
    @Implementation
    protected static void jniSoundDeviceSystemSoundCompletionProc(long playTrackInstanceId) {
      calls.add("framework soundCompleted " + playTrackInstanceId);
    }
  }
}
