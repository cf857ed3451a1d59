/*
 * Opens ClinometerPreferenceActivity and its framework counterpart ApplicationPreferenceActivity
 * on top of a running ClinometerActivity, then inspects their PreferenceFragmentCompat. List
 * preferences must show the chosen entry as summary and report changes to Engine. The app name and
 * version must be shown. Producer, feedback and recommend must start a view intent or
 * chooser-wrapped send intents. Every controller built goes into one list and is closed after the
 * test.
 */
package com.dalmelia.clinometer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.dalmelia.android.ApplicationPreferenceActivity;
import com.dalmelia.android.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

  /**
   * Holds every controller built in a test, the main screen first, so tearDown can close them all.
   */
  private final List<ActivityController<?>> controllers = new ArrayList<>();

  @Before
  public void setUp() {
    // Reset before the main screen is built; that screen stays at index 0 and its context is used
    // for preference writes.
    Engine.reset();
    // the settings screens are reached from the main screen
    controllers.add(Robolectric.buildActivity(ClinometerActivity.class).setup());
  }

  @After
  public void tearDown() {
    for (ActivityController<?> controller : controllers) {
      controller.close();
    }
  }

  /**
   * The screen is expected to put its fragment in android.R.id.content; the cast fails if
   * something else is there.
   */
  private PreferenceFragmentCompat open(Class<? extends AppCompatActivity> screen) {
    ActivityController<? extends AppCompatActivity> controller = Robolectric.buildActivity(screen).setup();
    controllers.add(controller);
    return (PreferenceFragmentCompat) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
  }

  /**
   * performClick runs the preference's handler; the result is the intent it started, or null if
   * none.
   */
  private static Intent click(PreferenceFragmentCompat fragment, String key) {
    fragment.findPreference(key).performClick();
    return shadowOf(fragment.requireActivity()).getNextStartedActivity();
  }

  /**
   * Asserts the intent is a chooser and returns the intent wrapped inside it.
   */
  private static Intent chosen(Intent chooser) {
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
  }

  @Test
  public void settingsShowChosenEntriesTellTheEngineAndOpenTheAboutActions() {
    // The value "2" is written before the screen opens, so the initial summary is the entry for
    // "2".
    PreferenceManager.getDefaultSharedPreferences(controllers.get(0).get())
        .edit().putString("febcc570a8baf4fd", "2").commit();
    PreferenceFragmentCompat settings = open(ClinometerPreferenceActivity.class);
    ListPreference mode = settings.findPreference("febcc570a8baf4fd");
    assertEquals("Bubble level", mode.getSummary());
    // Cleared after opening, so only the setValue below is logged.
    Engine.calls.clear();
    // setValue refreshes the summary to the entry for "1" and reports the key to Engine exactly
    // once.
    mode.setValue("1");
    assertEquals("Slope", mode.getSummary());
    assertEquals("[invalidatePreference febcc570a8baf4fd]", Engine.calls.toString());

    assertEquals("Clinometer", settings.findPreference("80566bfb2e9562d9").getSummary());
    // The version is shown as "name (code)".
    assertEquals("1.0 (1)", settings.findPreference("8c62faa14acca37b").getSummary());

    // Producer opens a plain ACTION_VIEW on the producer's web address.
    Intent producer = click(settings, "PRODUCER");
    assertEquals(Intent.ACTION_VIEW, producer.getAction());
    assertEquals("http://www.vendor.example/", producer.getDataString());

    // Feedback wraps a SENDTO mailto intent in a chooser; the body includes the app name and
    // version followed by " on ".
    Intent mail = chosen(click(settings, "FEEDBACK"));
    assertEquals(Intent.ACTION_SENDTO, mail.getAction());
    assertEquals("mailto:support@vendor.example", mail.getDataString());
    assertEquals("Clinometer app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("Clinometer 1.0 (1) on "));

    // Recommend wraps an ACTION_SEND whose text contains the products page address.
    Intent share = chosen(click(settings, "RECOMMEND"));
    assertEquals(Intent.ACTION_SEND, share.getAction());
    assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://www.vendor.example/products"));
  }

  @Test
  public void frameworkTwinShowsTheSameScreen() {
    // On the framework screen the theme list summarizes its entry, and the version and producer
    // match. The feedback chooser's EXTRA_TITLE is checked directly. The recommend text uses the
    // http form of the products address.
    PreferenceFragmentCompat settings = open(ApplicationPreferenceActivity.class);
    ListPreference theme = settings.findPreference("809d2fe36e9e21f9");
    theme.setValue("1");
    assertEquals("Light", theme.getSummary());
    assertEquals("1.0 (1)", settings.findPreference("8c62faa14acca37b").getSummary());
    assertEquals("http://www.vendor.example/", click(settings, "PRODUCER").getDataString());
    assertEquals("Send Feedback", click(settings, "FEEDBACK").getStringExtra(Intent.EXTRA_TITLE));
    assertTrue(chosen(click(settings, "RECOMMEND")).getStringExtra(Intent.EXTRA_TEXT)
        .contains("http://www.vendor.example/products"));
  }
}
