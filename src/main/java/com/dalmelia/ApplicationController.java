/*
 * Hooks the app's activities into the shared controller and adds navigation entries to their
 * options menu. The lifecycle methods forward to the base class's internal handlers, which track
 * registered activities and the started count. initializeNavigationMenu first lets the base class
 * rebuild the toolbar items, then appends links to the info, settings and upgrades screens,
 * leaving out the entry for the screen the user is already on.
 */
package com.dalmelia;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.dalmelia.android.AbstractApplicationController;
import com.dalmelia.clinometer.R;
import com.dalmelia.clinometer.activity.ClinometerActivity;
import com.dalmelia.clinometer.activity.ClinometerPreferenceActivity;
import com.dalmelia.clinometer.activity.DocumentationActivity;
import com.dalmelia.clinometer.activity.OfferPurchasesActivity;

public class ApplicationController extends AbstractApplicationController {
	static {
		// Loads the native library once, when the class is initialized, before any native method
		// reached through the base class can be called.
		System.loadLibrary("clinometer");
	}

	public static void onCreate(Activity activity) {
		internalOnCreate(activity);
	}

	public static void onDestroy(Activity activity) {
		internalOnDestroy(activity);
	}

	public static void onStart(Activity activity) {
		internalOnStart(activity);
	}

	public static void onStop(Activity activity) {
		internalOnStop(activity);
	}

	public static boolean initializeNavigationMenu(Menu menu, Activity activity) {

		// A false result means the base class kept the existing menu, so nothing is appended
		// twice.
		if (!AbstractApplicationController.initializeNavigationMenu(menu, activity)) {
			return false;
		}

		int titleCount = 0;
		int menuIndex = 0;

		// navigation entries are ordered after the toolbar items
		if (activity instanceof ClinometerActivity || activity instanceof ClinometerPreferenceActivity
				|| activity instanceof OfferPurchasesActivity) {
			// Item ids and orders both increase with each entry added, so a ClinometerActivity
			// gets ids 0, 1, 2 with orders 1000, 1001, 1002.
			menu.add(
					Menu.NONE,
					menuIndex++,
					1000 + titleCount++,
					activity.getResources().getString(R.string.menu_info)).setIntent(
					new Intent(activity, DocumentationActivity.class));
		}

		if (activity instanceof ClinometerActivity || activity instanceof OfferPurchasesActivity
				|| activity instanceof DocumentationActivity) {
			menu.add(
					Menu.NONE,
					menuIndex++,
					1000 + titleCount++,
					activity.getResources().getString(R.string.menu_settings)).setIntent(
					new Intent(activity, ClinometerPreferenceActivity.class));
		}

		if (activity instanceof ClinometerActivity || activity instanceof ClinometerPreferenceActivity
				|| activity instanceof DocumentationActivity) {
			menu.add(
					Menu.NONE,
					menuIndex++,
					1000 + titleCount++,
					activity.getResources().getString(R.string.menu_upgrades)).setIntent(
					new Intent(activity, OfferPurchasesActivity.class));
		}

		return true;
	}

}
