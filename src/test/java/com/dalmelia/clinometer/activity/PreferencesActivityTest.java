/*
 * Exercises PreferencesActivity, the old settings screen built on the org.belbelia.framework
 * AndroidApplication rather than the com.dalmelia one. One test checks three things. The options
 * menu titles, and the activities their intents resolve to. Clicking keep-awake tells Engine with
 * a "framework" prefix and simulates user activity once. Time-tick broadcasts repeat that only
 * while the activity is resumed. Simulated activity is counted from log lines under that
 * AndroidApplication's class name.
 */
package com.dalmelia.clinometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceManager;

import androidx.appcompat.view.menu.MenuBuilder;

import com.dalmelia.android.Engine;

import java.util.ArrayList;
import java.util.List;

import org.belbelia.framework.AndroidApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** The old-version settings screen, built on org.belbelia.framework. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesActivityTest {

  /**
   * Key of the keep-awake preference on the old screen.
   */
  private static final String KEEP_AWAKE = "a65b72d5a56ac67d";

  /**
   * ShadowLog keeps earlier entries, so callers compare this count before and after an action
   * rather than against zero.
   */
  private static int userActivities() {
    int count = 0;
    for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AndroidApplication.class.getName())) {
      if (item.msg.equals("simulate user activity to prevent lock")) {
        count++;
      }
    }
    return count;
  }

  /**
   * Returns the class name of the activity the manifest declares for the action; resolveActivity
   * returns null when nothing matches, which throws here.
   */
  private static String resolve(PreferencesActivity activity, String action) {
    return activity.getPackageManager().resolveActivity(new Intent(action), PackageManager.MATCH_DEFAULT_ONLY)
        .activityInfo.name;
  }

  @Test
  public void oldSettingsScreenNavigatesByActionKeepsTheDeviceAwakeAndTellsTheEngine() {
    Engine.reset();
    ActivityController<PreferencesActivity> controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
    PreferencesActivity activity = controller.get();
    Preference keepAwake = activity.findPreference(KEEP_AWAKE);
    assertNotNull(keepAwake);

    MenuBuilder menu = new MenuBuilder(activity);
    // A MenuBuilder gives the activity a real menu to fill without an action bar.
    activity.onCreateOptionsMenu(menu);
    List<String> titles = new ArrayList<>();
    for (int i = 0; i < menu.size(); i++) {
      titles.add(menu.getItem(i).getTitle().toString());
    }
    assertEquals("[Clinometer, Documentation]", titles.toString());
    // Robolectric records the intent this item fires instead of launching it, so
    // getNextStartedActivity can read it back.
    menu.performItemAction(menu.getItem(0), 0);
    Intent started = shadowOf(activity).getNextStartedActivity();
    assertEquals(ClinometerActivity.class.getName(), resolve(activity, started.getAction()));
    assertEquals(DocumentationActivity.class.getName(), resolve(activity, menu.getItem(1).getIntent().getAction()));
    // The screen's own action resolves back to PreferencesActivity.
    assertEquals(PreferencesActivity.class.getName(), resolve(activity, "com.dalmelia.clinometer.action.AndroidPreference"));

    // Keep-awake is switched on before the click so the click path sees it enabled.
    PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(KEEP_AWAKE, true).commit();
    int before = userActivities();
    activity.onPreferenceTreeClick(activity.getPreferenceScreen(), keepAwake);
    assertTrue(Engine.called("framework invalidatePreference " + KEEP_AWAKE));
    assertEquals(before + 1, userActivities());

    // While resumed, each time tick adds one simulated activity; idling the main looper delivers
    // the broadcast.
    activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(before + 2, userActivities());

    // After pause, a tick adds nothing and the count stays at before + 2.
    controller.pause();
    activity.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(before + 2, userActivities());
    controller.stop().destroy();
  }
}
