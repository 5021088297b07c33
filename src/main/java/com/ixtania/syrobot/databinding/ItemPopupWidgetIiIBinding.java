/*
 * Binds item_popup_widget_ii_i, whose root is one ImageView. inflate builds the view and passes it
 * to bind, which checks for null and casts it. The item field and getRoot then refer to that same
 * ImageView, so setting an image through either changes the one view.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;

public final class ItemPopupWidgetIiIBinding implements ViewBinding {
  @NonNull
  private final ImageView rootView;

  @NonNull
  public final ImageView item;

  private ItemPopupWidgetIiIBinding(@NonNull ImageView rootView, @NonNull ImageView item) {
    this.rootView = rootView;
    this.item = item;
  }

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopupWidgetIiIBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPopupWidgetIiIBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_popup_widget_ii_i, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPopupWidgetIiIBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // item is the root itself, not a child. No lookup is done, so a root of another type fails
    // only with a ClassCastException.
    ImageView item = (ImageView) rootView;

    return new ItemPopupWidgetIiIBinding((ImageView) rootView, item);
  }
}
