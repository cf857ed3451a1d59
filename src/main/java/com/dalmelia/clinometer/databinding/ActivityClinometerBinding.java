/*
 * Binds the activity_clinometer layout: inflate inflates the layout, optionally attaches it to a
 * parent and passes the root to bind. bind looks up the ad view and the frame layout by ID and
 * wraps them together with the root, which is cast to LinearLayout.
 */
package com.dalmelia.clinometer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.ads.AdView;
import com.dalmelia.clinometer.R;

public final class ActivityClinometerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final AdView ad;

  @NonNull
  public final FrameLayout frameLayout;

  private ActivityClinometerBinding(@NonNull LinearLayout rootView, @NonNull AdView ad,
      @NonNull FrameLayout frameLayout) {
    this.rootView = rootView;
    this.ad = ad;
    this.frameLayout = frameLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityClinometerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityClinometerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and then added by hand, so bind always gets the layout
    // root and not the parent; when attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_clinometer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityClinometerBinding bind(@NonNull View rootView) {
    // Looks up each required child view; the first one missing is reported by its ID.
    int id;
    missingId: {
      id = R.id.ad;
      AdView ad = ViewBindings.findChildViewById(rootView, id);
      if (ad == null) {
        break missingId;
      }

      id = R.id.frameLayout;
      FrameLayout frameLayout = ViewBindings.findChildViewById(rootView, id);
      if (frameLayout == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new ActivityClinometerBinding((LinearLayout) rootView, ad, frameLayout);
    }
    // id still holds the ID of the lookup that failed, so the message names the first missing
    // view, for example the frame layout when the ad view was found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
