/*
 * Holds typed references to the views of the activity_mould_control_drawbot layout that bind looks
 * up. inflate turns the resource into a View tree, and bind resolves each required id in a fixed
 * order, then either builds the object or throws, naming the first missing id. One entry is an
 * included layout: bind finds its root view and wraps it in its own IncludeBackBleBinding, so
 * callers reach its children through the include field. The root ConstraintLayout is exposed both
 * by getRoot and as clBg.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.seekbar.VerticalRangeSeekBar;

/**
 * Built only by bind through the private constructor; every field is final and refers to a view
 * found at bind time.
 */
public final class ActivityMouldControlDrawbotBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBg;

  /**
   * Typed as plain View, so any view class under guideline_l is accepted without a class-cast
   * failure.
   */
  @NonNull
  public final View guidelineL;

  /**
   * Holds the nested binding rather than the include's root view; that root is found under
   * R.id.include.
   */
  @NonNull
  public final IncludeBackBleBinding include;

  @NonNull
  public final ImageButton ivBtnDraw;

  @NonNull
  public final ImageButton ivBtnLock;

  @NonNull
  public final ImageButton ivBtnMusic;

  @NonNull
  public final ImageView ivL1;

  @NonNull
  public final ImageView ivL10;

  @NonNull
  public final ImageView ivL100;

  @NonNull
  public final ImageView ivLF;

  @NonNull
  public final ImageView ivLightA;

  @NonNull
  public final ImageView ivLightB;

  @NonNull
  public final ImageView ivR1;

  @NonNull
  public final ImageView ivR10;

  @NonNull
  public final ImageView ivR100;

  @NonNull
  public final ImageView ivRF;

  @NonNull
  public final VerticalRangeSeekBar leftVerticalSeekBar;

  @NonNull
  public final VerticalRangeSeekBar rightVerticalSeekBar;

  /**
   * Stores each argument unchanged; rootView and clBg receive the same object from bind.
   */
  private ActivityMouldControlDrawbotBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBg, @NonNull View guidelineL,
      @NonNull IncludeBackBleBinding include, @NonNull ImageButton ivBtnDraw,
      @NonNull ImageButton ivBtnLock, @NonNull ImageButton ivBtnMusic, @NonNull ImageView ivL1,
      @NonNull ImageView ivL10, @NonNull ImageView ivL100, @NonNull ImageView ivLF,
      @NonNull ImageView ivLightA, @NonNull ImageView ivLightB, @NonNull ImageView ivR1,
      @NonNull ImageView ivR10, @NonNull ImageView ivR100, @NonNull ImageView ivRF,
      @NonNull VerticalRangeSeekBar leftVerticalSeekBar,
      @NonNull VerticalRangeSeekBar rightVerticalSeekBar) {
    this.rootView = rootView;
    this.clBg = clBg;
    this.guidelineL = guidelineL;
    this.include = include;
    this.ivBtnDraw = ivBtnDraw;
    this.ivBtnLock = ivBtnLock;
    this.ivBtnMusic = ivBtnMusic;
    this.ivL1 = ivL1;
    this.ivL10 = ivL10;
    this.ivL100 = ivL100;
    this.ivLF = ivLF;
    this.ivLightA = ivLightA;
    this.ivLightB = ivLightB;
    this.ivR1 = ivR1;
    this.ivR10 = ivR10;
    this.ivR100 = ivR100;
    this.ivRF = ivRF;
    this.leftVerticalSeekBar = leftVerticalSeekBar;
    this.rightVerticalSeekBar = rightVerticalSeekBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMouldControlDrawbotBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldControlDrawbotBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so the layout's own root is returned and parent only supplies
    // layout params; attaching is done below.
    View root = inflater.inflate(R.layout.activity_mould_control_drawbot, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMouldControlDrawbotBinding bind(@NonNull View rootView) {
    // The root layout doubles as the background layout.
    ConstraintLayout clBg = (ConstraintLayout) rootView;
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // id is updated before each lookup so the code after the block can report the failed one;
      // the first missing id in this order is the one reported.
      id = R.id.guideline_l;
      View guidelineL = ViewBindings.findChildViewById(rootView, id);
      if (guidelineL == null) {
        break missingId;
      }

      id = R.id.include;
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Runs before the remaining lookups, so any exception thrown inside
      // IncludeBackBleBinding.bind appears before a missing ivBtnDraw or any later view could be
      // reported.
      IncludeBackBleBinding binding_include = IncludeBackBleBinding.bind(include);

      id = R.id.ivBtnDraw;
      ImageButton ivBtnDraw = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnDraw == null) {
        break missingId;
      }

      id = R.id.ivBtnLock;
      ImageButton ivBtnLock = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnLock == null) {
        break missingId;
      }

      id = R.id.ivBtnMusic;
      ImageButton ivBtnMusic = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnMusic == null) {
        break missingId;
      }

      id = R.id.iv_l_1;
      ImageView ivL1 = ViewBindings.findChildViewById(rootView, id);
      if (ivL1 == null) {
        break missingId;
      }

      id = R.id.iv_l_10;
      ImageView ivL10 = ViewBindings.findChildViewById(rootView, id);
      if (ivL10 == null) {
        break missingId;
      }

      id = R.id.iv_l_100;
      ImageView ivL100 = ViewBindings.findChildViewById(rootView, id);
      if (ivL100 == null) {
        break missingId;
      }

      id = R.id.iv_l_f;
      ImageView ivLF = ViewBindings.findChildViewById(rootView, id);
      if (ivLF == null) {
        break missingId;
      }

      id = R.id.ivLightA;
      ImageView ivLightA = ViewBindings.findChildViewById(rootView, id);
      if (ivLightA == null) {
        break missingId;
      }

      id = R.id.ivLightB;
      ImageView ivLightB = ViewBindings.findChildViewById(rootView, id);
      if (ivLightB == null) {
        break missingId;
      }

      id = R.id.iv_r_1;
      ImageView ivR1 = ViewBindings.findChildViewById(rootView, id);
      if (ivR1 == null) {
        break missingId;
      }

      id = R.id.iv_r_10;
      ImageView ivR10 = ViewBindings.findChildViewById(rootView, id);
      if (ivR10 == null) {
        break missingId;
      }

      id = R.id.iv_r_100;
      ImageView ivR100 = ViewBindings.findChildViewById(rootView, id);
      if (ivR100 == null) {
        break missingId;
      }

      id = R.id.iv_r_f;
      ImageView ivRF = ViewBindings.findChildViewById(rootView, id);
      if (ivRF == null) {
        break missingId;
      }

      // Both seek bars share one class, and only their ids tell them apart, so swapping the ids in
      // the layout would still bind without error.
      id = R.id.leftVerticalSeekBar;
      VerticalRangeSeekBar leftVerticalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (leftVerticalSeekBar == null) {
        break missingId;
      }

      id = R.id.rightVerticalSeekBar;
      VerticalRangeSeekBar rightVerticalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rightVerticalSeekBar == null) {
        break missingId;
      }

      // Passes rootView as both the root and clBg, and passes the nested binding in place of the
      // raw include view.
      return new ActivityMouldControlDrawbotBinding((ConstraintLayout) rootView, clBg, guidelineL,
          binding_include, ivBtnDraw, ivBtnLock, ivBtnMusic, ivL1, ivL10, ivL100, ivLF, ivLightA,
          ivLightB, ivR1, ivR10, ivR100, ivRF, leftVerticalSeekBar, rightVerticalSeekBar);
    }
    // Reached only after a break; converts the failing id to its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
