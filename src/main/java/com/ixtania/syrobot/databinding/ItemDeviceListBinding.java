/*
 * Binds the item_device_list layout: the ImageView ivLow and the TextView tvName, found by ID,
 * plus the root ConstraintLayout. inflate builds the tree and hands it to bind, which can also
 * bind a tree directly. bind throws on the first ID it cannot find. viewContent is not looked up
 * by ID: it is the root itself, so it and getRoot return the same view.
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

public final class ItemDeviceListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLow;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final ConstraintLayout viewContent;

  private ItemDeviceListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivLow,
      @NonNull TextView tvName, @NonNull ConstraintLayout viewContent) {
    this.rootView = rootView;
    this.ivLow = ivLow;
    this.tvName = tvName;
    this.viewContent = viewContent;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater) {
    // Passing no parent drops the root's layout_ attributes, since no parent exists to resolve
    // them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // inflate never attaches here, so the returned view is the item's own root, and parent, when
    // given, only supplies its layout params.
    View root = inflater.inflate(R.layout.item_device_list, parent, false);
    if (attachToParent) {
      // attachToParent set to true with a null parent throws NullPointerException on this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDeviceListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // iv_low is checked before tv_name, so if both are missing, the message names iv_low.
    missingId: {
      id = R.id.iv_low;
      ImageView ivLow = ViewBindings.findChildViewById(rootView, id);
      if (ivLow == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      // The root is cast only after both child lookups pass, so a non-ConstraintLayout root with
      // both children present fails with ClassCastException, not the missing-view message.
      ConstraintLayout viewContent = (ConstraintLayout) rootView;

      // rootView and viewContent receive the same object, so any change made through viewContent
      // also applies to getRoot.
      return new ItemDeviceListBinding((ConstraintLayout) rootView, ivLow, tvName, viewContent);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
