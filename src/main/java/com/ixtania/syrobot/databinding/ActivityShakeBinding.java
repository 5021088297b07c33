/*
 * Inflates activity_shake, or binds a view that already exists, and holds its ConstraintLayout
 * root plus six children: a BigDashboardView, two ImageButtons, two ImageViews and a Toolbar. Both
 * inflate overloads route to bind, which finds each child by id and only then builds the binding,
 * so every field is set and non-null. A missing child makes bind throw a NullPointerException with
 * that id's name instead of returning.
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
import com.ixtania.syrobot.widget.BigDashboardView;

public final class ActivityShakeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final BigDashboardView dashboardView;

  @NonNull
  public final ImageButton imgbtnEdit;

  @NonNull
  public final ImageView ivAnim;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivStart;

  @NonNull
  public final Toolbar titleBar;

  private ActivityShakeBinding(@NonNull ConstraintLayout rootView,
      @NonNull BigDashboardView dashboardView, @NonNull ImageButton imgbtnEdit,
      @NonNull ImageView ivAnim, @NonNull ImageButton ivBack, @NonNull ImageView ivStart,
      @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.dashboardView = dashboardView;
    this.imgbtnEdit = imgbtnEdit;
    this.ivAnim = ivAnim;
    this.ivBack = ivBack;
    this.ivStart = ivStart;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShakeBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and no attaching, so the root carries no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShakeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that the returned view is this layout's root; attaching happens by
    // hand below, and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_shake, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShakeBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Children are resolved in the order listed, so if dashboardView is missing it is the one
    // reported, even when later views are missing too.
    missingId: {
      id = R.id.dashboardView;
      BigDashboardView dashboardView = ViewBindings.findChildViewById(rootView, id);
      if (dashboardView == null) {
        break missingId;
      }

      id = R.id.imgbtn_edit;
      ImageButton imgbtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnEdit == null) {
        break missingId;
      }

      id = R.id.iv_anim;
      ImageView ivAnim = ViewBindings.findChildViewById(rootView, id);
      if (ivAnim == null) {
        break missingId;
      }

      id = R.id.iv_back;
      // Unlike the setting binding, iv_back here must be an ImageButton; a view of another class
      // under that id throws a ClassCastException.
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The top element of the layout must be a ConstraintLayout, or this cast throws.
      return new ActivityShakeBinding((ConstraintLayout) rootView, dashboardView, imgbtnEdit,
          ivAnim, ivBack, ivStart, titleBar);
    }
    // getResourceName converts the last assigned id, which is the one that failed, into its
    // readable name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
