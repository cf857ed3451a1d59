package com.dalmelia.clinometer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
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

/**
 * This activity and its nested PreferenceFragment subclass is for dealing with the application's preferences.
 */
public class ClinometerPreferenceActivity extends AppCompatActivity {

    public final String TAG = ClinometerPreferenceActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, new ClinometerPreferenceFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning true makes the menu show.
        ApplicationController.initializeNavigationMenu(menu, this);
        return true;
    }

    /**
     * Nested subclass for fragment implementation.
     */
    public static class ClinometerPreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

        public final String TAG = ClinometerPreferenceFragment.class.getName();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.preferences, rootKey);

            // Initialize the summaries
            initSummaries(getPreferenceScreen());

            // Set up a listener whenever a key changes
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).registerOnSharedPreferenceChangeListener(this);

            // A failure while reading the app name or version is only logged, so the settings
            // screen still opens.
            try {
                // Set the app name as summary
                Preference pref = findPreference("80566bfb2e9562d9");
                if (pref != null) {
                    pref.setSummary(getProductName());
                }
                // Set the versionName with versionCode as summary
                pref = findPreference("8c62faa14acca37b");
                if (pref != null) {
                    pref.setSummary(getVersionLabel());
                }
            } catch (Exception e) {
                Log.e(TAG, "Error setting app name and version", e);
            }
        }

        /**
         * Initializes the summary views correctly for each item. Called once
         * at startup. Goes through the preference hierarchy recursively.
         *
         * @param prefGroup the preference group to initialize.
         */
        private void initSummaries(PreferenceGroup prefGroup) {
            for (int i = 0; i < prefGroup.getPreferenceCount(); i++) {
                Preference pref = prefGroup.getPreference(i);
                if (pref instanceof PreferenceGroup) {
                    // Recurse into groups
                    initSummaries((PreferenceGroup) pref);
                } else {
                    // Set summary for regular items
                    setSummary(pref);
                }
            }
        }

        /**
         * Sets the summary text under each item properly. Is called when the
         * user changes a preferences and when initializing.
         *
         * @param pref to set summary for.
         */
        private void setSummary(Preference pref) {
            // listPreferences need their entries used as the summary.
            if (pref instanceof ListPreference) {
                // Only list preferences get a summary from here; all other items keep the summary
                // defined in the XML.
                ListPreference listPref = (ListPreference) pref;
                // getEntry returns the display label of the stored value, not the value itself, or
                // null when the value matches no entry, which leaves the summary empty.
                pref.setSummary(listPref.getEntry());
            }
        }

        /**
         * Callback when one of the app preference values have changed by
         * the user. We need to update the summary.
         */
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Changes to keys that have no preference on this screen return null here and are
            // ignored.
            Preference pref = findPreference(key);
            if (pref != null) {
                setSummary(pref);
            }
        }

        @Override
        public boolean onPreferenceTreeClick(Preference preference) {
            // Open the producer homepage if Producer preference is clicked
            if ("PRODUCER".equals(preference.getKey())) {
                Log.d(TAG, "Opening producer homepage");
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/"));
                startActivity(i);
                // Returning true marks the click as handled, so the default handling does not run.
                return true;
            } else if ("FEEDBACK".equals(preference.getKey())) {
                // ACTION_SENDTO with a mailto URI limits the targets to mail apps. The chooser
                // lets the user pick one each time.
                Intent i = new Intent(Intent.ACTION_SENDTO);
                i.setData(Uri.parse("mailto:support@vendor.example"));
                i.putExtra(Intent.EXTRA_SUBJECT, getProductName() + " app");
                // The body ends with the app name, version, device model and OS release, so each
                // feedback mail identifies the build and device.
                i.putExtra(Intent.EXTRA_TEXT, "Hi\n\nPlease send us your feedback\n\nBest regards\n\n" + getProductName() + " " + getVersionLabel() + " on " + Build.MODEL + " (" + Build.DEVICE + ") Android OS " + Build.VERSION.RELEASE);
                startActivity(Intent.createChooser(i, "Send Feedback"));
                return true;
            } else if ("RECOMMEND".equals(preference.getKey())) {
                Intent i = new Intent(Intent.ACTION_SEND);
                // ACTION_SEND needs a MIME type so that share targets can match the intent.
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_SUBJECT, getProductName() + " app");
                i.putExtra(Intent.EXTRA_TEXT, "Hi\n\nTry out this app in the Play Store:\n\n" + getPlayStoreURL() + "\n\nBest regards\n");
                startActivity(Intent.createChooser(i, "Recommend via"));
                return true;
            }
            // Keys not handled above fall through to the framework's default handling.
            return super.onPreferenceTreeClick(preference);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Pairs with the registration in onCreatePreferences so that a destroyed fragment
            // receives no further change callbacks, which call requireActivity.
            PreferenceManager.getDefaultSharedPreferences(requireActivity()).unregisterOnSharedPreferenceChangeListener(this);
        }

        private String getProductName() {
            return this.getString(requireActivity().getApplicationInfo().labelRes);
        }

        private String getVersionLabel() {
            try {
                // This reads as versionName followed by versionCode in brackets, e.g. "1.4.2
                // (42)". Any lookup failure yields "n/a", so callers always get a string.
                return requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionName + " (" + requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0).versionCode + ")";
            } catch (Exception e) {
                return "n/a";
            }
        }

        private String getPlayStoreURL() {
            String packageName = requireActivity().getPackageName();
            // The store link depends on storeId. Any other value, null included, falls back to the
            // general product page.
            if ("play".equals(ApplicationConfiguration.storeId)) {
                return "https://play.google.com/store/apps/details?id=" + packageName;
            } else if ("amazon".equals(ApplicationConfiguration.storeId)) {
                return "https://www.amazon.com/gp/mas/dl/android?p=" + packageName;
            } else {
                return "https://www.vendor.example/products";
            }
        }

    }

}
