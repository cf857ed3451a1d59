/*
 * Shared static state that ties activities to native windows and builds their options menus from a
 * toolbar supplied by native code. internalOnCreate records each activity with window id -1 and
 * builds the AndroidApplication object on the first call; start and stop counting brings sensors
 * up when the first activity starts and down when the last one stops. Native code pushes toolbar
 * arrays through setToolbarItems, rebuildNavigationMenu flags an activity for a rebuild, and
 * initializeNavigationMenu turns the arrays into menu items whose clicks go back to native code
 * through triggerToolbarButton.
 */
package com.dalmelia.android;

import android.app.Activity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.app.ActivityCompat;
import androidx.core.view.MenuItemCompat;

import java.util.Set;
import java.util.WeakHashMap;

public abstract class AbstractApplicationController {
	private static final String TAG = AbstractApplicationController.class.getName();
	/**
	 * Guarded by mutex and never reset, so the AndroidApplication constructor runs once per
	 * process.
	 */
	static boolean initialized = false;
	/**
	 * Number of activities started and not yet stopped.
	 */
	static int startedActivities = 0;

	/**
	 * Weak keys let collected activities drop out of the map; the value -1 marks an activity not
	 * yet bound to a window.
	 */
	public static WeakHashMap<Activity, Long> activityToWindowId = new WeakHashMap<Activity, Long>();
	public static WeakHashMap<Activity, Boolean> rebuildMenu = new WeakHashMap<Activity, Boolean>();

	/**
	 * A distinct String instance, so locking it cannot collide with locks on the interned literal.
	 */
	static String mutex = new String("mutex");

	public static void setToolbarItems(long windowId, long[] toolbarUID, String[] toolbarTitle, String[] toolbarImageName,
			int[] toolbarTriggered, boolean[] toolbarEnabled) {
		Set<Activity> keys = activityToWindowId.keySet();
		for (Activity activity : keys) {
			// Only the low 31 bits of the ids are compared, so ids that differ only in higher bits
			// match the same activity.
			if ((activityToWindowId.get(activity) & 0x7FFFFFFFL) == (windowId & 0x7FFFFFFFL)
					&& activity instanceof ApplicationGLActivity) {
				ApplicationGLActivity glActivity = (ApplicationGLActivity) activity;
				glActivity.toolbarUID = toolbarUID;
				glActivity.toolbarTitle = toolbarTitle;
				glActivity.toolbarImageName = toolbarImageName;
				glActivity.toolbarTriggered = toolbarTriggered;
				glActivity.toolbarEnabled = toolbarEnabled;
			}
		}
	}

	protected static void internalOnCreate(Activity activity) {
		synchronized (mutex) {
			activityToWindowId.put(activity, -1L);
			if (!initialized) {
				initialized = true;
				new AndroidApplication(activity);
			}
		}

	}

	protected static void internalOnDestroy(Activity activity) {
		activityToWindowId.remove(activity);
	}

	protected static void internalOnStart(Activity activity) {
		// Post-increment: the body runs only on the change from 0 to 1 started activities.
		if (startedActivities++ == 0) {
			Log.d(TAG, "starting first activity");
			AndroidSensorDriver.onFirstActivityStart();
			AndroidApplication.loadAppConfiguration();
		}
	}

	protected static void internalOnStop(Activity activity) {
		if (--startedActivities == 0) {
			Log.d(TAG, "stopped last activity");
			AndroidSensorDriver.onLastActivityStop();
		}
	}

	public static void rebuildNavigationMenu(Activity activity) {

		rebuildMenu.put(activity, Boolean.TRUE);
		ActivityCompat.invalidateOptionsMenu(activity);
	}

	public static boolean initializeNavigationMenu(Menu menu, final Activity activity) {

		// An already populated menu is kept unless rebuildNavigationMenu flagged this activity.
		if (menu.hasVisibleItems() && rebuildMenu.get(activity) == null) {
			return false;
		}

		synchronized (mutex) {
			if (rebuildMenu.get(activity) != null) {
				// clear flag to rebuild menu
				rebuildMenu.remove(activity);
			}
			menu.clear();
			if (activity instanceof ApplicationGLActivity) {
				final ApplicationGLActivity glActivity = (ApplicationGLActivity) activity;
				if (glActivity.toolbarUID != null)
					for (int i = 0; i < glActivity.toolbarUID.length; i++) {
						String title = glActivity.toolbarTitle[i];
						if ("pi rad".equals(title)) {
							title = " rad";
						}

						final int index = i;
						// The item id is the title's hash code and the order is the toolbar index.
						MenuItem currentItem = menu.add(Menu.NONE, glActivity.toolbarTitle[i].hashCode(), index, title);
						currentItem.setEnabled(glActivity.toolbarEnabled[i]);
						MenuItemCompat.setShowAsAction(currentItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);

						if (glActivity.toolbarImageName[i] != null && glActivity.toolbarImageName[i].length() > 0) {
							String imageResourceName = glActivity.toolbarImageName[i];
							// Assumes the suffix comes last: "level.png" becomes "level", the
							// drawable resource name.
							if (imageResourceName.indexOf(".png") >= 0) {
								imageResourceName = imageResourceName.substring(0, imageResourceName.length() - 4);
							}
							int resId = activity.getResources().getIdentifier(imageResourceName, "drawable",
									activity.getPackageName());

							if (resId == 0) {
								Log.w(TAG, "couldn't resolve toolbar image named " + imageResourceName);
							} else {
								currentItem.setIcon(resId);
							}
						}
						currentItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							@Override
							public boolean onMenuItemClick(MenuItem item) {
								synchronized (mutex) {
									// The index is checked against the current array, since
									// setToolbarItems may replace it after this listener was made;
									// the observer, when set, can veto the press.
									if (glActivity.toolbarTriggered != null && glActivity.toolbarTriggered.length > index) {
										if (toolbarButtonObserver == null
												|| toolbarButtonObserver.buttonPressed(item, index)) {
											glActivity.toolbarTriggered[index]++;
											AbstractApplicationController.triggerToolbarButton(
													glActivity.toolbarUID[index], glActivity.toolbarTriggered[index]);
										}
									}
								}
								return true;
							}
						});
					}
			}
		}
		return true;
	}

	public static ToolbarBarButtonObserver toolbarButtonObserver = null;

	public static native void triggerToolbarButton(long toolbarUID, int triggered);

}
