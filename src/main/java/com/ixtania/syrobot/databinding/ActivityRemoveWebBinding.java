/*
 * Inflates the activity_remove_web layout, or binds a view that already exists, and exposes its
 * LinearLayout root plus three children: a RoundButton, a TitleBar and a CustomWebView. Both
 * inflate overloads pass the new root to bind. bind is the only caller of the constructor and
 * calls it only after finding every child, so each field is non-null once an instance exists.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.CustomWebView;
import com.ixtania.syrobot.widget.TitleBar;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ActivityRemoveWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RoundButton btnRemove;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final CustomWebView webview;

  private ActivityRemoveWebBinding(@NonNull LinearLayout rootView,
      @NonNull RoundButton btnRemove, @NonNull TitleBar titleBar,
      @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.btnRemove = btnRemove;
    this.titleBar = titleBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRemoveWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRemoveWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToRoot false so that the returned view is the layout root, not parent;
    // parent only lends layout params, and any attaching is done next, which requires a non-null
    // parent.
    View root = inflater.inflate(R.layout.activity_remove_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRemoveWebBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Children are searched in the order btn_remove, titleBar, webview, and only the first missing
    // one is named in the exception.
    missingId: {
      id = R.id.btn_remove;
      RoundButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.webview;
      CustomWebView webview = ViewBindings.findChildViewById(rootView, id);
      if (webview == null) {
        break missingId;
      }

      // The layout's top element must be a LinearLayout; any other type throws a
      // ClassCastException here.
      return new ActivityRemoveWebBinding((LinearLayout) rootView, btnRemove, titleBar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
