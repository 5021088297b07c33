/*
 * Binds the activity_custom_control_battery layout to typed fields: an AutoAdsorbView, three image
 * buttons, a back button and a Toolbar title bar. The inflate overloads create the view tree and
 * pass its root to bind. bind resolves six ids in order and returns a binding only when all of
 * them resolve. A failed lookup skips the rest and throws a NullPointerException naming that id's
 * resource.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.adsorbview.base.AutoAdsorbView;

public final class ActivityCustomControlBatteryBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AutoAdsorbView autoAdsorbView;

  @NonNull
  public final ImageButton imgbtnAdd;

  @NonNull
  public final ImageButton imgbtnBle;

  @NonNull
  public final ImageButton imgbtnEdit;

  @NonNull
  public final ImageButton ivBack;

  @NonNull
  public final Toolbar titleBar;

  /**
   * Private, so instances come only from bind, after every argument has been checked for null.
   */
  private ActivityCustomControlBatteryBinding(@NonNull ConstraintLayout rootView,
      @NonNull AutoAdsorbView autoAdsorbView, @NonNull ImageButton imgbtnAdd,
      @NonNull ImageButton imgbtnBle, @NonNull ImageButton imgbtnEdit, @NonNull ImageButton ivBack,
      @NonNull Toolbar titleBar) {
    this.rootView = rootView;
    this.autoAdsorbView = autoAdsorbView;
    this.imgbtnAdd = imgbtnAdd;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnEdit = imgbtnEdit;
    this.ivBack = ivBack;
    this.titleBar = titleBar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomControlBatteryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomControlBatteryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the layout root itself for bind, and a given parent supplies only
    // layout params. Attachment is done separately afterwards, which requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_custom_control_battery, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomControlBatteryBinding bind(@NonNull View rootView) {
    // Each lookup keeps its id so the first missing view can be named in the error.
    int id;
    missingId: {
      id = R.id.auto_adsorb_view;
      // This view comes from the app's own widget package. Its class must match AutoAdsorbView,
      // because the generic lookup's result is cast when it is assigned.
      AutoAdsorbView autoAdsorbView = ViewBindings.findChildViewById(rootView, id);
      if (autoAdsorbView == null) {
        break missingId;
      }

      id = R.id.imgbtn_add;
      ImageButton imgbtnAdd = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnAdd == null) {
        break missingId;
      }

      id = R.id.imgbtn_ble;
      ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_edit;
      ImageButton imgbtnEdit = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnEdit == null) {
        break missingId;
      }

      id = R.id.iv_back;
      // iv_back is typed as ImageButton in this layout. A plain ImageView with this id would throw
      // ClassCastException on assignment, not the missing-view error.
      ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // This is the androidx Toolbar, so the view declared with this id must be that class or a
      // subclass.
      Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or the cast throws even after all six views were
      // found.
      return new ActivityCustomControlBatteryBinding((ConstraintLayout) rootView, autoAdsorbView,
          imgbtnAdd, imgbtnBle, imgbtnEdit, ivBack, titleBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // If auto_adsorb_view is found but imgbtn_add is not, id is R.id.imgbtn_add and the message
    // ends with that resource name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
