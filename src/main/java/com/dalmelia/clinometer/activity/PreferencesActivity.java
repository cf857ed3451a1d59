/*
 * Shows the settings screen built from the preferences XML resource and joins it to the shared
 * navigation menu. Each preference click invalidates that preference by an id derived from its
 * key. Resume and pause start and stop the application through AndroidApplication.
 */
package com.dalmelia.clinometer.activity;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Menu;

import com.dalmelia.clinometer.ApplicationController;
import com.dalmelia.clinometer.R;

import org.belbelia.Log;
import org.belbelia.BelbeLia;
import org.belbelia.framework.AndroidApplication;

public class PreferencesActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Runs before super.onCreate; creating the controller also initializes its class, which
        // loads the native library.
        new ApplicationController().onCreate(this);

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        new ApplicationController().initializeNavigationMenu(menu, this);
        // Returning true makes Android display the menu.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {

        Log.info(getClass().getName(), preference.getKey());

        // The key is converted with BelbeLia's UNIQUE_ID type and cast to Long before being passed
        // on.
        AndroidApplication.invalidatePreference((Long) BelbeLia.saveStringToValue(
                BelbeLia.UNIQUE_ID, preference.getKey()));

        // For this one key, user activity is simulated only when its stored value reads "true";
        // "false" is the default when nothing is stored.
        if ("a65b72d5a56ac67d".equals(preference.getKey())) {
            if ("true".equals(AndroidApplication.getPreference(
                    "a65b72d5a56ac67d", "false"))) {
                AndroidApplication.simulateUserActivity();
            }
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    protected void onResume() {

        Log.info(getClass().getName(), "onResume");

        super.onResume();

        // Paired with the stopApplication call in onPause, so each time the screen comes to the
        // foreground it starts the application once and stops it once.
        AndroidApplication.startApplication(0L, 0);
    }

    @Override
    protected void onPause() {

        Log.info(getClass().getName(), "onPause");

        super.onPause();

        AndroidApplication.stopApplication(0L);
    }
}
