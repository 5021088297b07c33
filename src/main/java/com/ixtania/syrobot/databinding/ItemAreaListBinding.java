/*
 * Binds the item_area_list layout: a ConstraintLayout root with the two TextView children areaCode
 * and areaName. A caller either inflates the layout, which then runs bind on the new root, or
 * binds a tree it already has. bind stops at the first ID not found and throws with its resource
 * name, so a returned instance has both text views non-null.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ItemAreaListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView areaCode;

  @NonNull
  public final TextView areaName;

  private ItemAreaListBinding(@NonNull ConstraintLayout rootView, @NonNull TextView areaCode,
      @NonNull TextView areaName) {
    this.rootView = rootView;
    this.areaCode = areaCode;
    this.areaName = areaName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAreaListBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root's layout_ attributes cannot be turned into layout params and are
    // discarded.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemAreaListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is kept false so that the layout root is returned, with parent, when given,
    // used only for layout params.
    View root = inflater.inflate(R.layout.item_area_list, parent, false);
    if (attachToParent) {
      // If attachToParent is true but parent is null, this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemAreaListBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // area_code is tried before area_name, so with both absent, only area_code is reported.
    missingId: {
      id = R.id.area_code;
      TextView areaCode = ViewBindings.findChildViewById(rootView, id);
      if (areaCode == null) {
        break missingId;
      }

      id = R.id.area_name;
      TextView areaName = ViewBindings.findChildViewById(rootView, id);
      if (areaName == null) {
        break missingId;
      }

      // The root is cast after both lookups pass, so a root of another class throws
      // ClassCastException here.
      return new ItemAreaListBinding((ConstraintLayout) rootView, areaCode, areaName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The exception text ends with the failed ID's name in the form package:id/entry.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
