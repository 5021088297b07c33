/*
 * Binds item_mould_battery_list, whose root is the project's RoundConstraintLayout. It exposes a
 * name text, a menu icon, a crop icon, a mask view, three mask action icons and a ConstraintLayout
 * Group. Both inflate overloads end in bind, which searches below the root for the eight ids in
 * declaration order. It stops at the first miss and throws a NullPointerException carrying that
 * id's resource name. The root is cast and every reference handed to the private constructor only
 * when all eight are found, so a returned binding never holds a null field.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundConstraintLayout;

public final class ItemMouldBatteryListBinding implements ViewBinding {
  @NonNull
  private final RoundConstraintLayout rootView;

  /**
   * A ConstraintLayout Group; which views it covers is set in the layout, not here.
   */
  @NonNull
  public final Group groupMask;

  @NonNull
  public final ImageView ivDiyCrop;

  @NonNull
  public final ImageView ivDiyMaskCopy;

  @NonNull
  public final ImageView ivDiyMaskDelete;

  @NonNull
  public final ImageView ivDiyMaskEdit;

  @NonNull
  public final ImageView ivDiyMenu;

  @NonNull
  public final TextView tvDiyName;

  @NonNull
  public final View vDiyMask;

  private ItemMouldBatteryListBinding(@NonNull RoundConstraintLayout rootView,
      @NonNull Group groupMask, @NonNull ImageView ivDiyCrop, @NonNull ImageView ivDiyMaskCopy,
      @NonNull ImageView ivDiyMaskDelete, @NonNull ImageView ivDiyMaskEdit,
      @NonNull ImageView ivDiyMenu, @NonNull TextView tvDiyName, @NonNull View vDiyMask) {
    this.rootView = rootView;
    this.groupMask = groupMask;
    this.ivDiyCrop = ivDiyCrop;
    this.ivDiyMaskCopy = ivDiyMaskCopy;
    this.ivDiyMaskDelete = ivDiyMaskDelete;
    this.ivDiyMaskEdit = ivDiyMaskEdit;
    this.ivDiyMenu = ivDiyMenu;
    this.tvDiyName = tvDiyName;
    this.vDiyMask = vDiyMask;
  }

  @Override
  @NonNull
  public RoundConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemMouldBatteryListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemMouldBatteryListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here so that the inflater returns the layout's own root, which
    // bind expects, and not the parent.
    View root = inflater.inflate(R.layout.item_mould_battery_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemMouldBatteryListBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing child can be reported by name.
    int id;
    // Order matters for reporting. If both iv_diy_menu and tv_diy_name were absent, the message
    // would name iv_diy_menu because it is checked first.
    missingId: {
      id = R.id.group_mask;
      Group groupMask = ViewBindings.findChildViewById(rootView, id);
      if (groupMask == null) {
        break missingId;
      }

      id = R.id.iv_diy_crop;
      ImageView ivDiyCrop = ViewBindings.findChildViewById(rootView, id);
      if (ivDiyCrop == null) {
        break missingId;
      }

      id = R.id.iv_diy_mask_copy;
      ImageView ivDiyMaskCopy = ViewBindings.findChildViewById(rootView, id);
      if (ivDiyMaskCopy == null) {
        break missingId;
      }

      id = R.id.iv_diy_mask_delete;
      ImageView ivDiyMaskDelete = ViewBindings.findChildViewById(rootView, id);
      if (ivDiyMaskDelete == null) {
        break missingId;
      }

      id = R.id.iv_diy_mask_edit;
      ImageView ivDiyMaskEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivDiyMaskEdit == null) {
        break missingId;
      }

      id = R.id.iv_diy_menu;
      ImageView ivDiyMenu = ViewBindings.findChildViewById(rootView, id);
      if (ivDiyMenu == null) {
        break missingId;
      }

      id = R.id.tv_diy_name;
      TextView tvDiyName = ViewBindings.findChildViewById(rootView, id);
      if (tvDiyName == null) {
        break missingId;
      }

      id = R.id.v_diy_mask;
      View vDiyMask = ViewBindings.findChildViewById(rootView, id);
      if (vDiyMask == null) {
        break missingId;
      }

      // The cast comes after the eight lookups, so a root of another type passes every search and
      // only then fails with ClassCastException.
      return new ItemMouldBatteryListBinding((RoundConstraintLayout) rootView, groupMask, ivDiyCrop,
          ivDiyMaskCopy, ivDiyMaskDelete, ivDiyMaskEdit, ivDiyMenu, tvDiyName, vDiyMask);
    }
    // getResourceName gives package, type and entry, for example com.ixtania.syrobot:id/v_diy_mask
    // when the mask view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
