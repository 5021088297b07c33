/*
 * Binds the fragment_language layout: a ConstraintLayout root with two Guidelines, a RecyclerView
 * and a TextView, all four required. bind checks them in order and either returns the binding or
 * throws naming the first absent id.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class FragmentLanguageBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Guideline is a View subclass, so its ids are required and checked like the others; a layout
   * without guideline6 cannot be bound.
   */
  @NonNull
  public final Guideline guideline6;

  @NonNull
  public final Guideline guideline7;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView tvSubtitle;

  private FragmentLanguageBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final Guideline guideline6,
      @NonNull final Guideline guideline7,
      @NonNull final RecyclerView recyclerView,
      @NonNull final TextView tvSubtitle
  ) {
    this.rootView = rootView;
    this.guideline6 = guideline6;
    this.guideline7 = guideline7;
    this.recyclerView = recyclerView;
    this.tvSubtitle = tvSubtitle;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLanguageBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLanguageBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // false keeps the inflater from attaching and makes it return the language layout root;
    // attachToParent is applied afterwards through addView, which requires a non-null parent.
    final View root = inflater.inflate(R.layout.fragment_language, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLanguageBinding bind(@NonNull final View rootView) {
    // Left holding the id of the failed lookup when the labeled block is exited by break.
    int id;
    // Order is guideline6, guideline7, recyclerView, tv_subtitle; if guideline7 and tv_subtitle
    // were both absent, only guideline7 would be reported.
    missingId: {
      id = R.id.guideline6;
      final Guideline guideline6 = ViewBindings.findChildViewById(rootView, id);
      if (guideline6 == null) {
        break missingId;
      }

      id = R.id.guideline7;
      final Guideline guideline7 = ViewBindings.findChildViewById(rootView, id);
      if (guideline7 == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      final RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      final TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      return new FragmentLanguageBinding((ConstraintLayout) rootView, guideline6, guideline7,
          recyclerView, tvSubtitle);
    }
    // getResourceName gives the full name, for example "com.ixtania.syrobot:id/guideline6", which
    // the exception message then carries.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
