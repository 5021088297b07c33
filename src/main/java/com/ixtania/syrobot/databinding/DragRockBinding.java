/*
 * Binds the drag_rock layout, whose root is a DragRocker; inflate builds the view tree and bind
 * wraps its root, with no child lookups.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.adsorbview.DragRocker;

public final class DragRockBinding implements ViewBinding {

  @NonNull
  private final DragRocker rootView;

  private DragRockBinding(@NonNull final DragRocker rootView) {
    this.rootView = rootView;
  }

  @NonNull
  @Override
  public DragRocker getRoot() {
    return rootView;
  }

  @NonNull
  public static DragRockBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DragRockBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // Inflating with false returns the DragRocker root itself, sized by parent's layout params
    // when parent is given; with attachToParent true, parent must be non-null or addView throws.
    final View root = inflater.inflate(R.layout.drag_rock, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DragRockBinding bind(@NonNull final View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // Any other root class fails here with ClassCastException.
    return new DragRockBinding((DragRocker) rootView);
  }
}
