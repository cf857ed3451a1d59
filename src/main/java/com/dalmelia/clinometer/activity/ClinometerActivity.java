/*
 * Sets up a measuring screen on the shared clinometer base activity and reacts to preference
 * changes while it exists. onCreate forces the dark theme, resets one stored flag and registers
 * this activity as a preference listener, which onDestroy removes again. Each listened key maps to
 * one reaction: recheck camera mode, recreate the activity, rebuild the navigation menu, pause or
 * restart the camera preview, or open the purchase screen. Camera mode is rechecked on every
 * resume, and it runs a permission flow whose three flags live only as long as this activity
 * instance.
 */
package com.dalmelia.clinometer.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dalmelia.ApplicationController;
import com.dalmelia.android.AndroidApplication;
import com.dalmelia.clinometer.common.ClinometerCommonActivity;

public class ClinometerActivity extends ClinometerCommonActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final String TAG = ClinometerActivity.class.getName();

    public static final long PREF_SWAP_XY = -3841700192662854102L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        // Set before super.onCreate so the dark mode is already in force when the base activity
        // builds its views.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        super.onCreate(savedInstanceState);

        // Written on every creation, so this flag starts out false whatever a previous session
        // left in it.
        AndroidApplication.setPreference(PREF_SWAP_XY, false);

        // Matched by the unregister call in onDestroy; while registered, onSharedPreferenceChanged
        // runs for every preference write.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
        super.addFullscreenButtons((ViewGroup) findViewById(android.R.id.content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onStart() {
        // Tablets may rotate freely and phones stay portrait; this is requested before
        // super.onStart, and lockOrientation runs only after it.
        if (AndroidApplication.isTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d(TAG, "onStart");
        super.onStart();
        super.lockOrientation();
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        // Rechecked on each resume, so a camera permission granted in system settings while paused
        // takes effect on return.
        updateCameraMode();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Keys that match none of these branches are ignored.
        if (key.equals("febcc570a8baf4fd")) {
            updateCameraMode();
        } else if (key.equals("809d2fe36e9e21f9")) {
            recreate();
        } else if (key.equals("92e89cdcf139a5c8")) {
            ApplicationController.rebuildNavigationMenu(this);
        } else if (key.equals("f0ffd70b3fcb17a9")) {
            // Reads the new value: true stops the camera preview and false restarts it, and both
            // are skipped while no camera is open.
            boolean pause = sharedPreferences.getBoolean(key, false);
            if (pause) {
                Log.d(TAG, "camera pause");
                if (previewViewGroup.camera != null)
                    previewViewGroup.camera.stopPreview();
            } else {
                Log.d(TAG, "camera start");
                if (previewViewGroup.camera != null)
                    previewViewGroup.camera.startPreview();
            }
        } else if (key.equals("9c6a27ea1444e730")) {
            // This key and the next both open the same offer screen.
            Log.d(TAG, "show purchase options for camera");
            startActivity(new Intent(this, OfferPurchasesActivity.class));
        } else if (key.equals("e679025f25f4cc30")) {
            Log.d(TAG, "show purchase options for relative angle");
            startActivity(new Intent(this, OfferPurchasesActivity.class));
        }
    }

    private void updateCameraMode() {
        // A missing preference falls back to "-1", and only the value "3" counts as camera mode;
        // any other value turns augmented mode off.
        String mode = AndroidApplication.getPreference(-90980804796418819L, "-1");
        boolean isCamera = "3".equals(mode);
        Log.d(TAG, "camera mode is " + isCamera);
        if (isCamera) {
            checkCameraPermission();
        } else {
            setAugmentedMode(false);
        }
    }

    /**
     * alreadyAskedForPermission limits the system request to once per activity instance, and
     * permissionDeniedForever switches the later toast to the one that points at settings.
     */
    private boolean isCameraPermissionGranted = false;
    private boolean permissionDeniedForever = false;
    private boolean alreadyAskedForPermission = false;
    /**
     * Matched in onRequestPermissionsResult so that results for other request codes go to the
     * superclass.
     */
    private static final int REQUEST_CAMERA_PERMISSION = 200;

    /**
     * While the permission is missing, each call shows a toast or sends at most one request, and
     * augmented mode is not turned on.
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) !=
                PackageManager.PERMISSION_GRANTED) {
            if (permissionDeniedForever) {
                // User has denied permission permanently, show a message
                Toast.makeText(this, "Camera permission is required. Please enable it in settings.", Toast.LENGTH_LONG).show();
            } else if (!alreadyAskedForPermission){
                // Request the permission once
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
                alreadyAskedForPermission = true;
            } else {
                // Permission not granted, but we've asked for it already. Just show a message
                Toast.makeText(this, "Camera permission is required for augmented reality features.", Toast.LENGTH_LONG).show();
            }
        } else {
            // The granted path clears the denied flag, so an earlier denial that was later
            // reversed in settings stops showing the settings toast.
            isCameraPermissionGranted = true;
            permissionDeniedForever = false;
            setAugmentedMode(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // If request is cancelled, the result arrays are empty
            isCameraPermissionGranted = (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            if (isCameraPermissionGranted) {
                permissionDeniedForever = false;
                setAugmentedMode(true);
            } else {
                // Once a denial has been made, a false result here is read as a lasting refusal,
                // so later checks show the message that points to settings.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
                        android.Manifest.permission.CAMERA)) {
                    permissionDeniedForever = true;
                }
                Toast.makeText(this, "Camera permission is required for augmented reality features.", Toast.LENGTH_LONG).show();
                setAugmentedMode(false);
            }
        } else {
            // Results for other request codes are passed to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
