/*
 * Binds the fragment_about layout: a ConstraintLayout root plus twelve required descendants,
 * namely an ImageView, a LinearLayout, nine TextViews and a nested ConstraintLayout. inflate
 * builds the tree and calls bind; bind looks up each id in a fixed order and either returns a
 * binding holding all of them or throws naming the first id it could not find. Once built, every
 * field points at a view in that one tree and none is null.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class FragmentAboutBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTourist;

  @NonNull
  public final LinearLayout llCnP;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tvAdoutMsg;

  @NonNull
  public final TextView tvAdoutVistion;

  @NonNull
  public final TextView tvIcpMsg;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView txtAgreement;

  @NonNull
  public final ConstraintLayout viewLogin;

  /**
   * Private so that bind is the only way in, which means each argument has already passed its null
   * check.
   */
  private FragmentAboutBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final ImageView ivTourist,
      @NonNull final LinearLayout llCnP,
      @NonNull final TextView tv1,
      @NonNull final TextView tv2,
      @NonNull final TextView tv3,
      @NonNull final TextView tv4,
      @NonNull final TextView tvAdoutMsg,
      @NonNull final TextView tvAdoutVistion,
      @NonNull final TextView tvIcpMsg,
      @NonNull final TextView tvSubtitle,
      @NonNull final TextView txtAgreement,
      @NonNull final ConstraintLayout viewLogin
  ) {
    this.rootView = rootView;
    this.ivTourist = ivTourist;
    this.llCnP = llCnP;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tvAdoutMsg = tvAdoutMsg;
    this.tvAdoutVistion = tvAdoutVistion;
    this.tvIcpMsg = tvIcpMsg;
    this.tvSubtitle = tvSubtitle;
    this.txtAgreement = txtAgreement;
    this.viewLogin = viewLogin;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentAboutBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentAboutBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // parent is given only for layout params; the inflater never attaches, so the returned root is
    // the about layout itself, and attaching it by hand requires a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentAboutBinding bind(@NonNull final View rootView) {
    // id is declared outside the labeled block so that, after a break, it still holds the id whose
    // lookup failed.
    int id;
    // Lookups run in field order and the first null breaks out of the block; if both tv2 and
    // txtAgreement were absent, the message would name tv2 only.
    missingId: {
      id = R.id.iv_tourist;
      // The search covers the views below rootView, not rootView itself, and the assignment throws
      // ClassCastException if the matching view is not an ImageView.
      final ImageView ivTourist = ViewBindings.findChildViewById(rootView, id);
      if (ivTourist == null) {
        break missingId;
      }

      id = R.id.ll_cn_p;
      final LinearLayout llCnP = ViewBindings.findChildViewById(rootView, id);
      if (llCnP == null) {
        break missingId;
      }

      id = R.id.tv1;
      final TextView tv1 = ViewBindings.findChildViewById(rootView, id);
      if (tv1 == null) {
        break missingId;
      }

      id = R.id.tv2;
      final TextView tv2 = ViewBindings.findChildViewById(rootView, id);
      if (tv2 == null) {
        break missingId;
      }

      id = R.id.tv3;
      final TextView tv3 = ViewBindings.findChildViewById(rootView, id);
      if (tv3 == null) {
        break missingId;
      }

      id = R.id.tv4;
      final TextView tv4 = ViewBindings.findChildViewById(rootView, id);
      if (tv4 == null) {
        break missingId;
      }

      id = R.id.tv_adout_msg;
      final TextView tvAdoutMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvAdoutMsg == null) {
        break missingId;
      }

      id = R.id.tvAdoutVistion;
      final TextView tvAdoutVistion = ViewBindings.findChildViewById(rootView, id);
      if (tvAdoutVistion == null) {
        break missingId;
      }

      id = R.id.tv_icp_msg;
      final TextView tvIcpMsg = ViewBindings.findChildViewById(rootView, id);
      if (tvIcpMsg == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      final TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.txtAgreement;
      final TextView txtAgreement = ViewBindings.findChildViewById(rootView, id);
      if (txtAgreement == null) {
        break missingId;
      }

      id = R.id.view_login;
      final ConstraintLayout viewLogin = ViewBindings.findChildViewById(rootView, id);
      if (viewLogin == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the root cast fails if the layout's top
      // element is not a ConstraintLayout.
      return new FragmentAboutBinding((ConstraintLayout) rootView, ivTourist, llCnP, tv1, tv2, tv3,
          tv4, tvAdoutMsg, tvAdoutVistion, tvIcpMsg, tvSubtitle, txtAgreement, viewLogin);
    }
    // Gives the "package:type/entry" form, for example "com.ixtania.syrobot:id/iv_tourist".
    final String missingId = rootView.getResources().getResourceName(id);
    // Thrown as NullPointerException, so catch blocks for that type also catch a layout that lacks
    // one of the ids.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
