/*
 * Holds typed references to the views of the activity_mould_control_claas layout that bind looks
 * up, so callers reach them as fields instead of searching the view tree. Both inflate overloads
 * turn the layout resource into a View tree and pass its root to bind. bind resolves each id in a
 * fixed order and then either builds the object in one constructor call or throws, naming the
 * first id it could not find. Once built, the instance only hands out these same references.
 * getRoot returns the top ConstraintLayout, which is also exposed as clBg.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.feature.batterbox.view.claas.ClaasSpeedImageView;
import com.ixtania.syrobot.feature.batterbox.view.claas.ClaasSteeringImageView;
import com.ixtania.syrobot.widget.rockerview.VerticalSlideToggleView;
import com.ixtania.syrobot.widget.rockerview.VerticalSlideView;

/**
 * Instances come only from bind, since the constructor is private; every field is final and set
 * once from a view that bind actually found, which is why all of them can be marked non-null.
 */
public final class ActivityMouldControlClaasBinding implements ViewBinding {
  /**
   * Top of the inflated tree, returned by getRoot; it is the same object that clBg holds.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout clBg;

  @NonNull
  public final ImageView claasBgCenter;

  /**
   * The guidelines are bound like any other view, so removing either one from the layout makes
   * bind throw.
   */
  @NonNull
  public final Guideline glCenterH;

  @NonNull
  public final Guideline glCenterV;

  @NonNull
  public final ImageView ivClaasDashboardCenter;

  @NonNull
  public final ImageView ivClaasDashboardLeft;

  @NonNull
  public final ImageView ivClaasDashboardRight;

  @NonNull
  public final ImageView ivClaasFunctionBackStatus;

  @NonNull
  public final ImageView ivClaasFunctionCubeStatus;

  @NonNull
  public final ImageView ivClaasFunctionFrontStatus;

  @NonNull
  public final ImageView ivClaasFunctionRotateStatus;

  @NonNull
  public final ImageView ivClaasFunctionStatus;

  @NonNull
  public final ImageView ivClaasFunctionTopStatus;

  @NonNull
  public final ImageView ivClaasLogoCenter;

  @NonNull
  public final ImageView ivClaasSliderStatusBottom;

  @NonNull
  public final ImageView ivClaasSliderStatusTop;

  /**
   * These two fields use their own view classes rather than ImageView, so the layout must declare
   * exactly these classes under their ids.
   */
  @NonNull
  public final ClaasSpeedImageView ivClaasSpeed;

  @NonNull
  public final ClaasSteeringImageView ivClaasSteeringWheel;

  @NonNull
  public final ImageView ivJcbpBack;

  @NonNull
  public final ImageView ivJcbpBatteryA;

  @NonNull
  public final ImageView ivJcbpBatteryB;

  @NonNull
  public final ImageButton ivJcbpVoice;

  /**
   * The left and right slide controls have different classes, so swapping them in the layout would
   * break bind even though both ids would still be present.
   */
  @NonNull
  public final VerticalSlideToggleView leftVsView;

  @NonNull
  public final VerticalSlideView rightVsView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  /**
   * Stores each argument unchanged. bind is the only caller, and it passes the root view twice:
   * once as rootView and once as clBg.
   */
  private ActivityMouldControlClaasBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBg, @NonNull ImageView claasBgCenter,
      @NonNull Guideline glCenterH, @NonNull Guideline glCenterV,
      @NonNull ImageView ivClaasDashboardCenter, @NonNull ImageView ivClaasDashboardLeft,
      @NonNull ImageView ivClaasDashboardRight, @NonNull ImageView ivClaasFunctionBackStatus,
      @NonNull ImageView ivClaasFunctionCubeStatus, @NonNull ImageView ivClaasFunctionFrontStatus,
      @NonNull ImageView ivClaasFunctionRotateStatus, @NonNull ImageView ivClaasFunctionStatus,
      @NonNull ImageView ivClaasFunctionTopStatus, @NonNull ImageView ivClaasLogoCenter,
      @NonNull ImageView ivClaasSliderStatusBottom, @NonNull ImageView ivClaasSliderStatusTop,
      @NonNull ClaasSpeedImageView ivClaasSpeed,
      @NonNull ClaasSteeringImageView ivClaasSteeringWheel, @NonNull ImageView ivJcbpBack,
      @NonNull ImageView ivJcbpBatteryA, @NonNull ImageView ivJcbpBatteryB,
      @NonNull ImageButton ivJcbpVoice, @NonNull VerticalSlideToggleView leftVsView,
      @NonNull VerticalSlideView rightVsView, @NonNull TextView textView,
      @NonNull TextView textView2) {
    this.rootView = rootView;
    this.clBg = clBg;
    this.claasBgCenter = claasBgCenter;
    this.glCenterH = glCenterH;
    this.glCenterV = glCenterV;
    this.ivClaasDashboardCenter = ivClaasDashboardCenter;
    this.ivClaasDashboardLeft = ivClaasDashboardLeft;
    this.ivClaasDashboardRight = ivClaasDashboardRight;
    this.ivClaasFunctionBackStatus = ivClaasFunctionBackStatus;
    this.ivClaasFunctionCubeStatus = ivClaasFunctionCubeStatus;
    this.ivClaasFunctionFrontStatus = ivClaasFunctionFrontStatus;
    this.ivClaasFunctionRotateStatus = ivClaasFunctionRotateStatus;
    this.ivClaasFunctionStatus = ivClaasFunctionStatus;
    this.ivClaasFunctionTopStatus = ivClaasFunctionTopStatus;
    this.ivClaasLogoCenter = ivClaasLogoCenter;
    this.ivClaasSliderStatusBottom = ivClaasSliderStatusBottom;
    this.ivClaasSliderStatusTop = ivClaasSliderStatusTop;
    this.ivClaasSpeed = ivClaasSpeed;
    this.ivClaasSteeringWheel = ivClaasSteeringWheel;
    this.ivJcbpBack = ivJcbpBack;
    this.ivJcbpBatteryA = ivJcbpBatteryA;
    this.ivJcbpBatteryB = ivJcbpBatteryB;
    this.ivJcbpVoice = ivJcbpVoice;
    this.leftVsView = leftVsView;
    this.rightVsView = rightVsView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Required by ViewBinding; returns the view that was passed to bind, not a copy.
    return rootView;
  }

  @NonNull
  public static ActivityMouldControlClaasBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached to anything.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldControlClaasBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false for attachToRoot, so parent only supplies layout params; with true,
    // inflate would return parent instead of the layout's own root, and bind needs the layout's
    // own root.
    View root = inflater.inflate(R.layout.activity_mould_control_claas, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly and a null parent throws NullPointerException here.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so if a view is missing, the root has already been added to
    // parent when the exception is thrown.
    return bind(root);
  }

  /**
   * Throws ClassCastException if rootView is not a ConstraintLayout, and NullPointerException for
   * the first required id, in lookup order, that is not found beneath it.
   */
  @NonNull
  public static ActivityMouldControlClaasBinding bind(@NonNull View rootView) {
    // The root layout doubles as the background layout.
    ConstraintLayout clBg = (ConstraintLayout) rootView;
    // Set before every lookup, so that when the block is left early it still holds the id of the
    // view that was missing.
    int id;
    // Leaving this block means the view with the current id is missing.
    missingId: {
      // Lookups run in a fixed order and stop at the first miss; for example, if both
      // claas_bg_center and textView2 are absent, only claas_bg_center is reported.
      id = R.id.claas_bg_center;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null instead of throwing when no view matches.
      ImageView claasBgCenter = ViewBindings.findChildViewById(rootView, id);
      if (claasBgCenter == null) {
        break missingId;
      }

      id = R.id.gl_center_h;
      Guideline glCenterH = ViewBindings.findChildViewById(rootView, id);
      if (glCenterH == null) {
        break missingId;
      }

      id = R.id.gl_center_v;
      Guideline glCenterV = ViewBindings.findChildViewById(rootView, id);
      if (glCenterV == null) {
        break missingId;
      }

      id = R.id.iv_claas_dashboard_center;
      ImageView ivClaasDashboardCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasDashboardCenter == null) {
        break missingId;
      }

      id = R.id.iv_claas_dashboard_left;
      ImageView ivClaasDashboardLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasDashboardLeft == null) {
        break missingId;
      }

      id = R.id.iv_claas_dashboard_right;
      ImageView ivClaasDashboardRight = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasDashboardRight == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_back_status;
      ImageView ivClaasFunctionBackStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionBackStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_cube_status;
      ImageView ivClaasFunctionCubeStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionCubeStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_front_status;
      ImageView ivClaasFunctionFrontStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionFrontStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_rotate_status;
      ImageView ivClaasFunctionRotateStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionRotateStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_status;
      ImageView ivClaasFunctionStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_function_top_status;
      ImageView ivClaasFunctionTopStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasFunctionTopStatus == null) {
        break missingId;
      }

      id = R.id.iv_claas_logo_center;
      ImageView ivClaasLogoCenter = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasLogoCenter == null) {
        break missingId;
      }

      id = R.id.iv_claas_slider_status_bottom;
      ImageView ivClaasSliderStatusBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasSliderStatusBottom == null) {
        break missingId;
      }

      id = R.id.iv_claas_slider_status_top;
      ImageView ivClaasSliderStatusTop = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasSliderStatusTop == null) {
        break missingId;
      }

      // The generic return value is cast to the declared type on assignment, so a view of another
      // class under this id throws ClassCastException here rather than the missing-id error.
      id = R.id.iv_claas_speed;
      ClaasSpeedImageView ivClaasSpeed = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasSpeed == null) {
        break missingId;
      }

      id = R.id.iv_claas_steering_wheel;
      ClaasSteeringImageView ivClaasSteeringWheel = ViewBindings.findChildViewById(rootView, id);
      if (ivClaasSteeringWheel == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_back;
      ImageView ivJcbpBack = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpBack == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_battery_a;
      ImageView ivJcbpBatteryA = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpBatteryA == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_battery_b;
      ImageView ivJcbpBatteryB = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpBatteryB == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_voice;
      ImageButton ivJcbpVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpVoice == null) {
        break missingId;
      }

      id = R.id.left_vs_view;
      VerticalSlideToggleView leftVsView = ViewBindings.findChildViewById(rootView, id);
      if (leftVsView == null) {
        break missingId;
      }

      id = R.id.right_vs_view;
      VerticalSlideView rightVsView = ViewBindings.findChildViewById(rootView, id);
      if (rightVsView == null) {
        break missingId;
      }

      // These are the last two lookups; reaching the return below means all 25 ids were found.
      id = R.id.textView;
      TextView textView = ViewBindings.findChildViewById(rootView, id);
      if (textView == null) {
        break missingId;
      }

      id = R.id.textView2;
      TextView textView2 = ViewBindings.findChildViewById(rootView, id);
      if (textView2 == null) {
        break missingId;
      }

      // Casts rootView again for the root field; clBg is the same object already cast above, so
      // both fields hold one reference.
      return new ActivityMouldControlClaasBinding((ConstraintLayout) rootView, clBg,
          claasBgCenter, glCenterH, glCenterV, ivClaasDashboardCenter, ivClaasDashboardLeft,
          ivClaasDashboardRight, ivClaasFunctionBackStatus, ivClaasFunctionCubeStatus,
          ivClaasFunctionFrontStatus, ivClaasFunctionRotateStatus, ivClaasFunctionStatus,
          ivClaasFunctionTopStatus, ivClaasLogoCenter, ivClaasSliderStatusBottom,
          ivClaasSliderStatusTop, ivClaasSpeed, ivClaasSteeringWheel, ivJcbpBack, ivJcbpBatteryA,
          ivJcbpBatteryB, ivJcbpVoice, leftVsView, rightVsView, textView, textView2);
    }
    // Reached only through a break. getResourceName turns the int id into its full resource name,
    // so the message names the view instead of showing a number.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name, in the form package:id/entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
