/*
 * Binds the activity_ble_device_state layout to a back image, a title text and a content container
 * held in final fields. inflate creates the tree and always ends in bind. bind resolves the three
 * ids in order and builds the binding only when all three exist, otherwise it throws a
 * NullPointerException naming the first id it could not find.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivityBleDeviceStateBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final TextView title;

  @NonNull
  public final View viewContentContainer;

  private ActivityBleDeviceStateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBack, @NonNull TextView title,
      @NonNull View viewContentContainer) {
    this.rootView = rootView;
    this.ivBack = ivBack;
    this.title = title;
    this.viewContentContainer = viewContentContainer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBleDeviceStateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBleDeviceStateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the returned view equal to the layout root, and a given parent only contributes
    // layout params. Attaching happens afterwards with addView, so parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_ble_device_state, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBleDeviceStateBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.iv_back;
      ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.view_content_container;
      // The view is typed as a plain View, so any widget class with this id passes the lookup.
      View viewContentContainer = ViewBindings.findChildViewById(rootView, id);
      if (viewContentContainer == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a tree with another root type throws
      // ClassCastException here.
      return new ActivityBleDeviceStateBinding((ConstraintLayout) rootView, ivBack, title,
          viewContentContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If iv_back and title are found but view_content_container is not, id still holds
    // R.id.view_content_container, and that is the resource name reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
