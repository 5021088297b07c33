/*
 * Inflates activity_smart_all, or binds a view that is already inflated, and holds its
 * ConstraintLayout root with eight children. These are an AppCompatImageView, a Guideline, three
 * ImageViews and three TextViews. Both inflate overloads hand the root to bind. bind looks up
 * every child by id in field order and calls the private constructor only when all are found, so
 * no field of an instance is null. The first child not found makes bind throw a
 * NullPointerException naming its id.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ActivitySmartAllBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView btnLeft;

  /**
   * A Guideline only positions other views and is not drawn, yet bind still requires it, so
   * removing it from the layout makes bind throw.
   */
  @NonNull
  public final Guideline guideline5;

  @NonNull
  public final ImageView ivLarge;

  @NonNull
  public final ImageView ivMedium;

  @NonNull
  public final ImageView ivMiniCar;

  @NonNull
  public final TextView tvLarge;

  @NonNull
  public final TextView tvMedium;

  @NonNull
  public final TextView tvMiniCar;

  private ActivitySmartAllBinding(@NonNull ConstraintLayout rootView,
      @NonNull AppCompatImageView btnLeft, @NonNull Guideline guideline5,
      @NonNull ImageView ivLarge, @NonNull ImageView ivMedium, @NonNull ImageView ivMiniCar,
      @NonNull TextView tvLarge, @NonNull TextView tvMedium, @NonNull TextView tvMiniCar) {
    this.rootView = rootView;
    this.btnLeft = btnLeft;
    this.guideline5 = guideline5;
    this.ivLarge = ivLarge;
    this.ivMedium = ivMedium;
    this.ivMiniCar = ivMiniCar;
    this.tvLarge = tvLarge;
    this.tvMedium = tvMedium;
    this.tvMiniCar = tvMiniCar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySmartAllBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, leaving the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySmartAllBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that inflate returns this layout's root for bind; attaching is done
    // by addView below, which needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_smart_all, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySmartAllBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block so its id can be reported.
    int id;
    // Search order matters for the message: if iv_large and tv_mini_car are both missing, iv_large
    // is reported because it is checked first.
    missingId: {
      id = R.id.btn_left;
      // The lookup casts to AppCompatImageView, so the view under btn_left must be that class or a
      // subclass, otherwise a ClassCastException is thrown.
      AppCompatImageView btnLeft = ViewBindings.findChildViewById(rootView, id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.guideline5;
      Guideline guideline5 = ViewBindings.findChildViewById(rootView, id);
      if (guideline5 == null) {
        break missingId;
      }

      id = R.id.iv_large;
      ImageView ivLarge = ViewBindings.findChildViewById(rootView, id);
      if (ivLarge == null) {
        break missingId;
      }

      id = R.id.iv_medium;
      ImageView ivMedium = ViewBindings.findChildViewById(rootView, id);
      if (ivMedium == null) {
        break missingId;
      }

      id = R.id.iv_mini_car;
      ImageView ivMiniCar = ViewBindings.findChildViewById(rootView, id);
      if (ivMiniCar == null) {
        break missingId;
      }

      id = R.id.tv_large;
      TextView tvLarge = ViewBindings.findChildViewById(rootView, id);
      if (tvLarge == null) {
        break missingId;
      }

      id = R.id.tv_medium;
      TextView tvMedium = ViewBindings.findChildViewById(rootView, id);
      if (tvMedium == null) {
        break missingId;
      }

      id = R.id.tv_mini_car;
      TextView tvMiniCar = ViewBindings.findChildViewById(rootView, id);
      if (tvMiniCar == null) {
        break missingId;
      }

      // Casting the root requires a ConstraintLayout at the top of the layout, and it throws
      // otherwise.
      return new ActivitySmartAllBinding((ConstraintLayout) rootView, btnLeft, guideline5, ivLarge,
          ivMedium, ivMiniCar, tvLarge, tvMedium, tvMiniCar);
    }
    // id keeps the value set just before the failed lookup, and getResourceName maps it to a
    // readable name for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
