/*
 * Binds the item_suit_list_empty layout, which has the same three ids as the non-empty suit item:
 * iv_suit, v_item_bg and v_mask. inflate creates the view tree from that layout and passes its
 * root to bind. bind finds each required child, stops at the first absent one and throws a
 * NullPointerException naming it, so a returned binding always has every field set. The root is
 * cast to ConstraintLayout.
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

public final class ItemSuitListEmptyBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MatrixBottomScaleImageView ivSuit;

  @NonNull
  public final View vItemBg;

  @NonNull
  public final View vMask;

  private ItemSuitListEmptyBinding(@NonNull ConstraintLayout rootView,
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
  public static ItemSuitListEmptyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSuitListEmptyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the root detached until addView runs. So inflate(inflater)
    // yields a view with no parent, and it is added to a container only if the caller does so.
    View root = inflater.inflate(R.layout.item_suit_list_empty, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSuitListEmptyBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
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

      return new ItemSuitListEmptyBinding((ConstraintLayout) rootView, ivSuit, vItemBg, vMask);
    }
    // getResourceName gives the full package:id/name form. For example, when only the mask is
    // absent the name ends in id/v_mask.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
