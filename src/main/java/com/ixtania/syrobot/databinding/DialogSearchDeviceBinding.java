/*
 * Binds the dialog_search_device layout, whose root is a ConstraintLayout and which exposes no
 * child views; both inflate overloads funnel into bind, which checks and casts the root.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;

public final class DialogSearchDeviceBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  private DialogSearchDeviceBinding(@NonNull final ConstraintLayout rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogSearchDeviceBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSearchDeviceBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // The inflater always gets false, so it returns the layout root instead of parent, while
    // parent still supplies layout params; attaching is done by hand, and a true flag with a null
    // parent throws at addView.
    final View root = inflater.inflate(R.layout.dialog_search_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSearchDeviceBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new DialogSearchDeviceBinding((ConstraintLayout) rootView);
  }
}
