/*
 * Wraps the item_draw_list layout so callers reach its root and three named children through final
 * fields instead of repeated lookups. Either inflate overload builds the view tree and hands it to
 * bind. bind resolves the children in a fixed order and either returns a filled binding or throws,
 * naming the first id it could not find. The root also serves as itemDrawContent, so that field
 * and getRoot return the same ConstraintLayout.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ItemDrawListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Same object as rootView, because bind casts the root itself rather than searching for a child.
   */
  @NonNull
  public final ConstraintLayout itemDrawContent;

  @NonNull
  public final ImageView ivSavePath;

  @NonNull
  public final View vBg;

  @NonNull
  public final View vChosen;

  private ItemDrawListBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout itemDrawContent, @NonNull ImageView ivSavePath, @NonNull View vBg,
      @NonNull View vChosen) {
    this.rootView = rootView;
    this.itemDrawContent = itemDrawContent;
    this.ivSavePath = ivSavePath;
    this.vBg = vBg;
    this.vChosen = vChosen;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDrawListBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no ViewGroup to build layout params for the root, and
    // nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDrawListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root gets layout params suited to it. Attaching is left to
    // the addView call below.
    View root = inflater.inflate(R.layout.item_draw_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemDrawListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing child can be reported by name.
    ConstraintLayout itemDrawContent = (ConstraintLayout) rootView;

    int id;
    missingId: {
      id = R.id.iv_save_path;
      ImageView ivSavePath = ViewBindings.findChildViewById(rootView, id);
      if (ivSavePath == null) {
        break missingId;
      }

      id = R.id.v_bg;
      View vBg = ViewBindings.findChildViewById(rootView, id);
      if (vBg == null) {
        break missingId;
      }

      id = R.id.v_chosen;
      View vChosen = ViewBindings.findChildViewById(rootView, id);
      if (vChosen == null) {
        break missingId;
      }

      return new ItemDrawListBinding((ConstraintLayout) rootView, itemDrawContent, ivSavePath, vBg,
          vChosen);
    }
    // getResourceName yields a full name such as com.ixtania.syrobot:id/v_bg, so a layout lacking
    // v_bg fails with that name in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
