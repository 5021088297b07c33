/*
 * Binds the views of the activity_draw_differential layout to typed final fields so callers can
 * reach them without repeated lookups. Either inflate overload inflates the layout and passes the
 * root to bind, and bind can also be called directly on a root that is already inflated. bind
 * resolves each required child by resource ID in a fixed order. It then either builds the binding
 * from all of them or throws, naming the first ID it could not find.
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
import com.ixtania.syrobot.feature.drawbot.view.DrawDifferentialView;

public final class ActivityDrawDifferentialBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * bind never looks this up by ID; it casts the root itself, so clBg and getRoot() are the same
   * view.
   */
  @NonNull
  public final ConstraintLayout clBg;

  @NonNull
  public final DrawDifferentialView drawDifferentialView;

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

  private ActivityDrawDifferentialBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout clBg, @NonNull DrawDifferentialView drawDifferentialView,
      @NonNull ImageView ivBack, @NonNull ImageView ivBle, @NonNull ImageView ivClear,
      @NonNull ImageView ivRedo, @NonNull ImageView ivSave, @NonNull ImageView ivSelect,
      @NonNull ImageView ivSetting, @NonNull ImageView ivStart, @NonNull ImageView ivUndo,
      @NonNull View vFuncBg) {
    this.rootView = rootView;
    this.clBg = clBg;
    this.drawDifferentialView = drawDifferentialView;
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
  public static ActivityDrawDifferentialBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root is attached nowhere and gets no layout parameters from a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDrawDifferentialBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against parent applies its layout parameters. attachToParent is always false here
    // so that inflate returns the layout's own root, which bind needs, and attaching is done by
    // hand below.
    View root = inflater.inflate(R.layout.activity_draw_differential, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDrawDifferentialBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup assigns id before searching, so breaking out of this labeled block leaves id
    // holding the ID that was not found. Only the first gap in written order is reported.
    missingId: {
      // The cast runs before any lookup, so a root of another type fails with ClassCastException
      // instead of the missing-view message.
      ConstraintLayout clBg = (ConstraintLayout) rootView;

      id = R.id.drawDifferentialView;
      DrawDifferentialView drawDifferentialView = ViewBindings.findChildViewById(rootView, id);
      if (drawDifferentialView == null) {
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

      // Reached only after all eleven lookups succeeded. The second cast yields the same object
      // already held in clBg.
      return new ActivityDrawDifferentialBinding((ConstraintLayout) rootView, clBg,
          drawDifferentialView, ivBack, ivBle, ivClear, ivRedo, ivSave, ivSelect, ivSetting,
          ivStart, ivUndo, vFuncBg);
    }
    // Example: if v_func_bg is absent, id still holds R.id.v_func_bg, and getResourceName turns it
    // into a readable name of the form package:id/v_func_bg for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
