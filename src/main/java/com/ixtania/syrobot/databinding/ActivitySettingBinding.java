/*
 * Inflates the activity_setting layout, or binds a view that is already inflated, and keeps typed
 * references to its ConstraintLayout root and eight children. Among these are four ImageViews, a
 * FrameLayout, a TextView and a plain View. Both inflate overloads pass the new root to bind,
 * which looks up every child by id and only then calls the private constructor. If a child is
 * absent, bind throws a NullPointerException naming that id. Once built, a binding never changes
 * which views it points at.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivitySettingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnAbout;

  @NonNull
  public final ImageView btnAccount;

  @NonNull
  public final ImageView btnLanguage;

  @NonNull
  public final ImageView btnVersion;

  @NonNull
  public final FrameLayout container;

  @NonNull
  public final AppCompatImageView ivBack;

  /**
   * Typed as plain View, so bind accepts any view class under left_bg_view; this is the only field
   * here with no narrower type check on the lookup.
   */
  @NonNull
  public final View leftBgView;

  @NonNull
  public final TextView txtCopyright;

  private ActivitySettingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnAbout,
      @NonNull ImageView btnAccount, @NonNull ImageView btnLanguage, @NonNull ImageView btnVersion,
      @NonNull FrameLayout container, @NonNull AppCompatImageView ivBack,
      @NonNull View leftBgView, @NonNull TextView txtCopyright) {
    this.rootView = rootView;
    this.btnAbout = btnAbout;
    this.btnAccount = btnAccount;
    this.btnLanguage = btnLanguage;
    this.btnVersion = btnVersion;
    this.container = container;
    this.ivBack = ivBack;
    this.leftBgView = leftBgView;
    this.txtCopyright = txtCopyright;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given and nothing is attached, so the caller decides where the root goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the result is the layout's own top view; addView below does
    // the attaching and needs a non-null parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySettingBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Lookups follow field order, and the first missing view is the only one reported; for
    // example, if btn_version and txtCopyright are both absent, the message names btn_version.
    missingId: {
      id = R.id.btn_about;
      ImageView btnAbout = ViewBindings.findChildViewById(rootView, id);
      if (btnAbout == null) {
        break missingId;
      }

      id = R.id.btn_account;
      ImageView btnAccount = ViewBindings.findChildViewById(rootView, id);
      if (btnAccount == null) {
        break missingId;
      }

      id = R.id.btn_language;
      ImageView btnLanguage = ViewBindings.findChildViewById(rootView, id);
      if (btnLanguage == null) {
        break missingId;
      }

      id = R.id.btn_version;
      ImageView btnVersion = ViewBindings.findChildViewById(rootView, id);
      if (btnVersion == null) {
        break missingId;
      }

      id = R.id.container;
      FrameLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.iv_back;
      // The view under iv_back must be an AppCompatImageView or a subclass, otherwise the cast in
      // the generic lookup throws a ClassCastException.
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.left_bg_view;
      View leftBgView = ViewBindings.findChildViewById(rootView, id);
      if (leftBgView == null) {
        break missingId;
      }

      id = R.id.txtCopyright;
      TextView txtCopyright = ViewBindings.findChildViewById(rootView, id);
      if (txtCopyright == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, otherwise the cast throws after all eight lookups
      // have passed.
      return new ActivitySettingBinding((ConstraintLayout) rootView, btnAbout, btnAccount,
          btnLanguage, btnVersion, container, ivBack, leftBgView, txtCopyright);
    }
    // Because each step sets id before its lookup, id holds the failing id, and getResourceName
    // gives its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
