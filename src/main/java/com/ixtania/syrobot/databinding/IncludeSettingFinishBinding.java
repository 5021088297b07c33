/*
 * Binds the include_setting_finish layout: a ConstraintLayout root with the two AppCompatImageView
 * children ivAdd and ivSetting. inflate produces the tree from the layout and calls bind, and bind
 * also accepts a tree inflated by other means. bind throws at the first ID it cannot find, so both
 * image fields of a returned binding are non-null.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class IncludeSettingFinishBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView ivAdd;

  @NonNull
  public final AppCompatImageView ivSetting;

  private IncludeSettingFinishBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView ivAdd, @NonNull AppCompatImageView ivSetting) {
    this.rootView = rootView;
    this.ivAdd = ivAdd;
    this.ivSetting = ivSetting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeSettingFinishBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root's layout_ attributes are lost.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeSettingFinishBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is never attached by inflate itself, so the returned view is the layout root, and
    // a given parent only shapes its layout params.
    View root = inflater.inflate(R.layout.include_setting_finish, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeSettingFinishBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // iv_add is checked before iv_setting, so if both are absent, the exception names iv_add and
    // iv_setting is not looked up.
    missingId: {
      id = R.id.iv_add;
      AppCompatImageView ivAdd = ViewBindings.findChildViewById(rootView, id);
      if (ivAdd == null) {
        break missingId;
      }

      id = R.id.iv_setting;
      AppCompatImageView ivSetting = ViewBindings.findChildViewById(rootView, id);
      if (ivSetting == null) {
        break missingId;
      }

      // Casting after the lookups means a root that is not a ConstraintLayout fails only once both
      // children exist, with ClassCastException.
      return new IncludeSettingFinishBinding((ConstraintLayout) rootView, ivAdd, ivSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The thrown message names the failed ID as package:id/entry, taken from getResourceName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
