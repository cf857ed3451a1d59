/*
 * Tells AndroidApplication to drop a cached preference whenever a key of 1 to 16 lowercase hex
 * digits changes, turning the key back into its 64-bit number.
 */
package com.dalmelia.android;

import android.content.SharedPreferences;

public class ApplicationSharedPreferencesUpdateListener implements SharedPreferences.OnSharedPreferenceChangeListener {

  // preferences shared with the engine are stored under Long.toHexString(uuid)
  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // parseUnsignedLong accepts all 16 digits: key "ffffffffffffffff" gives -1, which parseLong
    // would reject. Any other key is ignored.
    if (key != null && key.matches("[0-9a-f]{1,16}")) {
      AndroidApplication.invalidatePreference(Long.parseUnsignedLong(key, 16));
    }
  }
}
