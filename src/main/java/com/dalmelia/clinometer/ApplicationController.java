/*
 * Extends the framework application controller with this app's navigation. Loading the class loads
 * the native Clinometer library, and the options menu gains entries that link to the screens not
 * currently shown.
 */
package com.dalmelia.clinometer;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.dalmelia.clinometer.activity.ClinometerActivity;
import com.dalmelia.clinometer.activity.DocumentationActivity;
import com.dalmelia.clinometer.activity.PreferencesActivity;

import org.belbelia.framework.AbstractApplicationController;

public class ApplicationController extends AbstractApplicationController {

    static {
        // Runs once, when the class is first initialized; if the library cannot be found,
        // System.loadLibrary throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("Clinometer");
    }

    public void initializeNavigationMenu(Menu menu, Activity currentActivity) {

        super.initializeNavigationMenu(menu, currentActivity);

        // Each entry is skipped for the activity it would open, so a screen never links to itself;
        // these entries come after any the superclass added.
        if (!(currentActivity instanceof ClinometerActivity)) {
            MenuItem mi = menu.add("Clinometer");
            mi.setIcon(R.drawable.menu_clinometer);
            mi.setIntent(new Intent("com.dalmelia.clinometer.action.Clinometer"));
        }
        if (!(currentActivity instanceof PreferencesActivity)) {
            MenuItem mi = menu.add("Settings");
            mi.setIcon(android.R.drawable.ic_menu_preferences);
            mi.setIntent(new Intent("com.dalmelia.clinometer.action.AndroidPreference"));
        }
        if (!(currentActivity instanceof DocumentationActivity)) {
            MenuItem mi = menu.add("Documentation");
            mi.setIcon(android.R.drawable.ic_menu_info_details);
            mi.setIntent(new Intent("com.dalmelia.clinometer.action.AndroidBrowser"));
        }
    }
}
