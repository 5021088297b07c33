/*
 * Binds the view_test_instruct layout to typed fields: cancel and confirm buttons plus two
 * TextViews, the second found under the view_date_wheel ID. inflate creates the tree detached,
 * adds it to the parent only on request, and bind resolves each child by ID in order, throwing
 * NullPointerException that names the first ID it cannot find.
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

public final class ViewTestInstructBinding implements ViewBinding {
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

  private ViewTestInstructBinding(@NonNull RelativeLayout rootView, @NonNull RoundButton btnCancel,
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
  public static ViewTestInstructBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewTestInstructBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false and adding the view by hand means root is the inflated layout, not the parent,
    // so bind searches the right tree; a true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.view_test_instruct, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewTestInstructBinding bind(@NonNull View rootView) {
    // Each lookup writes its ID here first; breaking out of the labeled block leaves the failed ID
    // for the error message, e.g. a layout lacking btn_confirm reports that name after btn_cancel
    // was found.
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
      TextView viewDateWheel = ViewBindings.findChildViewById(rootView, id);
      if (viewDateWheel == null) {
        break missingId;
      }

      // Reached only when all four lookups succeeded; rootView must itself be a RelativeLayout or
      // the cast fails.
      return new ViewTestInstructBinding((RelativeLayout) rootView, btnCancel, btnConfirm, tvTitle,
          viewDateWheel);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
