/*
 * Binds the activity_custom_control layout to typed fields for a DashboardView, two RockerViews,
 * several image views and buttons, and a Toolbar. Both inflate overloads build the view tree and
 * pass its root to bind. bind checks twelve ids in a fixed order and builds the binding only when
 * every one resolves. Otherwise it throws a NullPointerException naming the first id it could not
 * find. Each view is stored in a final field by the private constructor, so all fields come from
 * the same inflated tree.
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

public final class ActivityCustomControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final DashboardView dashboardView;

  @NonNull
  public final ImageButton imgbtnBle;

  @NonNull
  public final ImageButton imgbtnEdit;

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

  private ActivityCustomControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull DashboardView dashboardView, @NonNull ImageButton imgbtnBle,
      @NonNull ImageButton imgbtnEdit, @NonNull ImageButton ivBack, @NonNull ImageView ivCut,
      @NonNull ImageView ivMusic, @NonNull ImageView ivRotate, @NonNull ImageView ivShift,
      @NonNull ImageView ivTurn, @NonNull RockerView leftRokerView,
      @NonNull RockerView rightRokerView, @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.dashboardView = dashboardView;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnEdit = imgbtnEdit;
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
  public static ActivityCustomControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent and no attaching, so the returned root has no layout params from a parent and
    // no parent until the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here makes inflate return the layout root, not the parent, which bind needs. A
    // non-null parent still determines the root's layout params.
    View root = inflater.inflate(R.layout.activity_custom_control, parent, false);
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomControlBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the error.
    int id;
    missingId: {
      // The order of these lookups decides which id is reported when more than one view is absent.
      // For example, if both ivCut and titleBar are absent, only ivCut is named.
      id = R.id.dashboardView;
      DashboardView dashboardView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardView == null) {
        break missingId;
      }

      id = R.id.imgbtn_ble;
      ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_edit;
      ImageButton imgbtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnEdit == null) {
        break missingId;
      }

      id = R.id.iv_back;
      // iv_back is typed as ImageButton here. A view of another class with this id makes the
      // assignment throw ClassCastException instead of the missing-view error.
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
      // The left and right rockers use separate ids and are looked up separately, so each one must
      // exist for the binding to be built.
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
      // The title bar is typed as the androidx Toolbar, so the view with this id must be that
      // class or a subclass.
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after all twelve lookups succeed, so a tree with
      // another root type fails here.
      return new ActivityCustomControlBinding((ConstraintLayout) rootView, dashboardView,
          imgbtnBle, imgbtnEdit, ivBack, ivCut, ivMusic, ivRotate, ivShift, ivTurn, leftRokerView,
          rightRokerView, titleBar);
    }
    // This line is reached only through a break. id then holds the id that was just looked up and
    // not found, and getResourceName turns it into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
