/*
 * Binds the include_back_ble_setting layout: a ConstraintLayout root with the three
 * AppCompatImageView children btnLeft, imgbtnBle and imgbtnSetting. inflate builds the tree from
 * the layout and passes the root to bind. bind can also take a tree inflated elsewhere. Each ID is
 * checked in turn, and the first absent one aborts with its resource name, so a returned binding
 * has no null field.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class IncludeBackBleSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnLeft;

  @NonNull
  public final AppCompatImageView imgbtnBle;

  @NonNull
  public final AppCompatImageView imgbtnSetting;

  private IncludeBackBleSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnLeft, @NonNull AppCompatImageView imgbtnBle,
      @NonNull AppCompatImageView imgbtnSetting) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.imgbtnBle = imgbtnBle;
    this.imgbtnSetting = imgbtnSetting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBackBleSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is passed, so the root's layout_ attributes are discarded.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBackBleSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate yields the layout root, and any parent only
    // contributes layout params at this step.
    View root = inflater.inflate(R.layout.include_back_ble_setting, parent, false);
    if (attachToParent) {
      // A true attachToParent with a null parent throws NullPointerException at this call.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBackBleSettingBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // Lookup order is btn_left, imgbtn_ble, imgbtn_setting. For example, with imgbtn_ble and
    // imgbtn_setting both absent, the exception names imgbtn_ble, and imgbtn_setting is never
    // looked up.
    missingId: {
      id = R.id.btn_left;
      AppCompatImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.imgbtn_ble;
      AppCompatImageView imgbtnBle = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnBle == null) {
        break missingId;
      }

      id = R.id.imgbtn_setting;
      AppCompatImageView imgbtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnSetting == null) {
        break missingId;
      }

      // The cast runs only after all three children are found, so a non-ConstraintLayout root
      // fails here with ClassCastException.
      return new IncludeBackBleSettingBinding((ConstraintLayout) rootView, btnLeft, imgbtnBle,
          imgbtnSetting);
    }
    // Reached only by a break, with id still holding the ID whose lookup returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
