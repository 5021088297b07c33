/*
 * Provides typed fields for the splash_screen_activity layout: a background ImageView, two
 * Guidelines, two further ImageViews and the ConstraintLayout root. inflate builds the tree, and
 * bind looks up five children by id in order. It stops at the first absent one and throws a
 * NullPointerException with its resource name. The root is stored twice, as rootView and as
 * mainCl, so both refer to the same ConstraintLayout.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class SplashScreenActivityBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView bgView;

  @NonNull
  public final Guideline guideline3;

  @NonNull
  public final Guideline guideline4;

  @NonNull
  public final ImageView ivCada;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ConstraintLayout mainCl;

  private SplashScreenActivityBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView bgView, @NonNull Guideline guideline3, @NonNull Guideline guideline4,
      @NonNull ImageView ivCada, @NonNull ImageView ivLogo, @NonNull ConstraintLayout mainCl) {
    this.rootView = rootView;
    this.bgView = bgView;
    this.guideline3 = guideline3;
    this.guideline4 = guideline4;
    this.ivCada = ivCada;
    this.ivLogo = ivLogo;
    this.mainCl = mainCl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SplashScreenActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SplashScreenActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false keeps the return value as the layout root, so bind can
    // cast it. Attaching is then done by addView only when requested.
    View root = inflater.inflate(R.layout.splash_screen_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SplashScreenActivityBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.bg_view;
      ImageView bgView = ViewBindings.findChildViewById(rootView, id);
      if (bgView == null) {
        break missingId;
      }

      // Guidelines are Views in the hierarchy, so they are found and null-checked like the image
      // views.
      id = R.id.guideline3;
      Guideline guideline3 = ViewBindings.findChildViewById(rootView, id);
      if (guideline3 == null) {
        break missingId;
      }

      id = R.id.guideline4;
      Guideline guideline4 = ViewBindings.findChildViewById(rootView, id);
      if (guideline4 == null) {
        break missingId;
      }

      id = R.id.ivCada;
      ImageView ivCada = ViewBindings.findChildViewById(rootView, id);
      if (ivCada == null) {
        break missingId;
      }

      id = R.id.ivLogo;
      ImageView ivLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivLogo == null) {
        break missingId;
      }

      // mainCl is the root itself, which findChildViewById would not return because it searches
      // only below the root. It is taken by cast instead, so a root that is not a ConstraintLayout
      // throws ClassCastException.
      ConstraintLayout mainCl = (ConstraintLayout) rootView;

      return new SplashScreenActivityBinding((ConstraintLayout) rootView, bgView, guideline3,
          guideline4, ivCada, ivLogo, mainCl);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
