/*
 * Shows the app's preference screen in a PreferenceFragmentCompat placed in the activity content,
 * and adds the shared navigation menu to the options menu. The fragment loads the preferences from
 * XML and sets each list preference's summary to its selected entry. A shared-preference listener
 * keeps those summaries current. Two preferences found by key get the app label and version as
 * summaries. Clicks on three keys start external intents: a browser page, a mail chooser for
 * feedback with device details, and a share chooser with a store link picked by the configured
 * store id.
 */
package com.dalmelia.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;

import com.dalmelia.ApplicationConfiguration;
import com.dalmelia.ApplicationController;
import com.dalmelia.clinometer.R;

public class ApplicationPreferenceActivity extends AppCompatActivity {
  public final String TAG = ApplicationPreferenceActivity.class.getName();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // replace, not add, keeps a single preference fragment over android.R.id.content when the
    // activity is recreated.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(
            android.R.id.content,
            new ApplicationPreferenceFragment()
        )
        .commit();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    super.onCreateOptionsMenu(menu);
    ApplicationController.initializeNavigationMenu(menu, this);
    // Returning true makes the menu show.
    return true;
  }

  // this fragment shows the preference screen
  public static class ApplicationPreferenceFragment
      extends
      PreferenceFragmentCompat
      implements
      SharedPreferences.OnSharedPreferenceChangeListener {
    public final String TAG = ApplicationPreferenceFragment.class.getName();

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
      setPreferencesFromResource(
          R.xml.preferences,
          rootKey
      );

      // Summaries for the whole tree are set once here. Later changes arrive through
      // onSharedPreferenceChanged.
      initSummaries(getPreferenceScreen());
      SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(requireActivity());
      // Registered on the default shared preferences, the store the preference screen writes to.
      sharedPreferences.registerOnSharedPreferenceChangeListener(this);

      try {
        // A key with no matching preference is skipped. Any failure is logged without stopping the
        // screen.
        Preference p = findPreference("80566bfb2e9562d9");
        if (p != null) {
          p.setSummary(getProductName());
        }

        p = findPreference("8c62faa14acca37b");
        if (p != null) {
          p.setSummary(getVersionLabel());
        }
      } catch (Exception e) {
        Log.e(TAG, "Error setting app name and version", e);
      }
    }

    /**
     * Walks nested groups depth-first, so list preferences inside categories also get summaries.
     */
    private void initSummaries(PreferenceGroup pg) {

      for (int i = 0; i < pg.getPreferenceCount(); ++i) {
        Preference pref = pg.getPreference(i);

        if (pref instanceof PreferenceGroup) {
          initSummaries((PreferenceGroup) pref);
        } else {
          setSummary(pref);
        }
      }
    }

    private void setSummary(Preference pref) {

      // Only list preferences get a summary here; other types keep whatever summary they already
      // have.
      if (pref instanceof ListPreference) {
        ListPreference listPref = (ListPreference) pref;
        // getEntry gives the label of the selected value, or null when the value matches no entry.
        pref.setSummary(listPref.getEntry());
      }
    }

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
      // Keys with no preference on this screen are ignored.
      Preference pref = findPreference(key);
      if (pref != null) {
        setSummary(pref);
      }
    }

    /**
     * Each handled key starts an activity and returns true to consume the click. Any other key
     * goes to the default handling.
     */
    public boolean onPreferenceTreeClick(Preference preference) {
      if ("PRODUCER".equals(preference.getKey())) {
        Log.d(TAG, "Opening producer homepage");
        Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(
            "http://www.vendor.example/"
        ));
        startActivity(intentBrowser);
        return true;
      } else if ("FEEDBACK".equals(preference.getKey())) {

        // ACTION_SENDTO with a mailto URI limits the targets to email apps, and the chooser lets
        // the user pick one.
        Intent feedbackMail = new Intent(Intent.ACTION_SENDTO);
        feedbackMail.setData(Uri.parse("mailto:support@vendor.example"));
        feedbackMail.putExtra(Intent.EXTRA_SUBJECT, getProductName() + " app");

        // The body names the product, version label, device model and codename, and the Android
        // release, for support replies.
        feedbackMail.putExtra(
            Intent.EXTRA_TEXT, "Hi\n\n" +
            "Please send us your feedback\n\nBest regards\n\n" +
            getProductName() + " "  + getVersionLabel() + " on " +
            Build.MODEL + " (" + Build.DEVICE + ") " +
            "Android OS " + Build.VERSION.RELEASE
        );

        startActivity(Intent.createChooser(feedbackMail, "Send Feedback"));
        return true;
      } else if ("RECOMMEND".equals(preference.getKey())) {

        Intent recommendation = new Intent(Intent.ACTION_SEND);
        recommendation.setType("text/plain");
        recommendation.putExtra(Intent.EXTRA_SUBJECT, getProductName() + " app");

        recommendation.putExtra(
            Intent.EXTRA_TEXT, "Hi\n\n" +
            "Try out this app in the Play Store:\n\n" + getPlayStoreURL() + "\n\nBest regards\n"
        );
        startActivity(Intent.createChooser(recommendation, "Recommend via"));

        return true;
      }
      return super.onPreferenceTreeClick(preference);
    }

    /**
     * Resolved from the application's label resource, so the name follows the current locale.
     */
    private String getProductName() {
      return getString(
          requireActivity().getApplicationInfo().labelRes
      );
    }

    /**
     * Formats as versionName (versionCode), for example 2.1 (21). A package that cannot be found
     * yields n/a.
     */
    private String getVersionLabel() {
      try {
        return
            requireActivity().getPackageManager().getPackageInfo(
                requireActivity().getPackageName(), 0
            ).versionName + " (" +
            requireActivity().getPackageManager().getPackageInfo(
                requireActivity().getPackageName(), 0
            ).versionCode + ")";
      } catch (PackageManager.NameNotFoundException e) {
      }
      return "n/a";
    }

    private String getPlayStoreURL() {
      String url;
      String packageName = requireActivity().getPackageName();
      String storeId = ApplicationConfiguration.storeId;
      // The equals checks tolerate a null store id, which falls through to the default link.
      if ("play".equals(storeId)) {
        url = "http://play.google.com/store/apps/details?id=" + packageName;
      } else if ("amazon".equals(storeId)) {
        url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
      } else {
        url = "http://www.vendor.example/products";
      }
      return url;
    }
  }
}
