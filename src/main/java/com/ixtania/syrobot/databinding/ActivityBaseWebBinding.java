/*
 * Binds the activity_base_web layout, a LinearLayout holding a TitleBar and a CustomWebView, to
 * typed fields. Both inflate overloads end in bind, which looks up the title bar first and then
 * the web view. It returns the binding only when both are present and throws a
 * NullPointerException naming the first absent id.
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

public final class ActivityBaseWebBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final CustomWebView webview;

  private ActivityBaseWebBinding(@NonNull LinearLayout rootView, @NonNull TitleBar titleBar,
      @NonNull CustomWebView webview) {
    this.rootView = rootView;
    this.titleBar = titleBar;
    this.webview = webview;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseWebBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseWebBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout root is kept apart from the parent so bind gets the root itself. The parent is
    // attached by hand only on request, and in that case it must be non-null.
    View root = inflater.inflate(R.layout.activity_base_web, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseWebBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the error.
    int id;
    missingId: {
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

      // The root must be a LinearLayout, or the cast throws ClassCastException even though both
      // children were found.
      return new ActivityBaseWebBinding((LinearLayout) rootView, titleBar, webview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // At this point id is the first id that failed. If titleBar is absent, id is R.id.titleBar and
    // the webview lookup never runs.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
