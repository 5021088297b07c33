/*
 * Inflates activity_shake_setting, or binds a view that already exists, and keeps its
 * ConstraintLayout root plus an ImageView, a RecyclerView and a TextView. Every path to an
 * instance goes through bind, which checks all three children before the constructor runs. A
 * missing child ends in a NullPointerException that names it.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivityShakeSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBlack;

  @NonNull
  public final RecyclerView rvPort;

  @NonNull
  public final TextView txtTitle;

  private ActivityShakeSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBlack, @NonNull RecyclerView rvPort, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.ivBlack = ivBlack;
    this.rvPort = rvPort;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityShakeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityShakeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that the result is the layout's root, which bind needs;
    // parent, when given, supplies only layout params, and the attaching below requires it to be
    // non-null.
    View root = inflater.inflate(R.layout.activity_shake_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityShakeSettingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Lookups run as iv_black, rv_port, txtTitle, and the first one not found is the only one
    // named.
    missingId: {
      id = R.id.iv_black;
      ImageView ivBlack = ViewBindings.findChildViewById(rootView, id);
      if (ivBlack == null) {
        break missingId;
      }

      id = R.id.rv_port;
      // The RecyclerView is only referenced here; it gets no adapter or layout manager, and
      // without those it shows no items.
      RecyclerView rvPort = ViewBindings.findChildViewById(rootView, id);
      if (rvPort == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Requires the layout's top element to be a ConstraintLayout; otherwise a ClassCastException
      // is thrown.
      return new ActivityShakeSettingBinding((ConstraintLayout) rootView, ivBlack, rvPort,
          txtTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
