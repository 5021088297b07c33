/*
 * Binds item_popup_widget_head, a layout whose root is a single TextView with no children to look
 * up. bind checks for null and casts the view, so inflate and bind both return a binding whose
 * getRoot is that TextView.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.ixtania.syrobot.R;

public final class ItemPopupWidgetHeadBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  private ItemPopupWidgetHeadBinding(@NonNull TextView rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPopupWidgetHeadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPopupWidgetHeadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_popup_widget_head, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPopupWidgetHeadBinding bind(@NonNull View rootView) {
    // Despite the @NonNull annotation, this check turns a null argument into a
    // NullPointerException with the message rootView, before the cast.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    return new ItemPopupWidgetHeadBinding((TextView) rootView);
  }
}
