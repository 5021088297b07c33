/*
 * Binds the fragment_control_setting layout, exposing a RecyclerView and a TextView under a
 * ConstraintLayout root; bind checks both ids and returns the binding or throws naming the absent
 * one.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class FragmentControlSettingBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView rvPort;

  @NonNull
  public final TextView txtTitle;

  private FragmentControlSettingBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final RecyclerView rvPort,
      @NonNull final TextView txtTitle
  ) {
    this.rootView = rootView;
    this.rvPort = rvPort;
    this.txtTitle = txtTitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentControlSettingBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentControlSettingBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // Returns the layout root, not parent, because attaching is left to the addView below; a null
    // parent with attachToParent true throws there.
    final View root = inflater.inflate(R.layout.fragment_control_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentControlSettingBinding bind(@NonNull final View rootView) {
    int id;
    // rv_port is checked before txtTitle, so a layout missing both reports rv_port; id keeps that
    // value when the break leaves the block.
    missingId: {
      id = R.id.rv_port;
      final RecyclerView rvPort = ViewBindings.findChildViewById(rootView, id);
      if (rvPort == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      final TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      // Only reached with both children found; a root that is not a ConstraintLayout throws
      // ClassCastException.
      return new FragmentControlSettingBinding((ConstraintLayout) rootView, rvPort, txtTitle);
    }
    // For example "com.ixtania.syrobot:id/rv_port" when the RecyclerView is absent.
    final String missingId = rootView.getResources().getResourceName(id);
    // A layout mismatch surfaces as NullPointerException, not as a separate exception type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
