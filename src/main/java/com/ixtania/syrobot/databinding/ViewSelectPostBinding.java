/*
 * Binds the view_select_post layout, a RelativeLayout root with cancel and confirm RoundButtons, a
 * tvTitle TextView and a WheelView under id view_date_wheel. bind finds the four children in that
 * order and builds an instance only when all exist. Both inflate overloads create the tree and end
 * in bind.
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

import com.contrarywind.view.WheelView;
import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewSelectPostBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RoundButton btnCancel;

  @NonNull
  public final RoundButton btnConfirm;

  @NonNull
  public final TextView tvTitle;

  /**
   * Typed as WheelView, so the child under view_date_wheel must be that class; findChildViewById
   * returns it through a generic cast, so a different view type there fails with
   * ClassCastException at the assignment in bind.
   */
  @NonNull
  public final WheelView viewDateWheel;

  private ViewSelectPostBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
      @NonNull RoundButton btnConfirm, @NonNull TextView tvTitle,
      @NonNull WheelView viewDateWheel) {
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
  public static ViewSelectPostBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no LayoutParams from the inflater, so a container it is later
    // added to supplies its default ones.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewSelectPostBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.view_select_post, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewSelectPostBinding bind(@NonNull View rootView) {
    // Look up each required child in order; the first missing one is reported by its id.
    int id;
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
      WheelView viewDateWheel = ViewBindings.findChildViewById(rootView, id);
      if (viewDateWheel == null) {
        break missingId;
      }

      return new ViewSelectPostBinding((RelativeLayout) rootView, btnCancel, btnConfirm, tvTitle,
          viewDateWheel);
    }
    // id still holds the resource id from the failed step, so the message names the first child
    // not found, in package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
