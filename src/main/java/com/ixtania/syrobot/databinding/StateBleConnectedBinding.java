/*
 * Binds the state_ble_connected layout, exposing a RoundButton, an ImageView and a title TextView
 * under a ConstraintLayout root. inflate creates the tree from the layout, and bind looks up
 * btn_search2, iv_connect_succeed and tvConnectTitle in that order. A binding exists only when all
 * three are present; the first one missing is named in the thrown NullPointerException.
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

public final class StateBleConnectedBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundButton btnSearch2;

  @NonNull
  public final ImageView ivConnectSucceed;

  @NonNull
  public final TextView tvConnectTitle;

  private StateBleConnectedBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundButton btnSearch2, @NonNull ImageView ivConnectSucceed,
      @NonNull TextView tvConnectTitle) {
    this.rootView = rootView;
    this.btnSearch2 = btnSearch2;
    this.ivConnectSucceed = ivConnectSucceed;
    this.tvConnectTitle = tvConnectTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static StateBleConnectedBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StateBleConnectedBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent without attaching lets the inflater build the root's layout params from
    // parent. The root stays detached unless attachToParent asks for addView.
    View root = inflater.inflate(R.layout.state_ble_connected, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StateBleConnectedBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_search2;
      RoundButton btnSearch2 = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch2 == null) {
        break missingId;
      }

      id = R.id.iv_connect_succeed;
      ImageView ivConnectSucceed = ViewBindings.findChildViewById(rootView, id);
      if (ivConnectSucceed == null) {
        break missingId;
      }

      // The id is matched exactly as R.id.tvConnectTitle. A layout whose title view carries any
      // other id fails here, with that name in the message.
      id = R.id.tvConnectTitle;
      TextView tvConnectTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvConnectTitle == null) {
        break missingId;
      }

      return new StateBleConnectedBinding((ConstraintLayout) rootView, btnSearch2,
          ivConnectSucceed, tvConnectTitle);
    }
    // getResourceName yields the package:id/entry form. For instance, the name ends in
    // id/btn_search2 when the button is the first absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
