/*
 * Binds the include_back_setting layout: a ConstraintLayout root with the two AppCompatImageView
 * children btnLeft and imgbtnSetting. inflate creates the view tree and delegates to bind, which
 * can also bind an existing tree directly. bind rejects the tree at the first missing ID, so a
 * returned instance holds both children non-null.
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

public final class IncludeBackSettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnLeft;

  @NonNull
  public final AppCompatImageView imgbtnSetting;

  private IncludeBackSettingBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnLeft, @NonNull AppCompatImageView imgbtnSetting) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.imgbtnSetting = imgbtnSetting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static IncludeBackSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent, the root's layout_ attributes have nothing to resolve against and are
    // dropped.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncludeBackSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false even when a parent is given, so inflate returns the layout root and
    // attachment is left to the next step.
    View root = inflater.inflate(R.layout.include_back_setting, parent, false);
    if (attachToParent) {
      // attachToParent true requires a non-null parent, or this throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncludeBackSettingBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view is reported by its resource name.
    int id;
    // btn_left is looked up first, so when both IDs are absent, the reported name is btn_left.
    missingId: {
      id = R.id.btn_left;
      AppCompatImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.imgbtn_setting;
      AppCompatImageView imgbtnSetting = ViewBindings.findChildViewById(rootView, id);
      if (imgbtnSetting == null) {
        break missingId;
      }

      // The root is cast after both children are found, so a root of another view class throws
      // ClassCastException at this point.
      return new IncludeBackSettingBinding((ConstraintLayout) rootView, btnLeft, imgbtnSetting);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message is the fixed prefix joined to a name of the form package:id/entry for the failed
    // lookup.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
