/*
 * Binds the view_permission_gallery_tip layout, a RelativeLayout root holding two RoundButtons for
 * cancel and confirm, a tvTitle TextView and a TextView under the id view_date_wheel. The inflate
 * path creates the tree and passes it to bind, which resolves all four children once. The fields
 * are final, so later access goes through them instead of searching the tree again.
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

public final class ViewPermissionGalleryTipBinding implements ViewBinding {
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

  private ViewPermissionGalleryTipBinding(@NonNull RelativeLayout rootView,
      @NonNull RoundButton btnCancel, @NonNull RoundButton btnConfirm, @NonNull TextView tvTitle,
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
  public static ViewPermissionGalleryTipBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPermissionGalleryTipBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToParent false and calling addView afterwards means the layout's own
    // root is returned in both cases, which bind needs; with true the inflater would return parent
    // instead. If the flag is true, parent must not be null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.view_permission_gallery_tip, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPermissionGalleryTipBinding bind(@NonNull View rootView) {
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
      TextView viewDateWheel = ViewBindings.findChildViewById(rootView, id);
      if (viewDateWheel == null) {
        break missingId;
      }

      return new ViewPermissionGalleryTipBinding((RelativeLayout) rootView, btnCancel, btnConfirm,
          tvTitle, viewDateWheel);
    }
    // For a missing view_date_wheel, for example, id still holds R.id.view_date_wheel, and its
    // resource name in package:type/entry form ends the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
