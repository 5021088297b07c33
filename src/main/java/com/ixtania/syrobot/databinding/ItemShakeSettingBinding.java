/*
 * Binds item_shake_setting, a LinearLayout holding a CheckBox, a RadioGroup and two RadioButtons.
 * Both inflate overloads finish in bind. bind finds item_cb_port, item_rb_corotation,
 * item_rb_reversal and item_rg below the root in that order, and throws a NullPointerException
 * with the resource name of the first one missing. Whether the buttons sit inside the group is
 * fixed by the layout; this class only keeps references to them.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ItemShakeSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox itemCbPort;

  @NonNull
  public final RadioButton itemRbCorotation;

  @NonNull
  public final RadioButton itemRbReversal;

  @NonNull
  public final RadioGroup itemRg;

  private ItemShakeSettingBinding(@NonNull LinearLayout rootView, @NonNull CheckBox itemCbPort,
      @NonNull RadioButton itemRbCorotation, @NonNull RadioButton itemRbReversal,
      @NonNull RadioGroup itemRg) {
    this.rootView = rootView;
    this.itemCbPort = itemCbPort;
    this.itemRbCorotation = itemRbCorotation;
    this.itemRbReversal = itemRbReversal;
    this.itemRg = itemRg;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemShakeSettingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * With attachToParent false, parent is only used for layout params and may be null; with true it
   * must be non-null because addView is called on it.
   */
  @NonNull
  public static ItemShakeSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_shake_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemShakeSettingBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing child can be reported by name.
    int id;
    // The buttons are looked up before their group, so a layout missing both item_rb_reversal and
    // item_rg reports item_rb_reversal.
    missingId: {
      id = R.id.item_cb_port;
      CheckBox itemCbPort = ViewBindings.findChildViewById(rootView, id);
      if (itemCbPort == null) {
        break missingId;
      }

      id = R.id.item_rb_corotation;
      RadioButton itemRbCorotation = ViewBindings.findChildViewById(rootView, id);
      if (itemRbCorotation == null) {
        break missingId;
      }

      id = R.id.item_rb_reversal;
      RadioButton itemRbReversal = ViewBindings.findChildViewById(rootView, id);
      if (itemRbReversal == null) {
        break missingId;
      }

      id = R.id.item_rg;
      RadioGroup itemRg = ViewBindings.findChildViewById(rootView, id);
      if (itemRg == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after every lookup has succeeded; another root
      // type fails with ClassCastException.
      return new ItemShakeSettingBinding((LinearLayout) rootView, itemCbPort, itemRbCorotation,
          itemRbReversal, itemRg);
    }
    // The message carries the full resource name, for example com.ixtania.syrobot:id/item_rg when
    // the group is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
