package com.dalmelia.android;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Records the calls that reach the native engine. Tests that use it instrument the engine-facing
 * classes (see {@link #CONFIG_PACKAGES}) and name these shadows; the other native methods go on to
 * the engine stand-in built from stubs/engine.c.
 */
public class Engine {

  public static final String CONFIG_PACKAGES = "com.dalmelia.android.AndroidApplication";

  public static final List<String> calls = new ArrayList<>();

  /** Resets the static state that the app keeps between two tests of one Robolectric sandbox. */
  public static void reset() {
    calls.clear();
    AbstractApplicationController.initialized = false;
    AbstractApplicationController.startedActivites = 0;
    AbstractApplicationController.activityToWindowId.clear();
    AbstractApplicationController.rebuildMenu.clear();
    AbstractApplicationController.toolbarButtonObserver = null;
  }

  public static boolean called(String call) {
    return calls.contains(call);
  }

  @Implements(AndroidApplication.class)
  public static class ShadowAndroidApplication {
    @Implementation
    protected static void invalidatePreference(long uuid) {
      calls.add("invalidatePreference " + Long.toHexString(uuid));
    }

    @Implementation
    protected static void startApplicationInternal(long windowId, int density) {
      calls.add("startApplication " + windowId);
    }
  }
}
