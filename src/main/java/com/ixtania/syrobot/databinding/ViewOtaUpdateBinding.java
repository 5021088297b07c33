/*
 * Binds the view_ota_update layout, whose LinearLayout root holds a ProgressBar and two TextViews,
 * txtHint and txtTitle. inflate builds the view tree and calls bind. bind looks up the three
 * children in field order and builds the instance only when all are found; otherwise it throws and
 * names the first one missing.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ViewOtaUpdateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar otaProgress;

  @NonNull
  public final TextView txtHint;

  @NonNull
  public final TextView txtTitle;

  private ViewOtaUpdateBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar otaProgress,
      @NonNull TextView txtHint, @NonNull TextView txtTitle) {
    this.rootView = rootView;
    this.otaProgress = otaProgress;
    this.txtHint = txtHint;
    this.txtTitle = txtTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewOtaUpdateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewOtaUpdateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the root take LayoutParams sized for that
    // parent without being added yet; addView then attaches it only if asked, and needs a non-null
    // parent in that case.
    View root = inflater.inflate(R.layout.view_ota_update, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewOtaUpdateBinding bind(@NonNull View rootView) {
    // Look up each required child in order; the first missing one is reported by its id.
    int id;
    missingId: {
      id = R.id.otaProgress;
      ProgressBar otaProgress = ViewBindings.findChildViewById(rootView, id);
      if (otaProgress == null) {
        break missingId;
      }

      id = R.id.txtHint;
      TextView txtHint = ViewBindings.findChildViewById(rootView, id);
      if (txtHint == null) {
        break missingId;
      }

      id = R.id.txtTitle;
      TextView txtTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtTitle == null) {
        break missingId;
      }

      return new ViewOtaUpdateBinding((LinearLayout) rootView, otaProgress, txtHint, txtTitle);
    }
    // The id left from the failed step, such as R.id.txtHint when only the progress bar was found,
    // is turned into its package:type/entry resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
