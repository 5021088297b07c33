/*
 * Keeps direct references to the views of the fragment_mould_control_battery layout, so callers do
 * not repeat ID lookups. An instance comes either from inflate, which builds the view tree and
 * passes it to bind, or from passing an already inflated tree straight to bind. bind resolves the
 * twelve required child views by ID and stops at the first one it cannot find. A returned instance
 * therefore has all thirteen public view fields set. contentContainer is the root itself, so it
 * and getRoot return the same ConstraintLayout.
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
import com.ixtania.syrobot.widget.rockerview.RoundRockerView;

public final class FragmentMouldControlBatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentContainer;

  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageView ivBatterySetting;

  @NonNull
  public final ImageView ivToggleRockerLock;

  @NonNull
  public final RoundRockerView leftRockView;

  @NonNull
  public final RoundRockerView rightRockView;

  /**
   * The seven v_intercept fields are typed as plain View, so bind only requires a view with each
   * ID to exist, whatever its class.
   */
  @NonNull
  public final View vInterceptEnd;

  @NonNull
  public final View vInterceptEndBottom;

  @NonNull
  public final View vInterceptEndTop;

  @NonNull
  public final View vInterceptMiddle;

  @NonNull
  public final View vInterceptStart;

  @NonNull
  public final View vInterceptStartBottom;

  @NonNull
  public final View vInterceptStartTop;

  private FragmentMouldControlBatteryBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentContainer, @NonNull Guideline guideline2,
      @NonNull ImageView ivBatterySetting, @NonNull ImageView ivToggleRockerLock,
      @NonNull RoundRockerView leftRockView, @NonNull RoundRockerView rightRockView,
      @NonNull View vInterceptEnd, @NonNull View vInterceptEndBottom,
      @NonNull View vInterceptEndTop, @NonNull View vInterceptMiddle, @NonNull View vInterceptStart,
      @NonNull View vInterceptStartBottom, @NonNull View vInterceptStartTop) {
    // The constructor is private and checks nothing, so instances come only through bind, which
    // has already rejected any missing view.
    this.rootView = rootView;
    this.contentContainer = contentContainer;
    this.guideline2 = guideline2;
    this.ivBatterySetting = ivBatterySetting;
    this.ivToggleRockerLock = ivToggleRockerLock;
    this.leftRockView = leftRockView;
    this.rightRockView = rightRockView;
    this.vInterceptEnd = vInterceptEnd;
    this.vInterceptEndBottom = vInterceptEndBottom;
    this.vInterceptEndTop = vInterceptEndTop;
    this.vInterceptMiddle = vInterceptMiddle;
    this.vInterceptStart = vInterceptStart;
    this.vInterceptStartBottom = vInterceptStartBottom;
    this.vInterceptStartTop = vInterceptStartTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentMouldControlBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    // The layout is inflated with no parent, so the root's layout_ attributes have no parent to
    // build layout params from and are dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentMouldControlBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when attaching, so inflate returns the layout root rather than
    // parent, while a non-null parent still supplies layout params for the root.
    View root = inflater.inflate(R.layout.fragment_mould_control_battery, parent, false);
    if (attachToParent) {
      // attachToParent set to true needs a non-null parent, otherwise this call throws
      // NullPointerException.
      parent.addView(root);
    }
    // bind runs after addView, so a missing required view throws with root already added to
    // parent.
    return bind(root);
  }

  @NonNull
  public static FragmentMouldControlBatteryBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Every lookup that succeeds falls through to the return. Any break skips the return and lands
    // at the throw, with id holding the lookup that failed.
    missingId: {
      // The cast comes before any ID lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException rather than the missing-view message.
      ConstraintLayout contentContainer = (ConstraintLayout) rootView;

      // The lookup order decides which ID is reported when several are absent. For example, if
      // both guideline2 and iv_battery_setting are missing, the message names guideline2.
      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.iv_battery_setting;
      ImageView ivBatterySetting = ViewBindings.findChildViewById(rootView, id);
      if (ivBatterySetting == null) {
        break missingId;
      }

      id = R.id.iv_toggle_rocker_lock;
      ImageView ivToggleRockerLock = ViewBindings.findChildViewById(rootView, id);
      if (ivToggleRockerLock == null) {
        break missingId;
      }

      id = R.id.left_rock_view;
      RoundRockerView leftRockView = ViewBindings.findChildViewById(rootView, id);
      if (leftRockView == null) {
        break missingId;
      }

      id = R.id.right_rock_view;
      RoundRockerView rightRockView = ViewBindings.findChildViewById(rootView, id);
      if (rightRockView == null) {
        break missingId;
      }

      id = R.id.v_intercept_end;
      View vInterceptEnd = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptEnd == null) {
        break missingId;
      }

      id = R.id.v_intercept_end_bottom;
      View vInterceptEndBottom = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptEndBottom == null) {
        break missingId;
      }

      id = R.id.v_intercept_end_top;
      View vInterceptEndTop = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptEndTop == null) {
        break missingId;
      }

      id = R.id.v_intercept_middle;
      View vInterceptMiddle = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptMiddle == null) {
        break missingId;
      }

      id = R.id.v_intercept_start;
      View vInterceptStart = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptStart == null) {
        break missingId;
      }

      id = R.id.v_intercept_start_bottom;
      View vInterceptStartBottom = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptStartBottom == null) {
        break missingId;
      }

      id = R.id.v_intercept_start_top;
      View vInterceptStartTop = ViewBindings.findChildViewById(rootView, id);
      if (vInterceptStartTop == null) {
        break missingId;
      }

      // rootView is cast again here, so the rootView and contentContainer fields receive the same
      // object.
      return new FragmentMouldControlBatteryBinding((ConstraintLayout) rootView, contentContainer,
          guideline2, ivBatterySetting, ivToggleRockerLock, leftRockView, rightRockView,
          vInterceptEnd, vInterceptEndBottom, vInterceptEndTop, vInterceptMiddle, vInterceptStart,
          vInterceptStartBottom, vInterceptStartTop);
    }
    // This line is reached only through a break, and getResourceName turns the failed int ID into
    // its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix followed by that name, for example ending in
    // id/v_intercept_start_top when that last lookup fails.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
