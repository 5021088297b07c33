/*
 * Holds typed references to the views of the activity_mould_control_jcbp layout: a
 * ConstraintLayout root with three JcbpDashboardView gauges, two SquareRockerView and two
 * VerticalSlideView controls, a HorizonSlideView, seven image views, an image button, two text
 * views and a guideline. Callers get an instance from inflate, which builds the layout and then
 * calls bind, or from bind directly on a view that already holds this layout. bind looks up every
 * child by id in a fixed order and only then calls the private constructor, so a returned binding
 * never has a null field. The fields are final and do not change after construction.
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
import com.ixtania.syrobot.widget.JcbpDashboardView;
import com.ixtania.syrobot.widget.rockerview.HorizonSlideView;
import com.ixtania.syrobot.widget.rockerview.SquareRockerView;
import com.ixtania.syrobot.widget.rockerview.VerticalSlideView;

/**
 * Implements ViewBinding so generic code can reach the layout root through getRoot.
 */
public final class ActivityMouldControlJcbpBinding implements ViewBinding {
  /**
   * The inflated layout root, handed back by getRoot. bind casts it to ConstraintLayout, so a root
   * of any other type fails there with ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Not a child lookup: bind assigns the root itself to this field, so clBg and getRoot() are the
   * same object.
   */
  @NonNull
  public final ConstraintLayout clBg;

  @NonNull
  public final JcbpDashboardView dashboardView;

  @NonNull
  public final JcbpDashboardView dashboardViewLeft;

  @NonNull
  public final JcbpDashboardView dashboardViewRight;

  /**
   * A Guideline only positions other children inside the ConstraintLayout, but bind still requires
   * it, so removing it from the layout makes bind fail.
   */
  @NonNull
  public final Guideline glCenterH;

  @NonNull
  public final HorizonSlideView hsLock;

  @NonNull
  public final ImageView ivJcbpBack;

  @NonNull
  public final ImageView ivJcbpBatteryA;

  @NonNull
  public final ImageView ivJcbpBatteryB;

  @NonNull
  public final ImageView ivJcbpLogo;

  @NonNull
  public final ImageView ivJcbpName;

  @NonNull
  public final ImageButton ivJcbpVoice;

  @NonNull
  public final ImageView ivLeftBg;

  @NonNull
  public final ImageView ivRightBg;

  @NonNull
  public final SquareRockerView leftRockView;

  @NonNull
  public final VerticalSlideView leftVsView;

  @NonNull
  public final SquareRockerView rightRockView;

  @NonNull
  public final VerticalSlideView rightVsView;

  @NonNull
  public final TextView textView;

  @NonNull
  public final TextView textView2;

  /**
   * Private, so bind is the only place that creates instances, and it does so only after every
   * argument has been found in the layout.
   */
  private ActivityMouldControlJcbpBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBg, @NonNull JcbpDashboardView dashboardView,
      @NonNull JcbpDashboardView dashboardViewLeft, @NonNull JcbpDashboardView dashboardViewRight,
      @NonNull Guideline glCenterH, @NonNull HorizonSlideView hsLock, @NonNull ImageView ivJcbpBack,
      @NonNull ImageView ivJcbpBatteryA, @NonNull ImageView ivJcbpBatteryB,
      @NonNull ImageView ivJcbpLogo, @NonNull ImageView ivJcbpName,
      @NonNull ImageButton ivJcbpVoice, @NonNull ImageView ivLeftBg, @NonNull ImageView ivRightBg,
      @NonNull SquareRockerView leftRockView, @NonNull VerticalSlideView leftVsView,
      @NonNull SquareRockerView rightRockView, @NonNull VerticalSlideView rightVsView,
      @NonNull TextView textView, @NonNull TextView textView2) {
    this.rootView = rootView;
    this.clBg = clBg;
    this.dashboardView = dashboardView;
    this.dashboardViewLeft = dashboardViewLeft;
    this.dashboardViewRight = dashboardViewRight;
    this.glCenterH = glCenterH;
    this.hsLock = hsLock;
    this.ivJcbpBack = ivJcbpBack;
    this.ivJcbpBatteryA = ivJcbpBatteryA;
    this.ivJcbpBatteryB = ivJcbpBatteryB;
    this.ivJcbpLogo = ivJcbpLogo;
    this.ivJcbpName = ivJcbpName;
    this.ivJcbpVoice = ivJcbpVoice;
    this.ivLeftBg = ivLeftBg;
    this.ivRightBg = ivRightBg;
    this.leftRockView = leftRockView;
    this.leftVsView = leftVsView;
    this.rightRockView = rightRockView;
    this.rightVsView = rightVsView;
    this.textView = textView;
    this.textView2 = textView2;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMouldControlJcbpBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a parent and is not attached; the
    // caller must attach getRoot() itself, for example through setContentView.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldControlJcbpBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, the inflater still uses parent to build layout params from the
    // root's layout_ attributes. The view is attached only in the next step, so bind sees the same
    // root whether or not it is attached.
    View root = inflater.inflate(R.layout.activity_mould_control_jcbp, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMouldControlJcbpBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The root is cast before any lookup. A root that is not a ConstraintLayout therefore throws
      // ClassCastException instead of the missing-view message below.
      ConstraintLayout clBg = (ConstraintLayout) rootView;

      // Each lookup searches the root's descendants for the id, and the generic result is cast to
      // the declared type. A view with the right id but a different class throws
      // ClassCastException.
      id = R.id.dashboardView;
      JcbpDashboardView dashboardView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardView == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first null. If dashboardView is found but
      // dashboardView_left is not, id is left at R.id.dashboardView_left and only that name is
      // reported.
      id = R.id.dashboardView_left;
      JcbpDashboardView dashboardViewLeft = ViewBindings.findChildViewById(rootView, id);
      if (dashboardViewLeft == null) {
        break missingId;
      }

      id = R.id.dashboardView_right;
      JcbpDashboardView dashboardViewRight = ViewBindings.findChildViewById(rootView, id);
      if (dashboardViewRight == null) {
        break missingId;
      }

      id = R.id.gl_center_h;
      Guideline glCenterH = ViewBindings.findChildViewById(rootView, id);
      if (glCenterH == null) {
        break missingId;
      }

      id = R.id.hs_lock;
      HorizonSlideView hsLock = ViewBindings.findChildViewById(rootView, id);
      if (hsLock == null) {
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

      id = R.id.iv_jcbp_logo;
      ImageView ivJcbpLogo = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpLogo == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_name;
      ImageView ivJcbpName = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpName == null) {
        break missingId;
      }

      id = R.id.iv_jcbp_voice;
      ImageButton ivJcbpVoice = ViewBindings.findChildViewById(rootView, id);
      if (ivJcbpVoice == null) {
        break missingId;
      }

      id = R.id.iv_left_bg;
      ImageView ivLeftBg = ViewBindings.findChildViewById(rootView, id);
      if (ivLeftBg == null) {
        break missingId;
      }

      id = R.id.iv_right_bg;
      ImageView ivRightBg = ViewBindings.findChildViewById(rootView, id);
      if (ivRightBg == null) {
        break missingId;
      }

      id = R.id.left_rock_view;
      SquareRockerView leftRockView = ViewBindings.findChildViewById(rootView, id);
      if (leftRockView == null) {
        break missingId;
      }

      id = R.id.left_vs_view;
      VerticalSlideView leftVsView = ViewBindings.findChildViewById(rootView, id);
      if (leftVsView == null) {
        break missingId;
      }

      id = R.id.right_rock_view;
      SquareRockerView rightRockView = ViewBindings.findChildViewById(rootView, id);
      if (rightRockView == null) {
        break missingId;
      }

      id = R.id.right_vs_view;
      VerticalSlideView rightVsView = ViewBindings.findChildViewById(rootView, id);
      if (rightVsView == null) {
        break missingId;
      }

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

      // The root is passed twice, once as rootView and once as clBg. Both are already known to be
      // a ConstraintLayout.
      return new ActivityMouldControlJcbpBinding((ConstraintLayout) rootView, clBg, dashboardView,
          dashboardViewLeft, dashboardViewRight, glCenterH, hsLock, ivJcbpBack, ivJcbpBatteryA,
          ivJcbpBatteryB, ivJcbpLogo, ivJcbpName, ivJcbpVoice, ivLeftBg, ivRightBg, leftRockView,
          leftVsView, rightRockView, rightVsView, textView, textView2);
    }
    // getResourceName turns the last id tried into its full package:type/entry name, so the
    // message names the resource (for example one ending in id/dashboardView_left) rather than a
    // bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing instead of returning null means callers never receive a partly bound object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
