/*
 * Binds the drag_btn layout, whose root element is itself a DragButton, so getRoot hands back that
 * button typed as DragButton and no child views are looked up.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.adsorbview.DragButton;

public final class DragBtnBinding implements ViewBinding {

  @NonNull
  private final DragButton rootView;

  private DragBtnBinding(@NonNull final DragButton rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public DragButton getRoot() {
    return rootView;
  }

  @NonNull
  public static DragBtnBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DragBtnBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    final View root = inflater.inflate(R.layout.drag_btn, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragBtnBinding bind(@NonNull final View rootView) {
    // @NonNull is not enforced at run time, so a null view is rejected here with the message
    // rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Throws ClassCastException if the view passed in is not a DragButton.
    return new DragBtnBinding((DragButton) rootView);
  }
}
