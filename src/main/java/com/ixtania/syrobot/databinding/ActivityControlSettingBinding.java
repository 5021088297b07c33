/*
 * Binds the activity_control_setting layout, which has a FrameLayout container, a title bar and
 * eight image views, to final typed fields. The inflate overloads create the tree and hand its
 * root to bind. bind checks ten ids one after another and constructs the binding only if every
 * lookup returns a view. When a lookup fails, the remaining lookups are skipped and a
 * NullPointerException reports the resource name of the id that failed. Because the constructor is
 * private, each instance reflects a fully checked tree.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivityControlSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBottom;

  @NonNull
  public final ImageView ivMusic;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final ImageView ivRotate;

  @NonNull
  public final ImageView ivTop;

  @NonNull
  public final ImageView ivTurn;

  @NonNull
  public final ImageView ivleft;

  @NonNull
  public final ConstraintLayout titleBar;

  /**
   * The arguments are in the same order as the lookups in bind, and each one is stored once in a
   * final field.
   */
  private ActivityControlSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout container, @NonNull ImageView ivBack, @NonNull ImageView ivBottom,
      @NonNull ImageView ivMusic, @NonNull ImageView ivRight, @NonNull ImageView ivRotate,
      @NonNull ImageView ivTop, @NonNull ImageView ivTurn, @NonNull ImageView ivleft,
      @NonNull ConstraintLayout titleBar) {
    this.rootView = rootView;
    this.container = container;
    this.ivBack = ivBack;
    this.ivBottom = ivBottom;
    this.ivMusic = ivMusic;
    this.ivRight = ivRight;
    this.ivRotate = ivRotate;
    this.ivTop = ivTop;
    this.ivTurn = ivTurn;
    this.ivleft = ivleft;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityControlSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // This delegates with a null parent and no attaching, so the caller owns the detached root.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityControlSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching returns the root of this layout, which bind requires. A non-null
    // parent still shapes its layout params.
    View root = inflater.inflate(R.layout.activity_control_setting, parent, false);
    // When attachToParent is true, parent must not be null, because addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityControlSettingBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the error.
    int id;
    missingId: {
      // The lookups run in this order, and it decides which id is reported when several views are
      // absent at once.
      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.ivBottom;
      ImageView ivBottom = ViewBindings.findChildViewById(rootView, id);
      if (ivBottom == null) {
        break missingId;
      }

      id = R.id.ivMusic;
      ImageView ivMusic = ViewBindings.findChildViewById(rootView, id);
      if (ivMusic == null) {
        break missingId;
      }

      id = R.id.ivRight;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.ivRotate;
      ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
      if (ivRotate == null) {
        break missingId;
      }

      id = R.id.ivTop;
      ImageView ivTop = ViewBindings.findChildViewById(rootView, id);
      if (ivTop == null) {
        break missingId;
      }

      // If ivTurn is the first absent view, ivleft and titleBar are never looked up, and the error
      // names ivTurn.
      id = R.id.ivTurn;
      ImageView ivTurn = ViewBindings.findChildViewById(rootView, id);
      if (ivTurn == null) {
        break missingId;
      }

      id = R.id.ivleft;
      ImageView ivleft = ViewBindings.findChildViewById(rootView, id);
      if (ivleft == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // titleBar is typed as ConstraintLayout here. If the view with this id has another class,
      // the assignment throws ClassCastException instead of the missing-view error.
      ConstraintLayout titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root itself must be a ConstraintLayout, or this cast fails after all ten lookups have
      // succeeded.
      return new ActivityControlSettingBinding((ConstraintLayout) rootView, container, ivBack,
          ivBottom, ivMusic, ivRight, ivRotate, ivTop, ivTurn, ivleft, titleBar);
    }
    // This line is reached only through a break, so id is always an id that was actually looked up
    // and not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
