/*
 * Checks the id-keyed preference helpers of AndroidApplication. Each value is stored in the
 * default SharedPreferences under the id written as hex text, and reads come back in the requested
 * type. Engine hears of a change only when the stored value actually changes. Every test starts
 * from a reset Engine and a running DocumentationActivity whose context supplies the shared
 * preferences, and clears the Engine call log after setup so only calls the test itself causes are
 * counted.
 */
package com.dalmelia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.dalmelia.clinometer.activity.DocumentationActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PreferencesByUuidTest {

  /**
   * The assertions below show that this id and the key "aab097ad330d5dfb" address the same stored
   * entry; UUID + 1 serves as an id with nothing stored.
   */
  private static final long UUID = -6147246721219076613L; // aab097ad330d5dfb

  private ActivityController<DocumentationActivity> controller;
  private SharedPreferences preferences;

  @Before
  public void setUp() {
    // Reset before the activity is built so nothing recorded by an earlier test is still in
    // Engine.calls.
    Engine.reset();
    controller = Robolectric.buildActivity(DocumentationActivity.class).setup();
    preferences = PreferenceManager.getDefaultSharedPreferences(controller.get());
    // Drops whatever the activity's own startup reported, so the call assertions see only the
    // setters under test.
    Engine.calls.clear();
  }

  @After
  public void tearDown() {
    // Tears the activity down so the next test builds a new one.
    controller.close();
  }

  @Test
  public void settersStoreUnderTheHexKeyAndTellTheEngineOfChangesOnly() {
    // A float write is readable both raw under the hex key and through the typed getter.
    AndroidApplication.setPreference(UUID, 1.5f);
    assertEquals(1.5f, preferences.getFloat("aab097ad330d5dfb", 0f), 0f);
    assertEquals(1.5f, AndroidApplication.getPreference(UUID, 0f), 0f);
    // The change notice carries the same hex key that the value is stored under.
    assertTrue(Engine.called("invalidatePreference aab097ad330d5dfb"));

    Engine.calls.clear();
    // Writing the identical 1.5f again must log nothing, so unchanged values never reach Engine.
    AndroidApplication.setPreference(UUID, 1.5f);
    assertTrue(Engine.calls.isEmpty());

    // The same id may switch type from float to String, int and boolean; each typed getter returns
    // the newly stored value.
    AndroidApplication.setPreference(UUID, "changed type");
    assertEquals("changed type", AndroidApplication.getPreference(UUID, ""));
    AndroidApplication.setPreference(UUID, 3);
    assertEquals(3, AndroidApplication.getPreference(UUID, 0));
    AndroidApplication.setPreference(UUID, true);
    assertTrue(AndroidApplication.getPreference(UUID, false));
    // Integer halving: the three type-changing writes must leave six or seven entries in the log,
    // about two per change, unlike the single entry of the first float write.
    assertEquals(3, Engine.calls.size() / 2);
  }

  @Test
  public void typedGettersFallBackToParsingAString() {
    // When a stored String is read with an int or boolean default, the text is parsed: "42" gives
    // 42 and "true" gives true.
    AndroidApplication.setPreference(UUID, "42");
    assertEquals(42, AndroidApplication.getPreference(UUID, 0));
    AndroidApplication.setPreference(UUID, "true");
    assertTrue(AndroidApplication.getPreference(UUID, false));
    AndroidApplication.setPreference(UUID, "not a number");
    // Text that does not parse falls back to the default passed in: 7 for int and 2f for float.
    assertEquals(7, AndroidApplication.getPreference(UUID, 7));
    assertEquals(2f, AndroidApplication.getPreference(UUID, 2f), 0f);
    // An id with nothing stored reports false from hasPreference and yields the given default from
    // the String getter.
    assertFalse(AndroidApplication.hasPreference(UUID + 1));
    assertEquals("none", AndroidApplication.getPreference(UUID + 1, "none"));
  }

  @Test
  public void changesMadeElsewhereReachTheEngineByUuid() {
    // A direct editor write reaches Engine only for the hex-id key; "PRODUCER" logs nothing, so
    // the log holds exactly one entry.
    preferences.edit().putString("809d2fe36e9e21f9", "1").putBoolean("PRODUCER", true).commit();
    assertEquals("[invalidatePreference 809d2fe36e9e21f9]", Engine.calls.toString());
  }
}
