/*
 * Gives typed references to the root ConstraintLayout and eleven child views of the
 * activity_mould_telecontrol layout, so callers use fields instead of looking each view up by ID.
 * Both inflate overloads inflate the layout and pass the new root to bind. bind looks up every
 * child by ID in a fixed order and hands them all to the private constructor. Instances come only
 * from bind, so each field is set once from a non-null view, and a layout lacking any of these
 * views makes bind throw instead of returning a partial binding.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.DashboardView;
import com.ixtania.syrobot.widget.RockerView;

public final class ActivityMouldTelecontrolBinding implements ViewBinding {
  /**
   * Private and read through getRoot; bind stores the very view it was given, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DashboardView dashboardView;

  @NonNull
  public final ImageButton imgbtnBle;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivCut;

  @NonNull
  public final ImageView ivMusic;

  @NonNull
  public final ImageView ivRotate;

  @NonNull
  public final ImageView ivShift;

  @NonNull
  public final ImageView ivTurn;

  @NonNull
  public final RockerView leftRokerView;

  @NonNull
  public final RockerView rightRokerView;

  @NonNull
  public final Toolbar titleBar;

  private ActivityMouldTelecontrolBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashboardView dashboardView, @NonNull ImageButton imgbtnBle,
      @NonNull ImageButton ivBack, @NonNull ImageView ivCut, @NonNull ImageView ivMusic,
      @NonNull ImageView ivRotate, @NonNull ImageView ivShift, @NonNull ImageView ivTurn,
      @NonNull RockerView leftRokerView, @NonNull RockerView rightRokerView,
      @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.dashboardView = dashboardView;
    this.imgbtnBle = imgbtnBle;
    this.ivBack = ivBack;
    this.ivCut = ivCut;
    this.ivMusic = ivMusic;
    this.ivRotate = ivRotate;
    this.ivShift = ivShift;
    this.ivTurn = ivTurn;
    this.leftRokerView = leftRokerView;
    this.rightRokerView = rightRokerView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMouldTelecontrolBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater has nothing to build layout params from, so the returned root
    // carries none and is attached to nothing until the caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldTelecontrolBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and attach
    // is always false. With attach true, inflate would return the parent rather than the new root,
    // and bind would be handed the wrong view, so attaching is done by the addView below. If
    // attachToParent is true, parent must not be null.
    View root = inflater.inflate(R.layout.activity_mould_telecontrol, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMouldTelecontrolBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Lookups run in declaration order, so the first missing view is the one reported. If ivCut is
    // absent but the three views before it exist, id holds R.id.ivCut when the block is left, and
    // the message names ivCut even when later views are missing too.
    missingId: {
      id = R.id.dashboardView;
      // Only the root's descendants are searched, not the root itself, and null means no match.
      // The result is cast to the variable's type, so a view with this ID but another class throws
      // ClassCastException rather than breaking out.
      DashboardView dashboardView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardView == null) {
        break missingId;
      }

      id = R.id.imgbtn_ble;
      ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivCut;
      ImageView ivCut = ViewBindings.findChildViewById(rootView, id);
      if (ivCut == null) {
        break missingId;
      }

      id = R.id.ivMusic;
      ImageView ivMusic = ViewBindings.findChildViewById(rootView, id);
      if (ivMusic == null) {
        break missingId;
      }

      id = R.id.ivRotate;
      ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.ivShift;
      ImageView ivShift = ViewBindings.findChildViewById(rootView, id);
      if (ivShift == null) {
        break missingId;
      }

      id = R.id.ivTurn;
      ImageView ivTurn = ViewBindings.findChildViewById(rootView, id);
      if (ivTurn == null) {
        break missingId;
      }

      id = R.id.leftRokerView;
      RockerView leftRokerView = ViewBindings.findChildViewById(rootView, id);
      if (leftRokerView == null) {
        break missingId;
      }

      id = R.id.rightRokerView;
      RockerView rightRokerView = ViewBindings.findChildViewById(rootView, id);
      if (rightRokerView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout; any other root type fails this cast after
      // every lookup has passed.
      return new ActivityMouldTelecontrolBinding((ConstraintLayout) rootView, dashboardView,
          imgbtnBle, ivBack, ivCut, ivMusic, ivRotate, ivShift, ivTurn, leftRokerView,
          rightRokerView, titleBar);
    }
    // Reached only through a break. getResourceName gives the full name, such as package:id/ivCut,
    // so the message shows which ID is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
