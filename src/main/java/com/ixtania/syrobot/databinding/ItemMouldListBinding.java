/*
 * Binds item_mould_list, a RoundConstraintLayout row with an image and two text views. inflate
 * builds the tree from the layout and passes it to bind. bind looks up iv_mould, tv_down and
 * tv_name in that order; the first one missing ends the search and its resource name goes into a
 * NullPointerException. The private constructor is reached only after all three lookups succeed.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundConstraintLayout;

public final class ItemMouldListBinding implements ViewBinding {
  @NonNull
  private final RoundConstraintLayout rootView;

  @NonNull
  public final ImageView ivMould;

  @NonNull
  public final TextView tvDown;

  @NonNull
  public final TextView tvName;

  private ItemMouldListBinding(@NonNull RoundConstraintLayout rootView, @NonNull ImageView ivMould,
      @NonNull TextView tvDown, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.ivMould = ivMould;
    this.tvDown = tvDown;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public RoundConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMouldListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * If attachToParent is false, the root is returned detached for the caller to add later, and
   * parent may then be null.
   */
  @NonNull
  public static ItemMouldListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_mould_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMouldListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing child can be reported by name.
    int id;
    // id is overwritten before each lookup, so after a break it names the view that was not found.
    // For example, a layout without tv_down reports tv_down even though iv_mould was found.
    missingId: {
      id = R.id.iv_mould;
      ImageView ivMould = ViewBindings.findChildViewById(rootView, id);
      if (ivMould == null) {
        break missingId;
      }

      id = R.id.tv_down;
      TextView tvDown = ViewBindings.findChildViewById(rootView, id);
      if (tvDown == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new ItemMouldListBinding((RoundConstraintLayout) rootView, ivMould, tvDown, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
