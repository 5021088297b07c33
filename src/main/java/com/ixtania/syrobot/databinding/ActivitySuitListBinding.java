/*
 * Inflates activity_suit_list, or binds a view that already exists, and keeps its ConstraintLayout
 * root plus a CardSlideView and a TitleBar. Both inflate overloads pass the root to bind, which
 * constructs the binding only after both children are found. Otherwise it throws a
 * NullPointerException naming the missing id.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.crazysunj.cardslideview.CardSlideView;
import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.TitleBar;

public final class ActivitySuitListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardSlideView slideView;

  @NonNull
  public final TitleBar titleBar;

  private ActivitySuitListBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardSlideView slideView, @NonNull TitleBar titleBar) {
    this.rootView = rootView;
    this.slideView = slideView;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySuitListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySuitListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the root, not parent, is returned; attaching is manual
    // below and requires a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_suit_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySuitListBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // slideView is checked before titleBar, so if both are missing only slideView is named.
    missingId: {
      id = R.id.slideView;
      CardSlideView slideView = ViewBindings.findChildViewById(rootView, id);
      if (slideView == null) {
        break missingId;
      }

      id = R.id.titleBar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws a ClassCastException.
      return new ActivitySuitListBinding((ConstraintLayout) rootView, slideView, titleBar);
    }
    // id still holds the id that failed, which getResourceName turns into its resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
