/*
 * Overlays a pair of fullscreen toggle buttons and a black fade view on a view group that a
 * subclass supplies, and switches the window's system UI flags between immersive fullscreen and
 * the flags saved before entering it. A subclass calls addFullscreenButtons once with that group,
 * and reAddFullscreenButtons builds the overlay from it. On tablets, lockOrientation pins the
 * requested orientation and then rebuilds the overlay. Clicks either store the hide-buttons
 * preference or run toggleFullscreen. Each system UI visibility change goes through
 * updateButtonState, which keeps button visibility, alpha and the preference in step with the
 * current mode.
 */
package com.dalmelia.clinometer.common;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalmelia.android.AndroidApplication;
import com.dalmelia.android.ApplicationARActivity;
import com.dalmelia.clinometer.R;

public class ClinometerCommonActivity extends ApplicationARActivity {
    /**
     * Instance field holding this class's fully qualified name, so subclasses still log under this
     * name.
     */
    public final String TAG = ClinometerCommonActivity.class.getName();
    View toggleOverlayView;
    ImageButton fullButton;
    ImageButton normalButton;
    /**
     * Preference key for a boolean that, while fullscreen, hides the full button and dims the
     * normal button; updateButtonState resets it to false whenever it finds normal mode.
     */
    public static final long PREF_HIDE_BUTTONS = -6680169532109272524L;
    /**
     * Set only by addFullscreenButtons and reused by every rebuild; it must be set before
     * reAddFullscreenButtons runs, or the addView call throws a NullPointerException.
     */
    ViewGroup toggleFullButtonParent;
    /**
     * Holds both buttons and the overlay, and is kept so that the next rebuild can first remove
     * the old copy from the parent.
     */
    RelativeLayout toggleFullButtonLayout;
    /**
     * System UI flags captured just before entering fullscreen and restored by setToNormalScreen;
     * the value is 0 until the first switch to fullscreen.
     */
    private int regularVisibility;

    public ClinometerCommonActivity() {
        super(1);
    }

    protected void lockOrientation() {
        // On tablets, lock to the current orientation after a delay and rebuild the buttons.
        if (AndroidApplication.isTablet) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    // The pair of display rotation and configuration orientation picks one of four
                    // requested orientations; for example, rotation 180 with a landscape
                    // configuration pins reverse landscape, and an orientation that matches
                    // neither case leaves the request unchanged.
                    int rotation = AndroidApplication.defaultDisplay.getRotation();
                    switch (rotation) {
                        case Surface.ROTATION_0:
                            switch (getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    break;
                            }
                            break;
                        case Surface.ROTATION_90:
                            switch (getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    // At rotation 90 in landscape, a device reporting this
                                    // manufacturer string gets reverse landscape and any other
                                    // device gets plain landscape; rotation 270 uses the opposite
                                    // pair.
                                    if (Build.MANUFACTURER.equals("Amazon")) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    }
                                    break;
                            }
                            break;
                        case Surface.ROTATION_180:
                            switch (getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                    break;
                            }
                            break;
                        case Surface.ROTATION_270:
                            switch (getResources().getConfiguration().orientation) {
                                case Configuration.ORIENTATION_PORTRAIT:
                                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                                    break;
                                case Configuration.ORIENTATION_LANDSCAPE:
                                    if (Build.MANUFACTURER.equals("Amazon")) {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    } else {
                                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                                    }
                                    break;
                            }
                            break;
                    }
                    // Rebuilding after the request lets the landscape-tablet placement rules in
                    // reAddFullscreenButtons be evaluated again.
                    reAddFullscreenButtons();
                }
            }, 1000);
        }
    }

    /**
     * toggleFullscreen calls this only when isFullscreen is false, so the flags saved here
     * describe the non-fullscreen state that setToNormalScreen restores.
     */
    private void setToFullScreen() {
        View decorView = getWindow().getDecorView();
        regularVisibility = decorView.getSystemUiVisibility();
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

    private void setToNormalScreen() {
        getWindow().getDecorView().setSystemUiVisibility(regularVisibility);
    }

    /**
     * Either the fullscreen flag or the low-profile flag counts, so a window that only dims its
     * bars is also treated as fullscreen.
     */
    private boolean isFullscreen() {
        return (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0
                || (getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0;
    }

    /**
     * The overlay turns opaque at once, the mode flips after 200 ms, and the fade is scheduled 500
     * ms after that, running for 500 ms. Measured from the click, the flags change at about 200 ms
     * and the overlay fades from about 700 ms to 1200 ms, so the switch happens behind a black
     * screen.
     */
    private void toggleFullscreen() {
        Log.d(TAG, "toggleFullscreen");
        toggleOverlayView.setAlpha(1);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isFullscreen()) {
                    setToFullScreen();
                } else {
                    setToNormalScreen();
                }

                Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
                fadeOutAnimation.setDuration(500);
                fadeOutAnimation.setStartTime(AnimationUtils.currentAnimationTimeMillis() + 500);
                fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The animation does not change the view's own alpha, so without this line
                        // the overlay would return to the alpha of 1 set before the delay.
                        toggleOverlayView.setAlpha(0);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                toggleOverlayView.startAnimation(fadeOutAnimation);
            }
        }, 200);
    }

    /**
     * In fullscreen, the preference chooses between a hidden full button with a half-transparent
     * normal button, and both buttons at full opacity. The normal button is made visible unless
     * the manufacturer string matches, in which case its visibility is left as it was. In normal
     * mode, only the full button shows, the saved flags are reapplied and the preference is
     * cleared, so the hidden state never carries over to the next fullscreen session.
     */
    private void updateButtonState() {
        if (isFullscreen()) {
            if (AndroidApplication.getPreference(PREF_HIDE_BUTTONS, false)) {
                fullButton.setVisibility(View.INVISIBLE);
                normalButton.setAlpha(0.5f);
            } else {
                fullButton.setVisibility(View.VISIBLE);
                normalButton.setAlpha(1);
            }
            if (!Build.MANUFACTURER.equals("Amazon")) {
                normalButton.setVisibility(View.VISIBLE);
            }
        } else {
            fullButton.setVisibility(View.VISIBLE);
            normalButton.setVisibility(View.INVISIBLE);
            setToNormalScreen();
            AndroidApplication.setPreference(PREF_HIDE_BUTTONS, false);
            normalButton.setAlpha(1);
        }
    }

    private void reAddFullscreenButtons() {
        // Removing the previous container means repeated rebuilds from lockOrientation leave only
        // one copy in the parent.
        if (toggleFullButtonLayout != null) {
            toggleFullButtonParent.removeView(toggleFullButtonLayout);
        }

        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // Setting the listener on each rebuild replaces the one on the decor view, so only one
        // updateButtonState callback is registered.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                updateButtonState();
            }
        });

        // Add fullscreen toggle buttons overlay.
        toggleFullButtonLayout = new RelativeLayout(this);
        toggleFullButtonParent.addView(toggleFullButtonLayout);

        fullButton = new ImageButton(this);
        fullButton.setBackgroundColor(Color.TRANSPARENT);
        // A click in fullscreen while the buttons are shown only sets the hide preference; any
        // other click clears the preference and toggles the mode. While hidden, this button is
        // INVISIBLE and so receives no clicks.
        fullButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFullscreen() && !AndroidApplication.getPreference(PREF_HIDE_BUTTONS, false)) {
                    AndroidApplication.setPreference(PREF_HIDE_BUTTONS, true);
                    updateButtonState();
                } else {
                    AndroidApplication.setPreference(PREF_HIDE_BUTTONS, false);
                    toggleFullscreen();
                }
            }
        });
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        fullButton.setImageResource(R.drawable.up);
        fullButton.setContentDescription("Full screen");
        // The full button has extra bottom padding and the normal button has extra top padding,
        // mirroring each other around the same image.
        fullButton.setPadding(25, -7, 25, 57);
        // On landscape tablets, both buttons are rotated -90 degrees and placed at the left and
        // right edges, centred vertically; otherwise they sit at the top and bottom edges, centred
        // horizontally.
        if (AndroidApplication.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullButton.setRotation(-90);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        }
        toggleFullButtonLayout.addView(fullButton, layoutParams);

        normalButton = new ImageButton(this);
        normalButton.setBackgroundColor(Color.TRANSPARENT);
        normalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is cleared on every click, and the mode toggles only when in
                // fullscreen, so a click in normal mode changes nothing visible.
                AndroidApplication.setPreference(PREF_HIDE_BUTTONS, false);
                if (isFullscreen()) {
                    AndroidApplication.setPreference(PREF_HIDE_BUTTONS, false);
                    toggleFullscreen();
                }
            }
        });
        layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        normalButton.setImageResource(R.drawable.up);
        normalButton.setContentDescription("Normal screen");
        normalButton.setPadding(25, 57, 25, -7);
        if (AndroidApplication.isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            normalButton.setRotation(-90);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        } else {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        toggleFullButtonLayout.addView(normalButton, layoutParams);

        // Added last, so it draws over both buttons; starting at alpha 0 keeps it unseen until
        // toggleFullscreen shows it.
        toggleOverlayView = new View(this);
        toggleOverlayView.setBackgroundColor(Color.BLACK);
        toggleOverlayView.setAlpha(0);
        toggleFullButtonLayout.addView(toggleOverlayView);

        // Applies the current mode and preference to the new buttons at once, without waiting for
        // a visibility change.
        updateButtonState();
    }

    protected void addFullscreenButtons(ViewGroup viewGroup) {
        // Stores the parent that every later rebuild reuses, then builds the buttons for the first
        // time.
        toggleFullButtonParent = viewGroup;
        reAddFullscreenButtons();
    }
}
