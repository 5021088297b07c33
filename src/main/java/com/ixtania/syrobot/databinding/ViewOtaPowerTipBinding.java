/*
 * Wraps one inflated view_ota_power_tip layout, keeping its RelativeLayout root and four required
 * children: cancel and confirm RoundButtons, a title TextView and a TextView under the id
 * view_date_wheel. Both inflate overloads end in bind, which finds every child once and passes
 * them all to the private constructor, so every field of a returned instance is set and none is
 * null. A root missing any of the four children ends the call with an exception rather than a
 * partial binding.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewOtaPowerTipBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundButton btnCancel;

  @NonNull
  public final RoundButton btnConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView viewDateWheel;

  private ViewOtaPowerTipBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
      @NonNull RoundButton btnConfirm, @NonNull TextView tvTitle,
      @NonNull TextView viewDateWheel) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.tvTitle = tvTitle;
    this.viewDateWheel = viewDateWheel;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOtaPowerTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOtaPowerTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here, so parent only lends its LayoutParams and the inflated
    // root, not the parent, is returned; attaching is done by addView below, which throws
    // NullPointerException if the flag is true and parent is null.
    View root = inflater.inflate(R.layout.view_ota_power_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOtaPowerTipBinding bind(@NonNull View rootView) {
    // Look up each required child in order; the first missing one is reported by its id.
    int id;
    // Each id is stored before its lookup, so a break leaves the id of the child that was not
    // found for the error message below.
    missingId: {
      id = R.id.btn_cancel;
      RoundButton btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btn_confirm;
      RoundButton btnConfirm = ViewBindings.findChildViewById(rootView, id);
      if (btnConfirm == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_date_wheel;
      TextView viewDateWheel = ViewBindings.findChildViewById(rootView, id);
      if (viewDateWheel == null) {
        break missingId;
      }

      return new ViewOtaPowerTipBinding((RelativeLayout) rootView, btnCancel, btnConfirm, tvTitle,
          viewDateWheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
