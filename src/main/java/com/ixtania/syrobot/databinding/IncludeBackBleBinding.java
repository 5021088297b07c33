/*
 * Binds the include_back_ble layout: a ConstraintLayout root holding the two AppCompatImageView
 * children imgbtnBle and ivBack. inflate creates the tree and calls bind, and bind may also be
 * called directly on an existing tree. bind throws on the first of the two IDs it cannot find, so
 * both fields of a returned instance are non-null.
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

public final class IncludeBackBleBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView imgbtnBle;

  @NonNull
  public final AppCompatImageView ivBack;

  private IncludeBackBleBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView imgbtnBle, @NonNull AppCompatImageView ivBack) {
    this.rootView = rootView;
    this.imgbtnBle = imgbtnBle;
    this.ivBack = ivBack;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBackBleBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBackBleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so the layout root is returned even when a parent is given. A
    // non-null parent still provides the root's layout params.
    View root = inflater.inflate(R.layout.include_back_ble, parent, false);
    if (attachToParent) {
      // With attachToParent true and a null parent, this line throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBackBleBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // imgbtn_ble is checked before iv_back, so if both are missing, the message names imgbtn_ble.
    missingId: {
      id = R.id.imgbtn_ble;
      AppCompatImageView imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      // The root is cast after both lookups succeed, so a root that is not a ConstraintLayout
      // throws ClassCastException here.
      return new IncludeBackBleBinding((ConstraintLayout) rootView, imgbtnBle, ivBack);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the full resource name of the failed ID, in the form package:id/name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
