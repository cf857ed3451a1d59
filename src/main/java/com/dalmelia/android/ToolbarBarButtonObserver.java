/*
 * Callback for a toolbar button press, given its menu item and an id.
 */
package com.dalmelia.android;

import android.view.MenuItem;

public interface ToolbarBarButtonObserver {

  public boolean buttonPressed(MenuItem menuItem, int id);
}
