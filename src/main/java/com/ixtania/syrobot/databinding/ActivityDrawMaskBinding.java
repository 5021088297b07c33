/*
 * Binds the views of the activity_draw_mask layout to typed final fields for callers. The inflate
 * overloads inflate the layout and hand the root to bind, and bind can also be used on a root that
 * is already inflated. bind looks up each required child by resource ID in a set order. It returns
 * a complete binding only when every one is found, and otherwise throws with the name of the first
 * missing ID.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.feature.drawbot.view.DrawMaskView;

public final class ActivityDrawMaskBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Taken from the root itself rather than found by ID, so this field and getRoot() refer to one
   * object.
   */
  @NonNull
  public final ConstraintLayout clBg;

  @NonNull
  public final DrawMaskView drawMaskView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivBle;

  @NonNull
  public final ImageView ivClear;

  @NonNull
  public final ImageView ivRedo;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivSelect;

  @NonNull
  public final ImageView ivSetting;

  @NonNull
  public final ImageView ivStart;

  @NonNull
  public final ImageView ivUndo;

  @NonNull
  public final View vFuncBg;

  private ActivityDrawMaskBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBg, @NonNull DrawMaskView drawMaskView,
      @NonNull ImageView ivBack, @NonNull ImageView ivBle, @NonNull ImageView ivClear,
      @NonNull ImageView ivRedo, @NonNull ImageView ivSave, @NonNull ImageView ivSelect,
      @NonNull ImageView ivSetting, @NonNull ImageView ivStart, @NonNull ImageView ivUndo,
      @NonNull View vFuncBg) {
    this.rootView = rootView;
    this.clBg = clBg;
    this.drawMaskView = drawMaskView;
    this.ivBack = ivBack;
    this.ivBle = ivBle;
    this.ivClear = ivClear;
    this.ivRedo = ivRedo;
    this.ivSave = ivSave;
    this.ivSelect = ivSelect;
    this.ivSetting = ivSetting;
    this.ivStart = ivStart;
    this.ivUndo = ivUndo;
    this.vFuncBg = vFuncBg;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is not attached and gets no container layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawMaskBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates with attachToParent false so that the call returns the layout root rather
    // than parent. Passing parent still applies its layout parameters, and attaching happens
    // manually afterwards.
    View root = inflater.inflate(R.layout.activity_draw_mask, parent, false);
    if (attachToParent) {
      // parent must not be null when attachToParent is true, otherwise addView throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawMaskBinding bind(@NonNull View rootView) {
    int id;
    // id is set before every lookup, so when a break leaves this block it names the missing view;
    // the order written decides which one is reported.
    missingId: {
      // Done first, so a root that is not a ConstraintLayout throws ClassCastException before any
      // ID is checked.
      ConstraintLayout clBg = (ConstraintLayout) rootView;

      id = R.id.drawMaskView;
      DrawMaskView drawMaskView = ViewBindings.findChildViewById(rootView, id);
      if (drawMaskView == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_ble;
      ImageView ivBle = ViewBindings.findChildViewById(rootView, id);
      if (ivBle == null) {
        break missingId;
      }

      id = R.id.iv_clear;
      ImageView ivClear = ViewBindings.findChildViewById(rootView, id);
      if (ivClear == null) {
        break missingId;
      }

      id = R.id.iv_redo;
      ImageView ivRedo = ViewBindings.findChildViewById(rootView, id);
      if (ivRedo == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.iv_select;
      ImageView ivSelect = ViewBindings.findChildViewById(rootView, id);
      if (ivSelect == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      ImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      id = R.id.iv_start;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.iv_undo;
      ImageView ivUndo = ViewBindings.findChildViewById(rootView, id);
      if (ivUndo == null) {
        break missingId;
      }

      id = R.id.v_func_bg;
      View vFuncBg = ViewBindings.findChildViewById(rootView, id);
      if (vFuncBg == null) {
        break missingId;
      }

      // Reached only when all eleven children were found.
      return new ActivityDrawMaskBinding((ConstraintLayout) rootView, clBg, drawMaskView, ivBack,
          ivBle, ivClear, ivRedo, ivSave, ivSelect, ivSetting, ivStart, ivUndo, vFuncBg);
    }
    // Example: without iv_undo in the layout, id still equals R.id.iv_undo, and the message ends
    // with that ID's resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
