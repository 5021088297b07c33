/*
 * Binds the views of the activity_login layout to typed final fields, with a ConstraintLayout
 * root. Either inflate overload inflates the layout and hands its root to bind. bind looks up
 * seventeen required children by resource ID in a fixed order and builds the binding only when all
 * are present. Otherwise it throws an exception naming the first ID that was missing.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;
import com.ixtania.syrobot.widget.round.RoundConstraintLayout;

public final class ActivityLoginBinding implements ViewBinding {
  /**
   * Not looked up by ID; bind stores the root passed to it, cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundButton btnCode;

  @NonNull
  public final RoundButton btnLogin;

  @NonNull
  public final AppCompatEditText editCode;

  @NonNull
  public final AppCompatEditText editPhone;

  /**
   * Typed as AppCompatImageView, so the view carrying iv_back in this layout must be an instance
   * of that class.
   */
  @NonNull
  public final AppCompatImageView ivBack;

  @NonNull
  public final RoundConstraintLayout layoutAccount;

  @NonNull
  public final RoundConstraintLayout layoutCode;

  @NonNull
  public final LinearLayout llCnP;

  @NonNull
  public final ImageView tagAccount;

  @NonNull
  public final ImageView tagCode;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView txtAgreement;

  @NonNull
  public final TextView txtTourist;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull RoundButton btnCode,
      @NonNull RoundButton btnLogin, @NonNull AppCompatEditText editCode,
      @NonNull AppCompatEditText editPhone, @NonNull AppCompatImageView ivBack,
      @NonNull RoundConstraintLayout layoutAccount, @NonNull RoundConstraintLayout layoutCode,
      @NonNull LinearLayout llCnP, @NonNull ImageView tagAccount, @NonNull ImageView tagCode,
      @NonNull TextView tv1, @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4,
      @NonNull TextView tvSubtitle, @NonNull TextView txtAgreement,
      @NonNull TextView txtTourist) {
    this.rootView = rootView;
    this.btnCode = btnCode;
    this.btnLogin = btnLogin;
    this.editCode = editCode;
    this.editPhone = editPhone;
    this.ivBack = ivBack;
    this.layoutAccount = layoutAccount;
    this.layoutCode = layoutCode;
    this.llCnP = llCnP;
    this.tagAccount = tagAccount;
    this.tagCode = tagCode;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tvSubtitle = tvSubtitle;
    this.txtAgreement = txtAgreement;
    this.txtTourist = txtTourist;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the inflated root is neither attached nor given container layout
    // parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is always false here so that inflate returns the layout root, which bind
    // requires. parent is still used for layout parameters, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null or this throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    int id;
    // Every lookup assigns id just before searching, so a break from this labeled block leaves id
    // naming the view that was not found. Because the checks run top to bottom, only the first
    // absent ID is ever reported.
    missingId: {
      id = R.id.btn_code;
      // findChildViewById searches the root's descendants and returns null when no view carries
      // the ID. Its generic result is cast at this assignment, so a view of another class under
      // btn_code fails with ClassCastException rather than the missing-view message.
      RoundButton btnCode = ViewBindings.findChildViewById(rootView, id);
      if (btnCode == null) {
        break missingId;
      }

      id = R.id.btn_login;
      RoundButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.edit_code;
      AppCompatEditText editCode = ViewBindings.findChildViewById(rootView, id);
      if (editCode == null) {
        break missingId;
      }

      id = R.id.edit_phone;
      AppCompatEditText editPhone = ViewBindings.findChildViewById(rootView, id);
      if (editPhone == null) {
        break missingId;
      }

      id = R.id.iv_back;
      AppCompatImageView ivBack = ViewBindings.findChildViewById(rootView, id);
      if (ivBack == null) {
        break missingId;
      }

      id = R.id.layout_account;
      RoundConstraintLayout layoutAccount = ViewBindings.findChildViewById(rootView, id);
      if (layoutAccount == null) {
        break missingId;
      }

      id = R.id.layout_code;
      RoundConstraintLayout layoutCode = ViewBindings.findChildViewById(rootView, id);
      if (layoutCode == null) {
        break missingId;
      }

      id = R.id.ll_cn_p;
      LinearLayout llCnP = ViewBindings.findChildViewById(rootView, id);
      if (llCnP == null) {
        break missingId;
      }

      id = R.id.tag_account;
      ImageView tagAccount = ViewBindings.findChildViewById(rootView, id);
      if (tagAccount == null) {
        break missingId;
      }

      id = R.id.tag_code;
      ImageView tagCode = ViewBindings.findChildViewById(rootView, id);
      if (tagCode == null) {
        break missingId;
      }

      id = R.id.tv1;
      TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv4;
      TextView tv4 = ViewBindings.findChildViewById(rootView, id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.txtAgreement;
      TextView txtAgreement = ViewBindings.findChildViewById(rootView, id);
      if (txtAgreement == null) {
        break missingId;
      }

      id = R.id.txt_tourist;
      TextView txtTourist = ViewBindings.findChildViewById(rootView, id);
      if (txtTourist == null) {
        break missingId;
      }

      // Reached only after all seventeen lookups succeed. The root is cast here and not earlier,
      // so a root of the wrong type fails only once every child has been found.
      return new ActivityLoginBinding((ConstraintLayout) rootView, btnCode, btnLogin, editCode,
          editPhone, ivBack, layoutAccount, layoutCode, llCnP, tagAccount, tagCode, tv1, tv2, tv3,
          tv4, tvSubtitle, txtAgreement, txtTourist);
    }
    // Example: if tv3 is absent, the loop breaks with id equal to R.id.tv3. getResourceName turns
    // that into a readable name of the form package:id/tv3, which is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
