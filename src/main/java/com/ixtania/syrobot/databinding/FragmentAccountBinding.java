/*
 * Binds the fragment_account layout: a ConstraintLayout root with three RoundButtons, one
 * ImageView, three RoundTextViews, two plain TextViews and two nested ConstraintLayouts, all
 * required. bind resolves the eleven ids one after another, stops at the first absent one and
 * throws with its name, otherwise hands all eleven views to the private constructor. inflate only
 * creates the tree and delegates to bind, so both paths apply the same checks.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;
import com.ixtania.syrobot.widget.round.RoundTextView;

public final class FragmentAccountBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The public fields are final and filled only from checked lookups, so they are non-null for the
   * binding's whole life and refer to views inside rootView.
   */
  @NonNull
  public final RoundButton btnExit;

  @NonNull
  public final RoundButton btnLogin;

  @NonNull
  public final RoundButton btnRemove;

  @NonNull
  public final ImageView ivEdit;

  @NonNull
  public final RoundTextView tvBirthday;

  @NonNull
  public final RoundTextView tvNickname;

  @NonNull
  public final TextView tvNotLoginHint;

  @NonNull
  public final RoundTextView tvSex;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final ConstraintLayout viewAccount;

  @NonNull
  public final ConstraintLayout viewLogin;

  private FragmentAccountBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final RoundButton btnExit,
      @NonNull final RoundButton btnLogin,
      @NonNull final RoundButton btnRemove,
      @NonNull final ImageView ivEdit,
      @NonNull final RoundTextView tvBirthday,
      @NonNull final RoundTextView tvNickname,
      @NonNull final TextView tvNotLoginHint,
      @NonNull final RoundTextView tvSex,
      @NonNull final TextView tvSubtitle,
      @NonNull final ConstraintLayout viewAccount,
      @NonNull final ConstraintLayout viewLogin
  ) {
    this.rootView = rootView;
    this.btnExit = btnExit;
    this.btnLogin = btnLogin;
    this.btnRemove = btnRemove;
    this.ivEdit = ivEdit;
    this.tvBirthday = tvBirthday;
    this.tvNickname = tvNickname;
    this.tvNotLoginHint = tvNotLoginHint;
    this.tvSex = tvSex;
    this.tvSubtitle = tvSubtitle;
    this.viewAccount = viewAccount;
    this.viewLogin = viewLogin;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAccountBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAccountBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // The inflater is told not to attach, which makes it return the account layout's own root; the
    // manual addView afterwards is what honours attachToParent, and it throws when parent is null.
    final View root = inflater.inflate(R.layout.fragment_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAccountBinding bind(@NonNull final View rootView) {
    // Holds the id currently being looked up; the message built after the block reads it following
    // a break.
    int id;
    // Each lookup is guarded in turn, btn_exit first and view_login last, so only the earliest
    // missing id in that order is reported.
    missingId: {
      id = R.id.btn_exit;
      // The lookup is generic, so a view with this id that is not a RoundButton fails at this
      // assignment with ClassCastException rather than reaching the null check.
      final RoundButton btnExit = ViewBindings.findChildViewById(rootView, id);
      if (btnExit == null) {
        break missingId;
      }

      id = R.id.btn_login;
      final RoundButton btnLogin = ViewBindings.findChildViewById(rootView, id);
      if (btnLogin == null) {
        break missingId;
      }

      id = R.id.btn_remove;
      final RoundButton btnRemove = ViewBindings.findChildViewById(rootView, id);
      if (btnRemove == null) {
        break missingId;
      }

      id = R.id.iv_edit;
      final ImageView ivEdit = ViewBindings.findChildViewById(rootView, id);
      if (ivEdit == null) {
        break missingId;
      }

      id = R.id.tv_birthday;
      final RoundTextView tvBirthday = ViewBindings.findChildViewById(rootView, id);
      if (tvBirthday == null) {
        break missingId;
      }

      id = R.id.tv_nickname;
      final RoundTextView tvNickname = ViewBindings.findChildViewById(rootView, id);
      if (tvNickname == null) {
        break missingId;
      }

      id = R.id.tv_not_login_hint;
      final TextView tvNotLoginHint = ViewBindings.findChildViewById(rootView, id);
      if (tvNotLoginHint == null) {
        break missingId;
      }

      id = R.id.tv_sex;
      final RoundTextView tvSex = ViewBindings.findChildViewById(rootView, id);
      if (tvSex == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      final TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.view_account;
      final ConstraintLayout viewAccount = ViewBindings.findChildViewById(rootView, id);
      if (viewAccount == null) {
        break missingId;
      }

      id = R.id.view_login;
      final ConstraintLayout viewLogin = ViewBindings.findChildViewById(rootView, id);
      if (viewLogin == null) {
        break missingId;
      }

      // The root is only cast here, after every child was found, so a layout with all ids but a
      // different root class still fails.
      return new FragmentAccountBinding((ConstraintLayout) rootView, btnExit, btnLogin, btnRemove,
          ivEdit, tvBirthday, tvNickname, tvNotLoginHint, tvSex, tvSubtitle, viewAccount, viewLogin);
    }
    // Resolves id to a name such as "com.ixtania.syrobot:id/btn_exit" for the message.
    final String missingId = rootView.getResources().getResourceName(id);
    // Nothing is returned on this path; the exception carries the resolved name of the first
    // missing id.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
