/*
 * Binds the view_popup_widget layout: a ConstraintLayout root holding three ImageButtons
 * (ibtn_control, ibtn_display, iv_back) and a RecyclerView rcv_widget. Either inflate overload
 * creates the tree and passes it to bind. bind looks the four children up in that order and
 * returns an instance only when every one is present; otherwise the id of the first missing child
 * is turned into a message and thrown.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ViewPopupWidgetBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageButton ibtnControl;

  @NonNull
  public final ImageButton ibtnDisplay;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final RecyclerView rcvWidget;

  private ViewPopupWidgetBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageButton ibtnControl, @NonNull ImageButton ibtnDisplay,
      @NonNull ImageButton ivBack, @NonNull RecyclerView rcvWidget) {
    this.rootView = rootView;
    this.ibtnControl = ibtnControl;
    this.ibtnDisplay = ibtnDisplay;
    this.ivBack = ivBack;
    this.rcvWidget = rcvWidget;
  }

  /**
   * Hands back the ConstraintLayout itself, so constraint-specific calls need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPopupWidgetBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPopupWidgetBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_popup_widget, parent, false);
    if (attachToParent) {
      // This runs after inflation with attachToParent false, so the returned root is always the
      // inflated ConstraintLayout even when it is attached; parent must be non-null when the flag
      // is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPopupWidgetBinding bind(@NonNull View rootView) {
    // Look up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.ibtn_control;
      ImageButton ibtnControl = ViewBindings.findChildViewById(rootView, id);
      if (ibtnControl == null) {
        break missingId;
      }

      id = R.id.ibtn_display;
      ImageButton ibtnDisplay = ViewBindings.findChildViewById(rootView, id);
      if (ibtnDisplay == null) {
        break missingId;
      }

      id = R.id.iv_back;
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.rcv_widget;
      RecyclerView rcvWidget = ViewBindings.findChildViewById(rootView, id);
      if (rcvWidget == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so bind on a view of another type fails with
      // ClassCastException once all children are found.
      return new ViewPopupWidgetBinding((ConstraintLayout) rootView, ibtnControl, ibtnDisplay,
          ivBack, rcvWidget);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
