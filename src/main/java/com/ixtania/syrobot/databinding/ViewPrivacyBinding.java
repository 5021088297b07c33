/*
 * Binds the view_privacy layout, keeping its RelativeLayout root and fourteen required children.
 * These are the TextViews btn_accept and btn_not_to_use, title, content and tvGoto TextViews, four
 * TextViews tv1 to tv4, a LinearLayout llCnp, a ScrollView tvContent_layout and three plain Views
 * view_goto_lin, view_lin and view_v_lin. inflate creates the tree and calls bind, which looks up
 * all fourteen in field order before calling the private constructor. Any one missing child
 * therefore rejects the whole layout.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ViewPrivacyBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * btnAccept is declared as a TextView rather than a Button, so click handling relies on the
   * listener methods TextView inherits from View.
   */
  @NonNull
  public final TextView btnAccept;

  @NonNull
  public final TextView btnNotToUse;

  @NonNull
  public final LinearLayout llCnp;

  @NonNull
  public final TextView tv1;

  @NonNull
  public final TextView tv2;

  @NonNull
  public final TextView tv3;

  @NonNull
  public final TextView tv4;

  @NonNull
  public final TextView tvContent;

  @NonNull
  public final ScrollView tvContentLayout;

  @NonNull
  public final TextView tvGoto;

  @NonNull
  public final TextView tvTitle;

  /**
   * The three line fields are typed as plain View, so the lookups below accept any view type under
   * those ids and callers get only View methods on them.
   */
  @NonNull
  public final View viewGotoLin;

  @NonNull
  public final View viewLin;

  @NonNull
  public final View viewVLin;

  /**
   * The constructor only stores references; bind is its only caller, and bind passes none of them
   * as null.
   */
  private ViewPrivacyBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnAccept,
      @NonNull TextView btnNotToUse, @NonNull LinearLayout llCnp, @NonNull TextView tv1,
      @NonNull TextView tv2, @NonNull TextView tv3, @NonNull TextView tv4,
      @NonNull TextView tvContent, @NonNull ScrollView tvContentLayout, @NonNull TextView tvGoto,
      @NonNull TextView tvTitle, @NonNull View viewGotoLin, @NonNull View viewLin,
      @NonNull View viewVLin) {
    this.rootView = rootView;
    this.btnAccept = btnAccept;
    this.btnNotToUse = btnNotToUse;
    this.llCnp = llCnp;
    this.tv1 = tv1;
    this.tv2 = tv2;
    this.tv3 = tv3;
    this.tv4 = tv4;
    this.tvContent = tvContent;
    this.tvContentLayout = tvContentLayout;
    this.tvGoto = tvGoto;
    this.tvTitle = tvTitle;
    this.viewGotoLin = viewGotoLin;
    this.viewLin = viewLin;
    this.viewVLin = viewVLin;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewPrivacyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ViewPrivacyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent stays false in the inflater call so that the returned view is this layout's
    // root rather than parent; a true flag then attaches it through addView, which requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.view_privacy, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewPrivacyBinding bind(@NonNull View rootView) {
    // Look up each required child in order; the first missing one is reported by its id.
    int id;
    // With fourteen sequential lookups, a layout missing several children reports only the
    // earliest in this order; for example, without both tv2 and tvGoto the message names tv2.
    missingId: {
      id = R.id.btn_accept;
      TextView btnAccept = ViewBindings.findChildViewById(rootView, id);
      if (btnAccept == null) {
        break missingId;
      }

      id = R.id.btn_not_to_use;
      TextView btnNotToUse = ViewBindings.findChildViewById(rootView, id);
      if (btnNotToUse == null) {
        break missingId;
      }

      id = R.id.llCnp;
      LinearLayout llCnp = ViewBindings.findChildViewById(rootView, id);
      if (llCnp == null) {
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

      id = R.id.tvContent;
      TextView tvContent = ViewBindings.findChildViewById(rootView, id);
      if (tvContent == null) {
        break missingId;
      }

      id = R.id.tvContent_layout;
      ScrollView tvContentLayout = ViewBindings.findChildViewById(rootView, id);
      if (tvContentLayout == null) {
        break missingId;
      }

      id = R.id.tvGoto;
      TextView tvGoto = ViewBindings.findChildViewById(rootView, id);
      if (tvGoto == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.view_goto_lin;
      View viewGotoLin = ViewBindings.findChildViewById(rootView, id);
      if (viewGotoLin == null) {
        break missingId;
      }

      id = R.id.view_lin;
      View viewLin = ViewBindings.findChildViewById(rootView, id);
      if (viewLin == null) {
        break missingId;
      }

      id = R.id.view_v_lin;
      View viewVLin = ViewBindings.findChildViewById(rootView, id);
      if (viewVLin == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after every lookup succeeds, so a missing child is
      // reported before a wrong root type would throw ClassCastException.
      return new ViewPrivacyBinding((RelativeLayout) rootView, btnAccept, btnNotToUse, llCnp, tv1,
          tv2, tv3, tv4, tvContent, tvContentLayout, tvGoto, tvTitle, viewGotoLin, viewLin,
          viewVLin);
    }
    // getResourceName gives the package:type/entry form of the stored id, for example ending in
    // id/view_v_lin when only the last line view is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
