/*
 * Gives typed access to the three views of the item_suit_list layout: a MatrixBottomScaleImageView
 * and two plain Views, v_item_bg and v_mask. Both inflate overloads inflate the layout and hand
 * its root to bind. bind looks up each child by id and builds the instance only when all three are
 * present; otherwise it throws, naming the first missing id. The root must be a ConstraintLayout,
 * because bind casts it.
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

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.MatrixImageView.MatrixBottomScaleImageView;

public final class ItemSuitListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MatrixBottomScaleImageView ivSuit;

  @NonNull
  public final View vItemBg;

  @NonNull
  public final View vMask;

  private ItemSuitListBinding(@NonNull ConstraintLayout rootView,
      @NonNull MatrixBottomScaleImageView ivSuit, @NonNull View vItemBg, @NonNull View vMask) {
    this.rootView = rootView;
    this.ivSuit = ivSuit;
    this.vItemBg = vItemBg;
    this.vMask = vMask;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSuitListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSuitListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done separately below. If attachToParent is true, parent must be non-null,
    // since addView is then called on it.
    View root = inflater.inflate(R.layout.item_suit_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSuitListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Lookups run in field order. If both v_item_bg and v_mask are absent, id ends as v_item_bg
      // and only that name is reported.
      id = R.id.iv_suit;
      MatrixBottomScaleImageView ivSuit = ViewBindings.findChildViewById(rootView, id);
      if (ivSuit == null) {
        break missingId;
      }

      id = R.id.v_item_bg;
      View vItemBg = ViewBindings.findChildViewById(rootView, id);
      if (vItemBg == null) {
        break missingId;
      }

      id = R.id.v_mask;
      View vMask = ViewBindings.findChildViewById(rootView, id);
      if (vMask == null) {
        break missingId;
      }

      return new ItemSuitListBinding((ConstraintLayout) rootView, ivSuit, vItemBg, vMask);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
