/*
 * Gives typed access to the state_ble_null layout: a RoundButton, an ImageView and a title
 * TextView in a ConstraintLayout root. Each inflate overload inflates the layout, optionally adds
 * it to a parent, and passes the root to bind. bind resolves btn_ok, iv_ble_distance and
 * txt_null_title in turn and throws a NullPointerException naming the first that is absent.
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
import com.ixtania.syrobot.widget.round.RoundButton;

public final class StateBleNullBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundButton btnOk;

  @NonNull
  public final ImageView ivBleDistance;

  @NonNull
  public final TextView txtNullTitle;

  private StateBleNullBinding(@NonNull ConstraintLayout rootView, @NonNull RoundButton btnOk,
      @NonNull ImageView ivBleDistance, @NonNull TextView txtNullTitle) {
    this.rootView = rootView;
    this.btnOk = btnOk;
    this.ivBleDistance = ivBleDistance;
    this.txtNullTitle = txtNullTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StateBleNullBinding inflate(@NonNull LayoutInflater inflater) {
    // Gives a detached root with no layout params taken from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StateBleNullBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.state_ble_null, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StateBleNullBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      // Because id is reassigned before each lookup, a break leaves it pointing at the lookup that
      // failed. For example, a missing iv_ble_distance yields only that name, even though
      // txt_null_title was never checked.
      id = R.id.btn_ok;
      RoundButton btnOk = ViewBindings.findChildViewById(rootView, id);
      if (btnOk == null) {
        break missingId;
      }

      id = R.id.iv_ble_distance;
      ImageView ivBleDistance = ViewBindings.findChildViewById(rootView, id);
      if (ivBleDistance == null) {
        break missingId;
      }

      id = R.id.txt_null_title;
      TextView txtNullTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtNullTitle == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens last, after all three children are found. So a wrong
      // root type surfaces as a ClassCastException, not the missing-view message.
      return new StateBleNullBinding((ConstraintLayout) rootView, btnOk, ivBleDistance,
          txtNullTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
