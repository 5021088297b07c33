/*
 * Inflates the activity_remote_control layout, or takes a view that is already inflated, and holds
 * typed references to its root ConstraintLayout and twelve child views so callers need no lookups
 * of their own. Both inflate overloads end in bind, and the private constructor is called only
 * from bind, after every child has been found. An instance therefore exists only when all twelve
 * views are present. A missing child makes bind throw a NullPointerException that names the id,
 * and nothing is returned. The fields are final, so a binding stays tied to one view tree, and a
 * new inflation needs a new binding.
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

public final class ActivityRemoteControlBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout balanceLayout;

  @NonNull
  public final ConstraintLayout controlLayout;

  @NonNull
  public final ImageButton imgbtnBle;

  @NonNull
  public final ImageButton imgbtnSetting;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final ImageView ivBalance;

  @NonNull
  public final ImageView ivRemote;

  @NonNull
  public final ImageView ivShake;

  @NonNull
  public final ImageView ivSound;

  @NonNull
  public final ConstraintLayout shakeLayout;

  @NonNull
  public final ConstraintLayout soundLayout;

  @NonNull
  public final Toolbar titleBar;

  /**
   * Receives views that bind has already checked for null; the constructor does no lookups of its
   * own.
   */
  private ActivityRemoteControlBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout balanceLayout, @NonNull ConstraintLayout controlLayout,
      @NonNull ImageButton imgbtnBle, @NonNull ImageButton imgbtnSetting,
      @NonNull ImageButton ivBack, @NonNull ImageView ivBalance, @NonNull ImageView ivRemote,
      @NonNull ImageView ivShake, @NonNull ImageView ivSound,
      @NonNull ConstraintLayout shakeLayout, @NonNull ConstraintLayout soundLayout,
      @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.balanceLayout = balanceLayout;
    this.controlLayout = controlLayout;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnSetting = imgbtnSetting;
    this.ivBack = ivBack;
    this.ivBalance = ivBalance;
    this.ivRemote = ivRemote;
    this.ivShake = ivShake;
    this.ivSound = ivSound;
    this.shakeLayout = shakeLayout;
    this.soundLayout = soundLayout;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the view that was handed to bind, which is the top of the inflated tree and not one
    // of the child fields.
    return rootView;
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root gets no layout params from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoteControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so inflate returns the layout's own root rather than the
    // parent, and bind needs that root; a given parent only supplies layout params, and attaching
    // is done by hand below.
    View root = inflater.inflate(R.layout.activity_remote_control, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, otherwise this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoteControlBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Lookups run in field order, and the first missing view ends the block, so when several are
    // missing only the earliest in this order is reported; for example, if both imgbtn_ble and
    // titleBar are absent, the message names imgbtn_ble.
    missingId: {
      id = R.id.balanceLayout;
      ConstraintLayout balanceLayout = ViewBindings.findChildViewById(rootView, id);
      if (balanceLayout == null) {
        break missingId;
      }

      id = R.id.controlLayout;
      ConstraintLayout controlLayout = ViewBindings.findChildViewById(rootView, id);
      if (controlLayout == null) {
        break missingId;
      }

      id = R.id.imgbtn_ble;
      // findChildViewById is generic, so its result is cast to the declared type; a view under
      // this id that is a plain ImageView rather than an ImageButton throws a ClassCastException
      // instead of the missing-view error.
      ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_setting;
      ImageButton imgbtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnSetting == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.iv_balance;
      ImageView ivBalance = ViewBindings.findChildViewById(rootView, id);
      if (ivBalance == null) {
        break missingId;
      }

      id = R.id.iv_remote;
      ImageView ivRemote = ViewBindings.findChildViewById(rootView, id);
      if (ivRemote == null) {
        break missingId;
      }

      id = R.id.iv_shake;
      ImageView ivShake = ViewBindings.findChildViewById(rootView, id);
      if (ivShake == null) {
        break missingId;
      }

      id = R.id.iv_sound;
      ImageView ivSound = ViewBindings.findChildViewById(rootView, id);
      if (ivSound == null) {
        break missingId;
      }

      id = R.id.shakeLayout;
      ConstraintLayout shakeLayout = ViewBindings.findChildViewById(rootView, id);
      if (shakeLayout == null) {
        break missingId;
      }

      id = R.id.soundLayout;
      ConstraintLayout soundLayout = ViewBindings.findChildViewById(rootView, id);
      if (soundLayout == null) {
        break missingId;
      }

      id = R.id.titleBar;
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The cast requires the layout's top element to be a ConstraintLayout; any other type throws
      // a ClassCastException here, even after every lookup has succeeded.
      return new ActivityRemoteControlBinding((ConstraintLayout) rootView, balanceLayout,
          controlLayout, imgbtnBle, imgbtnSetting, ivBack, ivBalance, ivRemote, ivShake, ivSound,
          shakeLayout, soundLayout, titleBar);
    }
    // id still holds the id whose lookup failed, because each step assigns it before searching;
    // getResourceName turns it into a readable package:type/name string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
