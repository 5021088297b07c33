/*
 * Binds the drag_view layout to a DragView root with no child fields; inflate(inflater) is the
 * detached case, passing a null parent and false.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.adsorbview.DragView;

public final class DragViewBinding implements ViewBinding {

  @NonNull
  private final DragView rootView;

  private DragViewBinding(@NonNull final DragView rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public DragView getRoot() {
    return rootView;
  }

  @NonNull
  public static DragViewBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DragViewBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // Attachment happens after inflation rather than inside it, so root stays the DragView and not
    // the parent group that inflate would return if asked to attach.
    final View root = inflater.inflate(R.layout.drag_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragViewBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root of another class throws ClassCastException here.
    return new DragViewBinding((DragView) rootView);
  }
}
